/*
 * Builds the pages of a tabbed menu picker, one per entry of listOfMenuDetails, where each pair
 * gives a number passed to the order adapter and the tab title. Pages before the last use the item
 * layout and the last uses the final layout. Any grid found on a page lists that tab's items: a
 * tap adds the item to the host's shared ordersAdapter and a long press removes it. Any order list
 * found is bound to the same ordersAdapter, and a tap on a line jumps to that line's tab.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ListView

import androidx.viewpager.widget.PagerAdapter

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.utils.Utils

class Adapter_Tabs_Menu_Items(
    private val act: Activity,
    private val listOfMenuDetails: ArrayList<Pair<Int, String>>,
    listofchildrenitems: ArrayList<ArrayList<MobileItem>>
) : PagerAdapter() {
    /**
     * Indexed by page position; every page whose layout has a grid reads its own entry, so there
     * must be one list per such position.
     */
    private var listOfChildrenItems : ArrayList<ArrayList<MobileItem>>
    private val prefs : SharedPreferences
    private val dialogMenuCombo : Dialog_Menu_Combo

    init {
        listOfChildrenItems = listofchildrenitems
        prefs = PreferenceManager.getDefaultSharedPreferences(act)
        // The cast throws if the activity is not a Dialog_Menu_Combo; all pages then share its
        // ordersAdapter.
        dialogMenuCombo = act as Dialog_Menu_Combo
    }

    override fun getCount(): Int {
        return listOfMenuDetails.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity works because instantiateItem returns the inflated view itself as the page key.
        return `object` === view
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return listOfMenuDetails[position].second
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view : View
        // With four tabs, positions 0 to 2 get the item layout and position 3 gets the final
        // layout.
        if (position < listOfMenuDetails.size - 1) {
            view = act.layoutInflater.inflate(R.layout.tabs_orders_items, container, false)
        }
        else {
            view = act.layoutInflater.inflate(R.layout.tab_menu_final, container, false)
        }
        val gridView = view.findViewById<GridView>(R.id.gridView)
        if (gridView != null) {
            val adapter = Adapter_Grid_Items(act, listOfChildrenItems[position], dialogMenuCombo.ordersAdapter.listItems, position)
            gridView.adapter = adapter
            gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(av: AdapterView<*>?, v: View?, index: Int, arg: Long) {
                    val item = listOfChildrenItems[position][index]
                    // The tab's number from the pair goes with the item, then the grid is redrawn
                    // and the host's order list is scrolled to its end.
                    dialogMenuCombo.ordersAdapter.addItemMenu(-2, item, listOfMenuDetails[position].first, 1.0, -2, true)
                    adapter.notifyDataSetChanged()
                    val listView = dialogMenuCombo.findViewById<ListView>(R.id.listView)
                    Utils.ScrollListViewToBottom(listView)
                }
            })
            gridView.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
                override fun onItemLongClick(av: AdapterView<*>?, v: View?, index: Int, arg: Long): Boolean {
                    // Looks up the order line for this item's id under this tab's number and
                    // discards it; a null id throws here.
                    dialogMenuCombo.ordersAdapter.discard(dialogMenuCombo.ordersAdapter.getMenuItemPosition(0, listOfChildrenItems[position][index].id!!, listOfMenuDetails[position].first), false)
                    adapter.notifyDataSetChanged()
                    val listView = dialogMenuCombo.findViewById<ListView>(R.id.listView)
                    Utils.ScrollListViewToBottom(listView)
                    return true
                }
            })
            // Uses the stored column preference, falling back to the dimension resource, plus two;
            // a preference of 3 gives 5 columns.
            gridView.numColumns = prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2
            val padding = Utils.GetDpSize(act, 2)
            // The bottom padding adds the bottom button and menu list heights to the 2dp padding,
            // leaving room below the last row.
            gridView.setPadding(padding, padding, padding, (act.resources.getDimension(R.dimen.bottombuttonheight) + act.resources.getDimension(R.dimen.menulistheight) + padding).toInt())
        }
        val orderList = view.findViewById<ListView>(R.id.listView)
        if (orderList != null) {
            orderList.adapter = dialogMenuCombo.ordersAdapter
            orderList.setOnItemClickListener(object: AdapterView.OnItemClickListener {
                // A tap maps the line's level back to a page; lineLevel 5 with startingPoint 2
                // gives goTo(2). It only acts when the activity's class is exactly
                // Dialog_Menu_Combo.
                override fun onItemClick(av: AdapterView<*>?, v: View?, index: Int, arg: Long) {
                    // Jump to the tab of the tapped order line
                    if (act.javaClass.equals(Dialog_Menu_Combo::class.java))
                        (act as Dialog_Menu_Combo).goTo(dialogMenuCombo.ordersAdapter.listItems[index].lineLevel - (act as Dialog_Menu_Combo).startingPoint - 1)
                }
            })
        }
        // The returned view is the same object that destroyItem casts and removes.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
