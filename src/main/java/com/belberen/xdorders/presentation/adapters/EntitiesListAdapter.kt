/*
 * Lists entities, showing each one's vat and name in two text views. Rows reuse the ViewHolder
 * kept in the view's tag, and a layout is inflated whenever no view or no tag is supplied.
 */
package com.belberen.xdorders.presentation.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belberen.xdorders.R
import pt.xd.xdmapi.entities.MobileEntity

class EntitiesListAdapter(private val act: Activity, private val listItems: ArrayList<MobileEntity>) : BaseAdapter() {
    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are list positions, so the same entity gets a different id if listItems is
        // reordered.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A recycled view with a null tag is inflated anew, because casting a null tag to
        // ViewHolder would throw.
        if (convertView == null || convertView.tag == null) {
            val inflater = act.layoutInflater
            view = inflater.inflate(R.layout.entities_listitems, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val item = listItems[position]
        holder.entityId!!.text = item.vat
        holder.entityName!!.text = item.name
        return view
    }

    class ViewHolder(view: View) {
        var entityId: TextView? = view.findViewById<View>(R.id.entityId) as TextView
        var entityName: TextView? = view.findViewById<View>(R.id.entityName) as TextView

    }

}
