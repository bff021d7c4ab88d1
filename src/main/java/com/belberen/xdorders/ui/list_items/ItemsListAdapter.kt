/*
 * Shows a list of MobileItem objects as rows, each reading the item id in parentheses followed by
 * its name. A ViewHolder stored in each row's tag lets recycled rows skip inflation.
 */
package com.belberen.xdorders.ui.list_items

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.belberen.xdorders.R

import pt.xd.xdmapi.entities.MobileItem

class ItemsListAdapter(
    private val act: Activity,
    private val listItems: ArrayList<MobileItem>): BaseAdapter() {

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    /**
     * The position doubles as the row id, so an id stays tied to an item only while the list order
     * is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder(view: View) {
        var name: TextView? = view.findViewById<View>(R.id.name) as TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: View
        val holder: ViewHolder

        // A recycled view without a tag is treated like no view, so every returned row carries a
        // holder.
        if (convertView == null || convertView.tag == null) {
            val inflater = act.layoutInflater
            v = inflater.inflate(R.layout.items_listitems, parent, false)
            holder = ViewHolder(v)
            v.tag = holder
        }
        else {
            v = convertView
            holder = convertView.tag as ViewHolder
        }

        val item = listItems[position]
        // For id 7 and name Water the row reads "(7)Water", with no space after the closing
        // parenthesis.
        holder.name!!.text = "(" + item.id +")" + item.name

        return v
    }
}
