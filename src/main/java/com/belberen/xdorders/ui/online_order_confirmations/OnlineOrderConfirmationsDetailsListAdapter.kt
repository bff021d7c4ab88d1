/*
 * Feeds an order confirmation's detail lines to a list view, one row per detail. Each row shows
 * the item key, plus a name looked up through the offline data provider when one is found, and the
 * quantity. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.belberen.xdorders.ui.online_order_confirmations

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfoDetail
import pt.xd.xdmapi.utils.toString
import java.util.ArrayList

class OnlineOrderConfirmationsDetailsListAdapter(
        var act: Activity,
        var listItems: ArrayList<OnlineOrderConfirmationInfoDetail>) : BaseAdapter() {
    /**
     * Created once per adapter and queried on every getView call, so each visible row costs one
     * lookup.
     */
    var dataProvider = OfflineDataProvider(act)
    override fun getCount(): Int = listItems.size
    override fun getItem(position: Int): Any = listItems[position]
    /**
     * Ids are positions, so they are not stable if listItems changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var currentRow: View
        val holder: ViewHolder
        // A recycled view is reused only if its tag holds a holder set below; otherwise a fresh
        // row is inflated.
        if (convertView != null && convertView.tag != null) {
            currentRow = convertView
            holder = convertView.tag as ViewHolder
        } else {
            currentRow = act.layoutInflater.inflate(R.layout.online_order_confirmation_details_listitems, parent, false)
            holder = ViewHolder(currentRow)
            currentRow.tag = holder
        }
        val detail = listItems[position]
        // When itemKeyId is null the name text is cleared, so a recycled row does not keep the
        // previous row's name.
        if (detail.itemKeyId != null) {
            // Key 42 with a found item "Cola" shows "(42) Cola"; if no item is found, only "(42)".
            dataProvider.getItem(detail.itemKeyId!!)?.let {
                holder.name.text = "(" + detail.itemKeyId + ") " + it.name
            } ?: run {
                holder.name.text = "(" + detail.itemKeyId + ")"
            }
        } else
            holder.name.text = ""
        holder.counter.text = detail.quantity.toString(4, false)
        return currentRow
    }

    /**
     * Caches the two findViewById lookups so recycled rows skip them.
     */
    class ViewHolder(view: View) {
        var name: TextView = view.findViewById(R.id.name)
        var counter: TextView = view.findViewById(R.id.counter)
    }
}
