/*
 * Builds the pages of a menu combo pager. Each page except the last shows a grid of child items
 * for one menu line level, and the last page uses a final layout. Tapping a grid item either opens
 * MenuItemComplementDialog, when the stored item shows complements, or adds the item to the host
 * dialog's orders adapter; a long tap discards it. Any list view found on a page is bound to that
 * same orders adapter, so the grids and the order summary share one state.
 */
package com.belberen.xdorders.use_cases.menu_combo

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ListView

import androidx.viewpager.widget.PagerAdapter

import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.use_cases.order.ItemsGridAdapter

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.utils.Utils

class MenuItemsTabsAdapter(private val act: Activity, private val listOfMenuDetails: ArrayList<Pair<Int, String>>,
                           listOfChildrenItems: ArrayList<ArrayList<MobileItem>>) : PagerAdapter() {
    /**
     * This cast throws ClassCastException unless the activity is a MenuComboDialog, so the adapter
     * only works inside that dialog.
     */
    private val dialogMenuCombo: MenuComboDialog = act as MenuComboDialog
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    private var listOfChildrenItems: ArrayList<ArrayList<MobileItem>> = arrayListOf()
    private val dataProvider: OfflineDataProvider = OfflineDataProvider(act)

    init {
        this.listOfChildrenItems = listOfChildrenItems
    }

    override fun getCount(): Int {
        return listOfMenuDetails.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return listOfMenuDetails[position].second
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` === view
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With three menu details, positions 0 and 1 inflate tabs_orders_items and position 2
        // inflates tab_menu_final. Either layout may lack the grid or list view, so both lookups
        // below are null-checked.
        val view: View = if (position < listOfMenuDetails.size - 1)
            act.layoutInflater.inflate(R.layout.tabs_orders_items, container, false)
        else
            act.layoutInflater.inflate(R.layout.tab_menu_final, container, false)
        val gridView = view.findViewById<GridView>(R.id.gridView)
        if (gridView != null) {
            // Position indexes listOfChildrenItems directly, so it needs at least as many entries
            // as listOfMenuDetails.
            val adapter = ItemsGridAdapter(act, listOfChildrenItems[position],
                    dialogMenuCombo.ordersAdapter.listItems, position)
            gridView.adapter = adapter
            gridView.setOnItemClickListener { _: AdapterView<*>, _: View, pos: Int, _: Long ->
                val item: MobileItem = listOfChildrenItems[position][pos]
                val itemID: String? = item.id
                if (itemID != null) {
                    val dbItem: MobileItem? = dataProvider.getItem(itemID)
                    if (dbItem != null && dbItem.showComplements == true && dataProvider.hasComplements(itemID)) {
                        // Any existing order line for this item at this page's level is discarded
                        // before the complement dialog opens. Its result returns to the activity
                        // under request code 1.
                        dialogMenuCombo.ordersAdapter.discard(dialogMenuCombo.ordersAdapter.getMenuItemPosition(0,
                                listOfChildrenItems[position][pos].id!!, listOfMenuDetails[position].first), false)
                        act.startActivityForResult(Intent(act, MenuItemComplementDialog::class.java)
                                .putExtra("ITEM_ID", itemID)
                                .putExtra("LINE_LEVEL", listOfMenuDetails[position].first),
                                1)
                    } else
                        dialogMenuCombo.ordersAdapter.addItemMenu(-2, item,
                                listOfMenuDetails[position].first, 1.0, -2, true)
                }
                // This runs after every tap, even when the item has no id, so the grid and the
                // order list always reflect the orders adapter.
                adapter.notifyDataSetChanged()
                val orderListView = dialogMenuCombo.binding.listView
                Utils.scrollListViewToBottom(orderListView)
            }

            gridView.setOnItemLongClickListener { _: AdapterView<*>, _: View, pos: Int, _: Long ->
                dialogMenuCombo.ordersAdapter.discard(dialogMenuCombo.ordersAdapter.getMenuItemPosition(0,
                        listOfChildrenItems[position][pos].id!!, listOfMenuDetails[position].first), false)
                adapter.notifyDataSetChanged()
                val orderListView = dialogMenuCombo.binding.listView
                Utils.scrollListViewToBottom(orderListView)
                // Returning true consumes the long click, so no regular click follows it.
                true
            }
            // The column count is two more than the stored pref_columns value, which falls back to
            // the numberofcolumns dimension; a stored 1 gives 3 columns.
            gridView.numColumns = 2 + prefs.getInt("pref_columns",
                    act.resources.getDimension(R.dimen.numberofcolumns).toInt())
            val padding = Utils.getDpSize(act, 2)
            // Bottom padding adds the bottom button and menu list heights so the last grid rows
            // can scroll past that space.
            gridView.setPadding(padding, padding, padding, (act.resources.getDimension(R.dimen.bottombuttonheight)
                    + act.resources.getDimension(R.dimen.menulistheight) + padding).toInt())
        }
        //Resume order
        val listView = view.findViewById<ListView>(R.id.listView)
        if (listView != null) {
            listView.adapter = dialogMenuCombo.ordersAdapter
            // The page index comes from the tapped line's level minus startingPoint minus one;
            // level 5 with startingPoint 2 goes to page 2. The exact javaClass check excludes
            // subclasses.
            listView.setOnItemClickListener { _, _, i, _ ->
                if (act.javaClass == MenuComboDialog::class.java) {
                    (act as MenuComboDialog).goTo(dialogMenuCombo.ordersAdapter.listItems[i].lineLevel - act.startingPoint - 1)
                }
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Each page object is its own view, as isViewFromObject expects, so it is removed
        // directly.
        container.removeView(`object` as View)
    }
}
