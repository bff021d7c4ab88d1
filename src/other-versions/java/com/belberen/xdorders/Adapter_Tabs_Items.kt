/*
 * Shows menu items in a ViewPager with one grid page per item family, for use inside
 * Activity_Orders. The constructor reads the item and family sort orders from preferences. When no
 * per-family lists are passed in, it loads each family's items from OfflineDataProvider, keeping
 * listOfChildrenItems aligned index by index with listOfFamilies. instantiateItem builds each
 * page's grid and sends taps and long presses back to Activity_Orders.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView

import androidx.viewpager.widget.PagerAdapter

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.utils.Utils

class Adapter_Tabs_Items(private val act: Activity, private val listOfFamilies: ArrayList<MobileItemFamily>, var listOfChildrenItems: ArrayList<ArrayList<MobileItem>>?) : PagerAdapter() {
    private val dataProvider: OfflineDataProvider = OfflineDataProvider(act)
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    private val itemOrder: Int
    private val familyOrder: Int
    private val actOrders: Activity_Orders

    init {
        // Both sort orders are stored as strings, with defaults "0" and "1"; a non-numeric value
        // makes parseInt throw NumberFormatException.
        this.familyOrder = Integer.parseInt(prefs.getString("pref_key_familyorder", 0.toString())!!)
        this.itemOrder = Integer.parseInt(prefs.getString("pref_key_itemorder", 1.toString())!!)
        // The constructor requires an Activity_Orders; any other activity makes this cast throw
        // ClassCastException.
        this.actOrders = act as Activity_Orders

        if (this.listOfFamilies.size != 0 && this.listOfChildrenItems == null) {
            this.listOfChildrenItems = ArrayList()
            val lastIndex = this.listOfFamilies.size - 1
            var deleteFirst = false
            if (lastIndex >= 0) {
                for (familyIndex in 0..lastIndex) {
                    val items: ArrayList<MobileItem> = if (familyIndex == 0)
                        // Only the first family is loaded with the fourth argument false; every
                        // later family passes true.
                        this.dataProvider.getItems(listOfFamilies[familyIndex].id, this.itemOrder, this.familyOrder, false, true)
                    else
                        this.dataProvider.getItems(listOfFamilies[familyIndex].id, this.itemOrder, this.familyOrder, true, true)
                    this.listOfChildrenItems!!.add(familyIndex, items)

                    // an empty first family is dropped
                    if (familyIndex == 0 && items.size == 0) {
                        deleteFirst = true
                    }
                }
            }
            // Removing the first entry from both lists keeps family index i paired with item list
            // i. Note that this also removes it from the caller's listOfFamilies.
            if (deleteFirst) {
                this.listOfChildrenItems!!.removeAt(0)
                listOfFamilies.removeAt(0)
            }
        }
    }

    override fun getCount(): Int {
        return this.listOfFamilies.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return o === view
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return this.listOfFamilies[position].name
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = this.act.layoutInflater.inflate(R.layout.tabs_orders_items, container, false)

        if (this.listOfChildrenItems!![position] == null) {
            return itemView
        }

        val itemsList = itemView.findViewById<GridView>(R.id.grid)

        if (act.javaClass == Activity_Orders::class.java) {
            itemsList.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, i, _ ->
                if (MobileItem.isComplex(listOfChildrenItems!![position][i]))
                    return@OnItemLongClickListener false

                this@Adapter_Tabs_Items.actOrders.ShowItemInfo(this@Adapter_Tabs_Items.listOfChildrenItems!![position][i].id!!, 1)
                true
            }

            itemsList.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                val actOrders = this@Adapter_Tabs_Items.actOrders
                // Taps are ignored while Activity_Orders reports an alert dialog open.
                if (!actOrders.isAlertDialogOpen) {
                    actOrders.HandleItem(this@Adapter_Tabs_Items.listOfChildrenItems!![position][i].id, 1)
                }
            }
        }

        // If no item list exists for this position, the family's items are loaded directly with
        // the later-family arguments.
        if (this.listOfChildrenItems!!.size >= position + 1) {
            itemsList.adapter = Adapter_Grid_Items(this.act, this.listOfChildrenItems!![position])
        } else {
            val items = this.dataProvider.getItems(this.listOfFamilies[position].id, itemOrder, familyOrder, true, true)

            itemsList.adapter = Adapter_Grid_Items(this.act, items)
        }

        itemsList.setNumColumns(prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2)
        val padding = Utils.GetDpSize(this.act as Context, 2)

        // The bottom padding adds the listheight dimension to 2dp. For example, with 2dp at 4px
        // and listheight at 100px, the bottom padding is 104px.
        itemsList.setPadding(padding, padding, padding, (padding + this.act.resources.getDimension(R.dimen.listheight)).toInt())
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
