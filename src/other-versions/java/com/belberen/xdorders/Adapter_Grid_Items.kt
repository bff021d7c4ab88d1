/*
 * Feeds a grid with one cell per MobileItem, showing its name, optional retail price and PLU
 * captions, an optional image, and a background whose opacity reflects the item's state. Through
 * the four-argument constructor, listItems2 and lineLevel let getView dim items with no matching
 * order at that line level. With the two-argument constructor listItems2 stays null and that check
 * is skipped. Display options come from default shared preferences and from a server setting read
 * through OfflineDataProvider on each bind.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.toString

class Adapter_Grid_Items(private val act: Activity, private val listItems: ArrayList<MobileItem>) : BaseAdapter() {

    private val application: Application = Application.Get(act)
    private val dataProvider = OfflineDataProvider(act)
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    /**
     * Null unless the secondary constructor set it; isSelected relies on the null check in
     * getView.
     */
    private var listItems2: ArrayList<MobileOrder>? = null
    private var lineLevel : Int = 0

    constructor(act: Activity, listitems: ArrayList<MobileItem>, listitems2: ArrayList<MobileOrder>, lineLevel: Int) : this(act, listitems) {
        this.listItems2 = listitems2
        this.lineLevel = lineLevel
    }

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
        val item = listItems[position]
        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as ViewHolder
        } else {
            convertView = act.layoutInflater.inflate(R.layout.griditems_items, parent, false)
            holder = ViewHolder(convertView!!)
            convertView.tag = holder
        }

        // Price caption is the retailPrice1 text followed by the configured currency symbol, shown
        // only when pref_key_pvp is on.
        if (prefs.getBoolean("pref_key_pvp", false) && holder.PVPText != null) {
            holder.PVPText!!.text = "PVP: " + item.retailPrice1.toString(2, true) + Application.getMobileSettings(act).currencyInfo.currency
            holder.PVPText!!.visibility = View.VISIBLE
        } else
            holder.PVPText!!.visibility = View.GONE
        if (prefs.getBoolean("pref_key_plu", false) && holder.PLUText != null) {
            holder.PLUText!!.text = "PLU: " + item.id!!
            holder.PLUText!!.visibility = View.VISIBLE
        } else
            holder.PLUText!!.visibility = View.GONE
        // The color is reset on every bind before the alpha is adjusted, so each cell starts from
        // the same opaque background.
        holder.Container!!.setBackgroundColor(Color.parseColor(application.backgroundColor5))
        // Alpha is 220 for items unavailable to 0, 255 for non-complement items that are selected
        // or have no order list, and 180 otherwise; for example, with an order list, an item never
        // ordered at lineLevel gets 180.
        if (item.isUnavailableTo(0)) {
            holder.Container!!.background.alpha = 220
        } else if (!MobileItem.isComplement(item) && (listItems2 == null || isSelected(item.id))) {
            holder.Container!!.background.alpha = 255
        } else {
            holder.Container!!.background.alpha = 180
        }

        val imageFile = item.getImageFile(Application.Get(act).itemsImagePath)
        // The image preference defaults to true, yet the image is also hidden when the file is not
        // on disk.
        if (prefs.getBoolean("pref_key_showitemimage", true) && imageFile.exists()) {
            holder.BackgroundImage!!.visibility = View.VISIBLE
            Picasso.with(act)
                    .load(item.getImageFile(Application.Get(act).itemsImagePath))
                    .into(holder.BackgroundImage)
        } else
            holder.BackgroundImage!!.visibility = View.GONE

        if (prefs.getBoolean("pref_key_blackitemname", false)) {
            holder.Name!!.setTextColor(act.resources.getColor(android.R.color.black))
            holder.PVPText!!.setTextColor(act.resources.getColor(android.R.color.black))
            holder.PLUText!!.setTextColor(act.resources.getColor(android.R.color.black))
        }
        // A server setting of exactly "1" selects shortName; any other value, missing included,
        // uses the full name.
        if (dataProvider.getServerSetting("useshortdescription") == "1")
            holder.Name!!.text = item.shortName
        else
            holder.Name!!.text = item.name
        return convertView
    }

    /**
     * True when any order has the same itemId and the adapter's lineLevel; orders with a null
     * itemId are skipped. Needs listItems2 to be non-null.
     */
    private fun isSelected(itemId: String?): Boolean {
        for (order in listItems2!!)
            if (order.itemId != null)
                if (order.itemId == itemId && order.lineLevel == lineLevel)
                    return true
        return false
    }

    /**
     * Caches the cell's child views so recycled cells skip findViewById.
     */
    internal class ViewHolder(v: View) {

        var Container: RelativeLayout? = null
        var PVPText: TextView? = null
        var PLUText: TextView? = null
        var Name: TextView? = null
        var BackgroundImage: ImageView? = null

        init {
            Container = v.findViewById(R.id.rel1)
            PVPText = v.findViewById(R.id.pvptext)
            PLUText = v.findViewById(R.id.plutext)
            Name = v.findViewById(R.id.name)
            BackgroundImage = v.findViewById(R.id.backgroundImage)
        }

    }
}
