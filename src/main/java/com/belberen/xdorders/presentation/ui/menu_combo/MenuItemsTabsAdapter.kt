/*
 * Builds the pages of a ViewPager for a menu combo, one page per entry in listOfMenuDetails, with
 * the page title taken from that entry's string. Each page may hold a grid of that level's child
 * items, whose taps add or discard lines in the orders adapter owned by the hosting
 * MenuComboDialog, and a list of those order lines that jumps back to a line's page. Items with
 * complements go to MenuItemComplementDialog through startActivityForResult. Pages, titles and
 * child lists share one position index, so listOfMenuDetails and listOfChildrenItems must line up.
 */
package com.belberen.xdorders.presentation.ui.menu_combo

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.AdapterView.OnItemLongClickListener
import android.widget.GridView
import android.widget.ListView
import androidx.viewpager.widget.PagerAdapter
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.presentation.ui.order.ItemsGridAdapter
import com.belberen.xdorders.ui.menu_combo.MenuItemComplementDialog
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.Utils

class MenuItemsTabsAdapter(
    private val act: Activity,
    private val listOfMenuDetails: ArrayList<kotlin.Pair<Int, String>>,
    listOfChildrenItems: ArrayList<ArrayList<MobileItem>>
) : PagerAdapter() {
    /**
     * This cast throws ClassCastException unless the activity passed in is a MenuComboDialog, so
     * the adapter only works inside that screen.
     */
    private val dialogMenuCombo: MenuComboDialog = act as MenuComboDialog
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    private var listOfChildrenItems = ArrayList<ArrayList<MobileItem>>()
    private val dataProvider = OfflineDataProvider(act)

    init {
        // The caller's list reference is kept as is, so later changes to it by the caller are seen
        // here.
        this.listOfChildrenItems = listOfChildrenItems
    }

    override fun getCount(): Int {
        return listOfMenuDetails.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return listOfMenuDetails[position].second
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Every page but the last gets the orders-items layout, and the last gets the final
        // layout; with three menu details, pages 0 and 1 use tabs_orders_items and page 2 uses
        // tab_menu_final.
        val layout: View = if (position < listOfMenuDetails.size - 1) act.layoutInflater.inflate(
            R.layout.tabs_orders_items,
            container,
            false
        ) else act.layoutInflater.inflate(R.layout.tab_menu_final, container, false)
        val gridMenu = layout.findViewById<GridView>(R.id.gridView)
        if (gridMenu != null) {
            // The !! on listItems throws if the orders adapter has no list yet.
            val adapter = ItemsGridAdapter(
                act,
                listOfChildrenItems[position],
                dialogMenuCombo.ordersAdapter.listItems!!,
                position
            )
            gridMenu.adapter = adapter
            gridMenu.onItemClickListener =
                OnItemClickListener { adapterView: AdapterView<*>?, view: View?, k: Int, l: Long ->
                    val m: MobileItem =
                        listOfChildrenItems[position][k]
                    val id = m.id
                    // An item without an id changes nothing, but the grid is still refreshed and
                    // the order list scrolled.
                    if (id != null) {
                        val mobItem: MobileItem? = dataProvider.getItem(id)
                        // Before the complement screen opens, any line for this item at this
                        // page's level is discarded. The result comes back to the activity under
                        // request code 1, with the item id and line level as extras.
                        if (mobItem != null && mobItem.showComplements && dataProvider.hasComplements(
                                id
                            )
                        ) {
                            // get the complements...
                            dialogMenuCombo.ordersAdapter.discard(
                                dialogMenuCombo.ordersAdapter.getMenuItemPosition(
                                    0, listOfChildrenItems[position][k].id!!,
                                    listOfMenuDetails[position].first
                                ), false
                            )
                            act.startActivityForResult(
                                Intent(act, MenuItemComplementDialog::class.java)
                                    .putExtra("ITEM_ID", id)
                                    .putExtra("LINE_LEVEL", listOfMenuDetails[position].first),
                                1
                            )
                        } else {
                            // Without complements, one unit of the item is added at this page's
                            // line level.
                            dialogMenuCombo.ordersAdapter.addItemMenu(
                                -2,
                                m,
                                listOfMenuDetails[position].first,
                                1.0,
                                -2,
                                true
                            )
                        }
                    }
                    // The refresh and scroll keep the newest order line in view after each tap.
                    adapter.notifyDataSetChanged()
                    val listForScroller = dialogMenuCombo.binding.listView
                    Utils.scrollListViewToBottom(listForScroller)
                }

            // A long press discards the item's line at this level, and returning true consumes the
            // event so no click follows.
            gridMenu.onItemLongClickListener =
                OnItemLongClickListener { adapterView: AdapterView<*>?, view: View?, k: Int, id: Long ->
                    dialogMenuCombo.ordersAdapter.discard(
                        dialogMenuCombo.ordersAdapter.getMenuItemPosition(
                            0,
                            listOfChildrenItems[position][k].id!!,
                            listOfMenuDetails[position].first
                        ), false
                    )
                    adapter.notifyDataSetChanged()
                    val listForScroller = dialogMenuCombo.binding.listView
                    Utils.scrollListViewToBottom(listForScroller)
                    true
                }
            // The column count is the stored preference, or the dimension when none is stored,
            // plus two; a stored 3 gives 5 columns.
            gridMenu.numColumns =
                prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2
            val item_size = Utils.getDpSize(act, 2).toInt()
            // The bottom padding adds the bottom button and menu list heights, so the last grid
            // row is not hidden behind them.
            gridMenu.setPadding(
                item_size, item_size, item_size, (
                        act.resources.getDimension(R.dimen.bottombuttonheight) +
                                +act.resources.getDimension(R.dimen.menulistheight) + item_size
                        ).toInt()
            )
        }
        val listViewOrders = layout.findViewById<ListView>(R.id.listView)
        if (listViewOrders != null) {
            // This list shares the dialog's orders adapter, so lines added from any grid show up
            // here.
            listViewOrders.adapter = dialogMenuCombo.ordersAdapter
            listViewOrders.onItemClickListener =
                OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
                    if (act.javaClass == MenuComboDialog::class.java) {
                        (act as MenuComboDialog).goTo(
                            (dialogMenuCombo.ordersAdapter.listItems!![i] as MobileOrder).lineLevel - (act as MenuComboDialog).startingPoint - 1
                        )
                    }
                }
        }
        // The view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return o === view
    }
}
