/*
 * Supplies a ViewPager with one page per item family, each page a GridView of that family's items
 * shown through ItemsGridAdapter. When no item lists are passed in and there are families, the
 * init block loads one list per family from OfflineDataProvider, using sort orders read from
 * default shared preferences. instantiateItem inflates each page, sends clicks back to
 * OrderActivity and sizes the grid from preferences. The object returned for a page is its own
 * view, which destroyItem removes and isViewFromObject matches by identity.
 */
package com.belberen.xdorders.ui.order

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.viewpager.widget.PagerAdapter
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.presentation.custom_views.CustomDialog
import com.belberen.xdorders.presentation.ui.order.ItemsGridAdapter
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.utils.Utils

class ItemsTabsAdapter(
    private val act: Activity,
    private val listOfFamilies: ArrayList<MobileItemFamily>,
    private var listOfChildrenItems: ArrayList<ArrayList<MobileItem>>?,
    private val table: Long = 0
) : PagerAdapter() {
    private val dataProvider = OfflineDataProvider(act)
    /**
     * Construction needs act to be an OrderActivity, because this cast fails at construction
     * otherwise.
     */
    private val actOrders: OrderActivity = act as OrderActivity
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    /**
     * Both sort orders are stored as strings, so a non-numeric stored value makes toInt throw
     * during construction.
     */
    private val familyOrder: Int = prefs.getString("pref_key_familyorder", "0")!!.toInt()
    private val itemOrder: Int = prefs.getString("pref_key_itemorder", "1")!!.toInt()

    init {
        if (listOfFamilies.size != 0 && listOfChildrenItems == null) {
            listOfChildrenItems = arrayListOf()
            var removeFirst = false
            for (i in listOfFamilies.indices) {
                // Only the first family is queried with false as the fourth argument, while every
                // later family passes true.
                val listOfItems = if (i == 0)
                    dataProvider.getItems(listOfFamilies[i].id, itemOrder, familyOrder, false, true)
                else
                    dataProvider.getItems(listOfFamilies[i].id, itemOrder, familyOrder, true, true)

                listOfChildrenItems!!.add(i, listOfItems)
                // With families [A, B, C] and A returning no items, both lists lose index 0, so
                // families and item lists stay aligned by position.
                if (i == 0 && listOfItems.size == 0)
                    removeFirst = true
            }

            // The first family is dropped when it has no items
            if (removeFirst) {
                listOfChildrenItems!!.removeAt(0)
                listOfFamilies.removeAt(0)
            }
        }
    }

    override fun getCount(): Int {
        return listOfFamilies.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return listOfFamilies[position].name
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = act.layoutInflater
        val view = layoutInflater.inflate(R.layout.tabs_orders_items, container, false)

        // A null item list at this position leaves the page empty, with no grid adapter or
        // listeners set.
        if (listOfChildrenItems!!.size > position && listOfChildrenItems!![position] == null)
            return view

        val items = view.findViewById<View>(R.id.gridView) as GridView

        // The exact class is compared, so a subclass of OrderActivity gets no click handlers.
        if (act.javaClass == OrderActivity::class.java) {

            items.setOnItemLongClickListener { _, _, position2, _ ->
                if (MobileItem.isComplex(listOfChildrenItems!![position][position2])) {
                    false
                } else {
                    actOrders.showItemInfo(listOfChildrenItems!![position][position2].id!!, CustomDialog.Caller.GRID)
                    true
                }
            }

            items.setOnItemClickListener { _, _, position2, _ ->
                if (!actOrders.isAlertDialogOpen)
                    actOrders.handleItem(listOfChildrenItems!![position][position2].id, CustomDialog.Caller.GRID)
            }
        }

        // If fewer item lists than families exist, this page's items are loaded on demand from the
        // provider.
        if (listOfChildrenItems!!.size >= position + 1) {
            items.adapter = ItemsGridAdapter(act, listOfChildrenItems!![position], table)
        } else {
            val listOfItems = dataProvider.getItems(listOfFamilies[position].id, itemOrder, familyOrder, true, true)
            val adapter = ItemsGridAdapter(act, listOfItems, table)
            items.adapter = adapter
        }

        // The grid shows two more columns than the stored or default count, so a stored 3 gives 5
        // columns.
        items.numColumns = prefs.getInt(
            "pref_columns",
            act.resources.getDimension(R.dimen.numberofcolumns).toInt()
        ) + 2

        val space = Utils.getDpSize(act, 2)
        // The bottom padding is the listheight dimension plus the same 2dp spacing used on the
        // other sides.
        items.setPadding(
            space, space, space, act.resources.getDimension(R.dimen.listheight).toInt() + space
        )

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return obj === view
    }
}
