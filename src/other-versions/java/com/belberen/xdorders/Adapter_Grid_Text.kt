/*
 * Feeds a grid with one plain text cell per string, using the griditems_discount layout and the
 * application's backgroundColor5 for every cell. Recycled cells reuse the ViewHolder kept in their
 * tag, and other views are freshly inflated.
 */
package com.belberen.xdorders

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.belberen.xdorders.utils.Application

class Adapter_Grid_Text(private val act: Activity, private val listItems: ArrayList<String>) : BaseAdapter() {

    private val application: Application = Application.Get(act)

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
        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as ViewHolder
        } else {
            convertView = act.layoutInflater.inflate(R.layout.griditems_discount, parent, false)
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        }
        val descr = listItems[position]
        holder.Title!!.text = descr
        // Color.parseColor throws IllegalArgumentException if backgroundColor5 is not a color
        // string it can parse.
        holder.LinearLayout!!.setBackgroundColor(Color.parseColor(application.backgroundColor5))
        return convertView
    }

    internal class ViewHolder(v: View) {

        var LinearLayout: LinearLayout? = null
        var Title: TextView? = null

        init {
            LinearLayout = v.findViewById(R.id.lin1)
            Title = v.findViewById(R.id.name)
        }

    }
}
