/*
 * Adapts a list of MobileItem entries to rows that show each item's id in brackets before its
 * name, reusing row views through a ViewHolder stored in each view's tag.
 */
package com.belberen.xdorders.use_cases.list_items

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belberen.xdorders.R
import pt.xd.xdmapi.entities.MobileItem

class ItemsListAdapter(private val act: Activity, private val listItems: ArrayList<MobileItem>) : BaseAdapter() {
    override fun getCount(): Int {
        return listItems.size
    }


    override fun getItem(position: Int): Any {
        return listItems[position]
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        // A recycled view without a holder tag is treated like no view at all, so a new row is
        // inflated.
        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as ViewHolder
        } else {
            convertView = act.layoutInflater.inflate(R.layout.items_listitems, parent, false)
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        }
        val item = listItems[position]
        // There is no space between the brackets and the name: id 7 and name Milk give (7)Milk.
        holder.name.text = "(" + item.id + ")" + item.name
        return convertView
    }

    class ViewHolder(view: View) {
        var name : TextView = view.findViewById<View>(R.id.name) as TextView
    }

}
