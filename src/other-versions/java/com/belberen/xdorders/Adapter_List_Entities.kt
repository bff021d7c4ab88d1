/*
 * Adapts a list of MobileEntity objects for a list widget, showing each entity's VAT value and
 * name in a row inflated from listitems_entities. Rows are recycled through a ViewHolder kept in
 * the view's tag, and row ids are simply positions.
 */
package com.belberen.xdorders

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import pt.xd.xdmapi.entities.MobileEntity

/**
 * Adapter responsável pela realização da lista de Entidades.
 */
class Adapter_List_Entities
        (
        private val act: Activity,
        private val listItems: ArrayList<MobileEntity>

) : BaseAdapter() {


    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    // The position doubles as the id, so an id follows the row's place in the list rather than the
    // entity.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        var convertView = convertView
        val holder: ViewHolder

        // A view without a tag is treated as new and inflated, since the holder can only be
        // recovered from the tag.
        if (convertView == null || convertView.tag == null) {
            convertView = act.layoutInflater.inflate(R.layout.listitems_entities, parent, false)

            // configure view holder
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else {
            // retrieve holder from tag
            holder = convertView.tag as ViewHolder
        }

        // bind the data efficiently with the holder

        val entity = listItems[position]

        // Both fields are overwritten on every bind, so no text from a recycled row's previous
        // entity remains.
        holder.EntityId!!.text = entity.vat
        holder.EntityName!!.text = entity.name
        return convertView
    }

    /*******
     * Pattern ViewHolder
     */
    internal class ViewHolder(view: View) {

        var EntityId     : TextView? = view.findViewById(R.id.entityId) as TextView
        var EntityName   : TextView? = view.findViewById(R.id.entityName) as TextView

    }
}
