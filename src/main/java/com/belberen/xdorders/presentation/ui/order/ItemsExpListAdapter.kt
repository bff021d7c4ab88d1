/*
 * Feeds an expandable list in which each group row shows an item family's name. Its child rows
 * show the items at the same index in listChildrenItems, so the two lists must stay parallel. Both
 * kinds of row reuse views through a ViewHolder kept in the view's tag. Child rows read the shared
 * preferences on every bind, so switching the price or PLU display on or off shows up in rows
 * bound after the change.
 */
package com.belberen.xdorders.presentation.ui.order

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.GroupItemsListitemsBinding
import com.belberen.xdorders.domain.utils.CurrencySymbolFormatter
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString

class ItemsExpListAdapter(
    private val act: Activity,
    private val listItems: ArrayList<MobileItemFamily>,
    private val listChildrenItems: ArrayList<ArrayList<MobileItem>>
) : BaseExpandableListAdapter() {

    /**
     * These are the activity's default preferences; pref_key_pvp and pref_key_plu both default to
     * false, which hides the price and PLU lines.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return listChildrenItems[groupPosition][childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean,
        convertView: View?, parent: ViewGroup
    ): View {
        val holder: ViewHolder
        var conV: View? = convertView
        // A recycled view with no holder in its tag is handled like a missing view and inflated
        // fresh, so the cast below only ever sees views this adapter tagged.
        if (conV == null || conV.tag == null) {
            conV = act.layoutInflater
                .inflate(R.layout.children_items_listitems, parent, false)
            holder = ViewHolder(conV)
            conV.tag = holder
        } else {
            holder = conV.tag as ViewHolder
        }

        val item = listChildrenItems[groupPosition][childPosition]
        holder.name.text = item.name
        // The retail price is rounded to two decimals, then given the currency symbol, before
        // going into the pvp2 string.
        if (prefs.getBoolean("pref_key_pvp", false)) {
            holder.pvpText!!.text = act.getString(
                R.string.pvp2,
                CurrencySymbolFormatter().getValueWithCurrencySymbol(item.retailPrice1.toTwoDecimalPlacesString())
            )
            holder.pvpText!!.visibility = LinearLayout.VISIBLE
        } else {
            holder.pvpText!!.visibility = LinearLayout.GONE
        }

        if (prefs.getBoolean("pref_key_plu", false)) {
            // item.id is forced non-null here, so an item without an id fails only when PLU
            // display is on.
            holder.pluText!!.text = "PLU: " + item.id!!
            holder.pluText!!.visibility = LinearLayout.VISIBLE
        } else {
            holder.pluText!!.visibility = LinearLayout.GONE
        }
        return conV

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

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean,
        convertView: View?, parent: ViewGroup
    ): View {
        val holder: ViewHolder
        var conV: View? = convertView
        if (conV == null || conV.tag == null) {
            val binding = GroupItemsListitemsBinding.inflate(act.layoutInflater)
            conV = binding.root
            holder = ViewHolder(conV)
            conV.tag = holder
        } else {
            holder = conV.tag as ViewHolder
        }

        holder.name.text = (listItems[groupPosition] as MobileItemFamily).name

        return conV

    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Group and child rows share this holder. The price and PLU views are found with a safe cast
     * and are null where a layout lacks them. getChildView assumes its own layout has both.
     */
    class ViewHolder(view: View) {
        var pvpText: TextView?
        var pluText: TextView?
        var name: TextView

        init {
            this.pvpText = (view.findViewById<View>(R.id.pvptext) as? TextView)
            this.pluText = (view.findViewById<View>(R.id.plutext) as? TextView)
            this.name = (view.findViewById<View>(R.id.name) as TextView)
        }
    }

}
