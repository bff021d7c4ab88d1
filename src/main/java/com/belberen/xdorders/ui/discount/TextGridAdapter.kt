/*
 * Shows a list of strings, one cell per string, each inflated from discount_griditems with its
 * text set to the string and its background taken from the application's backgroundColor5. getView
 * reuses recycled views through a ViewHolder kept in the view's tag.
 */
package com.belberen.xdorders.ui.discount

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.domain.utils.Application

class TextGridAdapter (private val act: Activity, private val listItems: ArrayList<String>) : BaseAdapter() {

    /**
     * Looked up once per adapter, and the colour string is parsed again on each getView.
     */
    private val application : Application = Application.get(act)

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    override fun getItemId(position: Int): Long {
        // The row id is simply the position, so ids change when items shift.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val holder: ViewHolder

        // A recycled view without a tag has no holder, so a fresh cell is inflated for it.
        if (convertView == null || convertView.tag == null) {
            view = act.layoutInflater.inflate(R.layout.discount_griditems, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val item = listItems[position]

        holder.title?.text = item
        holder.linearLayout?.setBackgroundColor(Color.parseColor(application.backgroundColor5))

        return view
    }
    /**
     * Caches the two child views so getView avoids repeated lookups. The casts throw if lin1 or
     * name is missing or of another type.
     */
    class ViewHolder(view: View) {
        var linearLayout: LinearLayout? = view.findViewById<View>(R.id.lin1) as LinearLayout
        var title: TextView? = view.findViewById<View>(R.id.name) as TextView
    }

}
