/*
 * Shows one pager tab per item family, each page holding a grid of that family's items. The
 * constructor takes item lists from the caller, or loads one list per family from
 * OfflineDataProvider when none are given. Loading uses the family and item sort orders read from
 * default shared preferences. Pages are inflated when requested in instantiateItem, which attaches
 * tap and long-press handlers for OrderActivity and binds an ItemsGridAdapter. Page, family and
 * item-list indices are kept aligned, so the init block removes a family and its list together.
 */
package com.belberen.xdorders.use_cases.order

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import androidx.viewpager.widget.PagerAdapter
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.utils.Utils

class ItemsTabsAdapter(private val act: Activity, private val listOfFamilies: ArrayList<MobileItemFamily>, private var listOfChildrenItems: ArrayList<ArrayList<MobileItem>?>?) : PagerAdapter() {

    private val dataProvider: OfflineDataProvider = OfflineDataProvider(act)

    private val actOrders: OrderActivity = act as OrderActivity

    private val prefs : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)

    /**
     * Sort orders are stored as strings and parsed to Int here; the defaults are "0" for families
     * and "1" for items.
     */
    private val familyOrder = prefs.getString("pref_key_familyorder", "0")!!.toInt()
    private val itemOrder = prefs.getString("pref_key_itemorder", "1")!!.toInt()

    init {
        // Items are loaded here only when the caller passed no lists; lists that are supplied are
        // used as given.
        if(listOfFamilies.size!=0 && listOfChildrenItems==null) {
            var removeFirstTab = false
            listOfChildrenItems = ArrayList()
            for (i in listOfFamilies.indices) {
                var position: ArrayList<MobileItem>?
                position = if (i==0)
                    // The first family is queried with false as the fourth argument and every
                    // later family with true.
                    dataProvider.getItems(listOfFamilies[i].id, itemOrder, familyOrder, false, true)
                else
                    dataProvider.getItems(listOfFamilies[i].id, itemOrder, familyOrder, true, true)
                listOfChildrenItems!!.add(i, position)
                if (i==0 && position!!.size == 0) {
                    removeFirstTab = true
                }
            }
            // If the first family returned no items, its list and its family are both dropped so
            // tab indices stay matched; for example, three families with an empty first one give
            // two tabs.
            if(removeFirstTab) {
                listOfChildrenItems!!.removeAt(0)
                listOfFamilies.removeAt(0)
            }
        }
    }

    override fun getCount(): Int {
        return listOfFamilies.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return o === view
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return listOfFamilies[position].name
    }

    @Suppress("DEPRECATION")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layout = act.layoutInflater.inflate(R.layout.tabs_orders_items, container, false)

        // sem items para esta família: devolve a página vazia sem a adicionar ao container
        if (listOfChildrenItems!!.size > position && listOfChildrenItems!![position]==null) {
            // A null list means this family has no items, so the page is returned without being
            // added to the container.
            return layout
        }
        val gridView = layout.findViewById<GridView>(R.id.gridView)
        // Handlers are attached only when the activity's class is exactly OrderActivity, not a
        // subclass of it.
        if (act.javaClass == OrderActivity::class.java) {
            gridView.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, positionInGrid, _ ->
                val chosenFather = listOfChildrenItems!![position]!![positionInGrid]
                // For complex items the handler returns false, leaving the long-press unconsumed;
                // other items open the item info.
                if (MobileItem.isComplex(chosenFather))
                    false
                else {
                    val articleid = listOfChildrenItems!![position]!![positionInGrid].id!!
                    actOrders.showItemInfo(articleid, 1)
                    true
                }
            }
            gridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, positionInGrid, _ ->
                if (!actOrders.isAlertDialogOpen) {
                    // Taps are ignored while the activity reports that an alert dialog is open.
                    val articleid = listOfChildrenItems!![position]!![positionInGrid].id
                    actOrders.handleItem(articleid, 1)
                }
            }
        }

        val childrenItems: ArrayList<MobileItem>?
        if (listOfChildrenItems!!.size >= position + 1) {
            childrenItems = listOfChildrenItems!![position]!!
            gridView.adapter = ItemsGridAdapter(act, childrenItems)
        } else {
            // When there are fewer lists than pages, this page's items are loaded here but not
            // stored, so they are queried again each time the page is created.
            childrenItems = dataProvider.getItems(listOfFamilies[position].id, itemOrder, familyOrder, true, true)
            gridView.adapter = ItemsGridAdapter(act, childrenItems)
        }
        // Two columns are added to the stored preference; for example, a saved value of 2 gives a
        // 4-column grid.
        gridView.numColumns = prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2
        // The bottom padding is the 2 dp side padding plus the listheight dimension.
        val defValueLeftRight = Utils.getDpSize(act, 2)
        // padding inferior inclui a altura da lista
        gridView.setPadding(defValueLeftRight, defValueLeftRight, defValueLeftRight, (defValueLeftRight+act.resources.getDimension(R.dimen.listheight)).toInt())

        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
