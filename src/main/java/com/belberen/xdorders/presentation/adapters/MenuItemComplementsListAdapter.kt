/*
 * Shows complement and add-on items as checkbox rows whose checked state mirrors membership in
 * selectedListItems. Clicking a checkbox adds the item to that list or removes it in place. Any
 * other holder of the same list reference therefore sees the current selection without being
 * notified.
 */
package com.belberen.xdorders.presentation.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import com.belberen.xdorders.R
import pt.xd.xdmapi.entities.MobileItem

class MenuItemComplementsListAdapter(private val act: Activity, private val listItems: ArrayList<MobileItem>, private val selectedListItems: ArrayList<MobileItem>) : BaseAdapter() {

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
        val view : View
        val holder : ViewHolder
        if (convertView == null || convertView.tag == null) {
            val inflater = act.layoutInflater
            view = inflater.inflate(R.layout.complements_listitems, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val item = listItems[position]

        // contains uses MobileItem equality, so an equal but distinct object also shows as
        // checked.
        if (selectedListItems.contains(item)) {
            holder.checkBox!!.isChecked = true
        } else {
            holder.checkBox!!.isChecked = false
        }

        holder.checkBox!!.setOnClickListener {
            if (holder.checkBox!!.isChecked) {
                // Nothing stops a duplicate here, and remove deletes only the first equal entry.
                selectedListItems.add(item)
            } else {
                selectedListItems.remove(item)
            }
        }
        if (MobileItem.isComplement(item)) {
            holder.checkBox!!.text = "(C) " + item.name!!
        } else {
            holder.checkBox!!.text = "(A) " + item.name!!
        }

        return view
    }

    class ViewHolder(view: View) {
        var checkBox: CheckBox? = view.findViewById<View>(R.id.checkBox) as CheckBox

    }

}
