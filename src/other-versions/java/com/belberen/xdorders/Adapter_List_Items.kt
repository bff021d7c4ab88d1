/*
 * Adapts a list of MobileItem objects for a list widget, showing one line of text per item built
 * from its id and name. Views are recycled with a ViewHolder stored in the tag, and positions
 * serve as ids.
 */
package com.belberen.xdorders

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import pt.xd.xdmapi.entities.MobileItem

class Adapter_List_Items
(
    private val act: Activity,
    private val listItems: ArrayList<MobileItem>

) : BaseAdapter() {


    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    // The id is the position, so it changes if the list is reordered.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        var convertView = convertView
        val holder: ViewHolder

        // Only a view carrying a holder in its tag is reused; anything else is inflated afresh.
        if (convertView == null || convertView.tag == null) {
            convertView = act.layoutInflater.inflate(R.layout.listitems_items, parent, false)

            // configure view holder
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else {
            // retrieve holder from tag
            holder = convertView.tag as ViewHolder
        }

        // bind the data efficiently with the holder

        val item = listItems[position]

        // No space separates the parts; for example, id 12 and name Water show as "(12)Water".
        holder.name!!.text = "(" + item.id + ")" + item.name

        return convertView
    }

    /*******
     * Pattern ViewHolder
     */
    internal class ViewHolder(view: View) {

        var name    : TextView? = view.findViewById(R.id.name) as TextView

    }
}
