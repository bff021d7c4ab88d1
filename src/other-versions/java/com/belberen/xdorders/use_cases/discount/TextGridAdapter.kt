/*
 * Supplies the discount grid with one cell per string, with positions equal to list indices so
 * that the activity's click handler can switch on position. Cells are inflated on demand and
 * reused through a ViewHolder kept in the view tag. Each bind sets the text and repaints the cell
 * background from the app's backgroundColor5.
 */
package com.belberen.xdorders.use_cases.discount

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.utils.Application

class TextGridAdapter(private val act: Activity, private val listItems: ArrayList<String>) : BaseAdapter() {

    private val application: Application = Application.get(act)

    override fun getCount() = listItems.size

    override fun getItem(position: Int) = listItems[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view = convertView

        // A recycled view without a tag is replaced by a fresh inflation rather than reused.
        if (view != null && view.tag != null)
            holder = view.tag as ViewHolder
        else {
            //Inflate our gridviews
            view = act.layoutInflater.inflate(R.layout.discount_griditems, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        }

        val text = listItems[position]

        holder.title?.text = text
        holder.linearLayout?.setBackgroundColor(Color.parseColor(application.backgroundColor5))
        return view
    }

    /**
     * Holds the two child lookups so recycled cells skip findViewById.
     */
    class ViewHolder {
        var title: TextView?
        var linearLayout: LinearLayout?

        constructor(row: View) {
            linearLayout = row.findViewById<View>(R.id.lin1) as LinearLayout
            title = row.findViewById<View>(R.id.name) as TextView
        }
    }
}
