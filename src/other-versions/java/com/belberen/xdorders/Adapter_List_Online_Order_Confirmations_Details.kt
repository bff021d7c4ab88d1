/*
 * Binds a list of online order confirmation details to list rows, showing each detail's item label
 * and quantity. One offline data provider is created per adapter and queried on every getView call
 * to turn an item key into a name. Rows are recycled through a ViewHolder stored in the view's
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.belberen.xdorders

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfoDetail
import pt.xd.xdmapi.utils.toString

class Adapter_List_Online_Order_Confirmations_Details(var act: Activity, var listItems: ArrayList<OnlineOrderConfirmationInfoDetail>) : BaseAdapter() {
    /**
     * Built from the activity in init, then used for one item lookup per bound row, so the lookup
     * repeats every time a row scrolls back into view.
     */
    var dataProvider: OfflineDataProvider

    init {
        dataProvider = OfflineDataProvider(act)
    }

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    /**
     * The id is just the position, so ids do not follow an item when listItems is reordered or
     * changed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView
        // A recycled row is reused only when it carries a tag; the cast assumes that tag is the
        // ViewHolder set by this adapter below.
        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as ViewHolder
        } else {
            // The parent is passed for layout params but the row is not attached, because the list
            // view adds it itself.
            convertView = act.layoutInflater.inflate(R.layout.listitems_online_order_confirmations_details, parent, false)
            holder = ViewHolder(convertView!!)
            convertView.tag = holder
        }
        val detail = listItems[position]
        detail.apply {
            // The name is cleared, then filled in only when itemKeyId is non-null. If the offline
            // lookup finds no item, just the key is shown, e.g. "(42)".
            holder.name.text = ""
            // Inside this block this is the non-null key, so a null itemKeyId leaves the name
            // blank.
            detail.itemKeyId?.apply {
                val item = dataProvider.getItem(this)
                if(item!= null) {
                    holder.name.text = "(${itemKeyId}) ${item.name}"
                }else{
                    holder.name.text = "(${itemKeyId})"
                }
            }
        }
        // Set on every bind, recycled row or not, so a reused row never keeps an earlier quantity.
        holder.counter.text = detail.quantity.toString(4, false)
        return convertView
    }

    class ViewHolder(row: View) {
        var name: TextView = row.findViewById(R.id.name)
        var counter: TextView = row.findViewById(R.id.counter)
    }
}
