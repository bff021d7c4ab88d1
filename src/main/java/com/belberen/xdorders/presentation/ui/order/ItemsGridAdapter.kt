/*
 * Fills a grid of order-item tiles from a list of MobileItem, reusing inflated tiles through a
 * ViewHolder kept in each view's tag. For every tile, getView reads display preferences and one
 * server setting to choose whether to show a price, a PLU, an image with a tinted overlay, and the
 * short or full name. The tile background's alpha marks each item as unavailable, selectable or
 * neither; when a list of order lines is given, isSelected checks it by item id and line level.
 * The price column used comes from the board zone of the table given to the third constructor.
 */
package com.belberen.xdorders.presentation.ui.order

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
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.CurrencySymbolFormatter

import java.io.File

import pt.xd.xdmapi.entities.MobileBoardZone
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString

class ItemsGridAdapter : BaseAdapter {
    private val act: Activity
    private val listItems: ArrayList<MobileItem>
    /**
     * Only the four-argument constructor sets this; while it is null, every available
     * non-complement item is drawn at full alpha.
     */
    private var listItems2: ArrayList<MobileOrder>? = null
    private val application: Application
    private val dataProvider: OfflineDataProvider
    private val prefs: SharedPreferences
    /**
     * Compared with each order line's lineLevel in isSelected; stays 0 unless the four-argument
     * constructor sets it.
     */
    private var lineLevel = 0
    /**
     * Board number used to look up the zone that picks the price column; stays 0 unless the table
     * constructor sets it.
     */
    private var table: Long = 0

    constructor(act: Activity, listItems: ArrayList<MobileItem>) {
        this.act = act
        this.listItems = listItems
        application = Application.get(act)
        dataProvider = OfflineDataProvider(act)
        prefs = PreferenceManager.getDefaultSharedPreferences(act)
    }

    constructor(
        act: Activity,
        listItems: ArrayList<MobileItem>,
        listItems2: ArrayList<MobileOrder>,
        lineLevel: Int
    ) : this(act, listItems) {
        this.listItems2 = listItems2
        this.lineLevel = lineLevel
    }

    /**
     * Compared with the two-argument form, only table changes here: listItems2 stays null and
     * lineLevel stays 0.
     */
    constructor(act: Activity, listItems: ArrayList<MobileItem>, table: Long) : this(
        act,
        listItems
    ) {
        listItems2 = this.listItems2
        this.lineLevel = this.lineLevel
        this.table = table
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
        var view: View
        val holder: ViewHolder
        val item = listItems[position]
        // A recycled view without a tag has no holder to read back, so it is inflated again like a
        // new one.
        if (convertView == null || convertView.tag == null) {
            view = act.layoutInflater.inflate(R.layout.items_griditems, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        if (prefs.getBoolean(
                "pref_key_pvp",
                false
            ) && holder.pvpText != null
        ) //PVP2 - Mostra o pvp
        {
            val boardZone: MobileBoardZone? = dataProvider.getBoardZoneByBoard(table.toInt())
            // A zone with priceRange 3 shows retailPrice3; a missing zone, or a range outside 1 to
            // 5, falls back to retailPrice1.
            var price: Double = when (boardZone?.priceRange) {
                1 -> item.retailPrice1
                2 -> item.retailPrice2
                3 -> item.retailPrice3
                4 -> item.retailPrice4
                5 -> item.retailPrice5
                else -> item.retailPrice1
            }
            holder.pvpText!!.text = act.getString(
                R.string.pvp2, CurrencySymbolFormatter().getValueWithCurrencySymbol(
                    price.toTwoDecimalPlacesString()
                )
            )
            holder.pvpText!!.visibility = View.VISIBLE
        } else {
//PVP2 - End
            holder.pvpText!!.visibility = View.GONE
        }
        if (prefs.getBoolean(
                "pref_key_plu",
                false
            ) && holder.pluText != null
        ) //PLU - Mostra o PLU
        {
            holder.pluText!!.text = "PLU: " + item.id!!
            holder.pluText!!.visibility = View.VISIBLE
        } else {
//PLU - End
            holder.pluText!!.visibility = View.GONE
        }
        holder.container!!.setBackgroundColor(Color.parseColor(application.backgroundColor5))
        // Checked in order: unavailable gives 220, then an available non-complement item that is
        // selected (or has no order list) gives 255, and every other case gives 180.
        if (item.isUnavailableTo(0)) {
            holder.container!!.background.alpha = 220
        } else if (!MobileItem.isComplement(item) && (listItems2 == null || isSelected(item.id))) {
            holder.container!!.background.alpha = 255
        } else {
            holder.container!!.background.alpha = 180
        }
        // The image is only loaded when this file exists on disk and the image preference is on,
        // which it is by default.
        val file: File =
            item.getImageFile(Application.get(act).itemsImagePath)
        if (prefs.getBoolean(
                "pref_key_showitemimage",
                true
            ) && file.exists()
        ) {    //Test if to show items images
            holder.backgroundImage!!.visibility = View.VISIBLE
            holder.overlay!!.visibility = View.VISIBLE
            Picasso.with(act)
                .load(item.getImageFile(Application.get(act).itemsImagePath)).into(holder.backgroundImage)
            if (prefs.getBoolean(
                    "pref_key_blackitemname",
                    false
                )
            ) //Test if the option is black name
                holder.overlay!!
                    .setBackgroundColor(Color.parseColor("#40FFFFFF")) else holder.overlay!!
                .setBackgroundColor(Color.parseColor("#45000000"))
        } else {
            holder.backgroundImage!!.visibility = View.GONE
            holder.overlay!!.visibility = View.GONE
        }
        // This check runs whether or not an image is shown, so the name and label colours follow
        // the preference for text-only tiles as well.
        if (prefs.getBoolean(
                "pref_key_blackitemname",
                false
            )
        ) //Test if the option is black name
        {
            holder.name!!.setTextColor(act.resources.getColor(android.R.color.black))
            holder.pvpText!!.setTextColor(act.resources.getColor(android.R.color.black))
            holder.pluText!!.setTextColor(act.resources.getColor(android.R.color.black))
            // Both branches set the overlay tint again, so this value is the one the tile keeps.
            holder.overlay!!.setBackgroundColor(Color.parseColor("#40FFFFFF"))
        } else {
            holder.overlay!!.setBackgroundColor(Color.parseColor("#40000000"))
        }
        // Only the exact value "1" selects the short name; any other value shows the full name.
        if (dataProvider.getServerSetting("useshortdescription") == "1") {
            holder.name!!.text = item.shortName
        } else {
            holder.name!!.text = item.name
        }
        return view
    }

    private fun isSelected(sku: String?): Boolean {
        // A linear scan of the order lines; a match needs a non-null itemId equal to sku and the
        // same lineLevel, so one item can be selected on one level and not on another.
        for (mo in listItems2!!) if (mo.itemId != null && mo.itemId == sku
            && mo.lineLevel == lineLevel
        ) return true
        return false
    }

    /**
     * Looks up each child view once per inflated tile; each cast throws if the layout lacks the id
     * or holds another view type there.
     */
    class ViewHolder(view: View) {
        var container: RelativeLayout? = view.findViewById<View>(R.id.rel1) as RelativeLayout
        var pvpText: TextView? = view.findViewById<View>(R.id.pvptext) as TextView //PVP2
        var pluText: TextView? = view.findViewById<View>(R.id.plutext) as TextView //PLU
        var name: TextView? = view.findViewById<View>(R.id.name) as TextView
        var overlay: RelativeLayout? = view.findViewById<View>(R.id.overlay) as RelativeLayout
        var backgroundImage: ImageView? = view.findViewById<View>(R.id.backgroundImage) as ImageView

    }
}
