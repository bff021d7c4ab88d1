/*
 * Feeds an expandable list of item families. Each group expands into the items at the same index
 * in the parallel child list. Group and child rows use different layouts but share one ViewHolder
 * class, kept in the row's tag so that recycled rows skip the view lookups. Child rows show the
 * item name. Depending on two boolean preferences read on every bind, they also show a price line
 * and an id line.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.utils.toString

/**
 * listChildrenItems needs one list per entry of listItems, in the same order. A shorter list makes
 * the index lookups throw.
 */
class Adapter_ExpList_Items(
        private val act: Activity,
        private val listItems:ArrayList<MobileItemFamily>,
        private val listChildrenItems:ArrayList<ArrayList<MobileItem>>) : BaseExpandableListAdapter(){

    /**
     * The preferences are read on each child bind, so toggling them takes effect the next time
     * rows are drawn.
     */
    private val prefs:SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)

    override fun getChild(groupPosition: Int, childPosititon: Int): Any {
        return listChildrenItems[groupPosition][childPosititon]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertViewpre: View?, parent: ViewGroup): View {

        val row:View

        val holder: ViewHolder

        // A non-null tag means the row was built by this adapter with a holder attached. Anything
        // else is inflated fresh and tagged.
        if (convertViewpre != null && convertViewpre.tag!=null) {
            row = convertViewpre
            holder = convertViewpre.tag as ViewHolder
        }else{
            row = act.layoutInflater.inflate(R.layout.listitems_children_items, parent, false)
            holder = ViewHolder(row)
            row.tag = holder
        }

        val item=listChildrenItems[groupPosition][childPosition]

        holder.name.text = item.name
        // Both preferences default to off when unset. The price line is the first retail price
        // formatted by the toString(2, true) extension, followed by the currency from the mobile
        // settings.
        if(prefs.getBoolean("pref_key_pvp", false)){
            holder.PVPText!!.text = "PVP: "+item.retailPrice1.toString(2,true)+Application.getMobileSettings(act).currencyInfo.currency
            holder.PVPText!!.visibility=View.VISIBLE
        }else
            holder.PVPText!!.visibility=View.GONE

        if(prefs.getBoolean("pref_key_plu", false)){
            // Throws if the item has no id while the id display is on.
            holder.PLUText!!.text = "PLU: "+item.id!!
            holder.PLUText!!.visibility=View.VISIBLE
        }else
            holder.PLUText!!.visibility=View.GONE

        return row
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return listChildrenItems[groupPosition].size
    }

    override fun getGroup(groupPosition: Int): Any {
        return listItems[groupPosition]
    }

    override fun getGroupCount(): Int {
        return listItems.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertViewpre: View?, parent: ViewGroup): View {

        val row:View

        val holder: ViewHolder

        if (convertViewpre != null && convertViewpre.tag!=null) {
            row = convertViewpre
            holder = convertViewpre.tag as ViewHolder
        }else{
            row = act.layoutInflater.inflate(R.layout.listitems_group_items, parent, false)
            holder = ViewHolder(row)
            row.tag = holder
        }

        val group=listItems[groupPosition]

        // Group rows set only the name. The price and id views in the holder are left untouched
        // here.
        holder.name.text = group.name

        return row
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    class ViewHolder(row: View) {

        /**
         * The as? casts leave these null when the inflated layout has no such TextView. That lets
         * the holder also fit the group layout, where only name is read.
         */
        var PVPText:TextView? = row.findViewById<View>(R.id.pvptext) as? TextView
        var PLUText:TextView? = row.findViewById<View>(R.id.plutext) as? TextView
        var name:TextView = row.findViewById<View>(R.id.name) as TextView
    }
}
