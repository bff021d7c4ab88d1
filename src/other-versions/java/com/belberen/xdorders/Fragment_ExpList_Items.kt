/*
 * Fills an expandable list whose groups are the top-level item families and whose children are
 * each family's items, sorted by orders read from preferences. onCreateView reads the preferences,
 * finds the hosting Activity_Orders and creates the data provider. onViewCreated then loads the
 * families, builds the child lists and attaches the adapter and listeners. Tapping an item adds an
 * order line to the activity's adapter or opens item info, depending on its type and flags.
 * Long-pressing an item always opens item info.
 */
package com.belberen.xdorders

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily

class Fragment_ExpList_Items : Fragment() {

    //region main vars
    private var actOrders: Activity_Orders? = null
    lateinit var dataProvider: OfflineDataProvider
    lateinit var listOfFamiliesWithoutParent: ArrayList<MobileItemFamily>
    private var familyOrder: Int = 0
    private var itemOrder: Int = 0
    /**
     * Index i holds the items of family i, so group positions from the list index both lists
     * alike.
     */
    private val listOfChildrenItemsFromFamiliesWithoutParent: ArrayList<ArrayList<MobileItem>> = ArrayList()
    lateinit var prefs: SharedPreferences
    //endregion

    //region onCreateView
    //======================================================================================================================================================
    // {{{ *************************** ONCRATEVIEW *********************************
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_explist_items, container, false)

        // look up preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        // get orders by families and items
        familyOrder = Integer.parseInt(prefs.getString("pref_key_familyorder", 0.toString())!!)
        // Both orders are stored as strings, and parseInt throws NumberFormatException for a value
        // that is not a number. The defaults are 0 for families and 1 for items.
        itemOrder = Integer.parseInt(prefs.getString("pref_key_itemorder", 1.toString())!!)

        // The class must match exactly, so a subclass of Activity_Orders leaves actOrders null.
        if (activity!!.javaClass == Activity_Orders::class.java) {
            actOrders = activity as Activity_Orders
        }

        dataProvider = OfflineDataProvider(activity!!)

        return rootView
    }
    //======================================================================================================================================================
    //endregion

    //region onViewCreated
    //======================================================================================================================================================
    // {{{ *************************** ONVIEWCREATED *********************************
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listOfFamiliesWithoutParent = dataProvider.getItemsFamiliesWithoutParent(familyOrder)

        // Building the child lists reads index 0, so it only runs when there is at least one
        // family. An empty result shows a toast and attaches no adapter.
        if (listOfFamiliesWithoutParent.size != 0) {
            // set datasource and adapter for expandablelistview
            generateListOfChildrenItemsFromFamiliesWithoutParent()

            (requireView().findViewById<View>(R.id.expListView) as ExpandableListView).setAdapter(Adapter_ExpList_Items(activity!!, listOfFamiliesWithoutParent, listOfChildrenItemsFromFamiliesWithoutParent))

            (requireView().findViewById<View>(R.id.expListView) as ExpandableListView).setOnChildClickListener( ExpandableListView.OnChildClickListener { parent, v, groupPosition, childPosition, id ->
                if (!actOrders!!.isAlertDialogOpen) {
                    // create new order line
                    val item = listOfChildrenItemsFromFamiliesWithoutParent[groupPosition][childPosition]
                    if (MobileItem.isComplement(item)) {
                        // A complement is added directly with quantity 1.0 and is not checked for
                        // modifiers or price prompts.
                        actOrders!!.adapter.addComplement(-2, item.id!!, item.type, 1.0, -2)

                    } else {
                        // The item's own complements are merged with its family's complements into
                        // one list, which decides whether modifiers exist.
                        val comps = dataProvider.getComplements(item.id!!)

                        comps.addAll(dataProvider.getFamilyComplements(item.familyId))

                        // show dialogmenucombo if has modifiers
                        if (comps.size != 0 && prefs.getBoolean("pref_key_popup", false) && actOrders!!.actionType == 1)
                        // normal mode (Order)
                        {
                            // The popup opens only when modifiers exist, pref_key_popup is on and
                            // the activity's actionType is 1.
                            actOrders!!.ShowItemInfo(item.id!!, 1)
                            // show dialogitemprice
                        } else if (item.askPrice && item.retailPrice1 == 0.0 || item.askQuantity) {
                            // && binds tighter than ||, so this reads (askPrice and price 0.0) or
                            // askQuantity. With askPrice true, a price of 5.0 and askQuantity
                            // false, the item falls through and is added directly.
                            actOrders!!.ShowItemInfo(item.id!!, 1)
                            // no modifiers
                        } else {
                            // Items needing no prompt are added with quantity 1.0 and price 0.0.
                            actOrders!!.adapter.addItem(-2, item.id!!, item.type, 1.0, 0.0, true)
                        }
                    }
                }

                // Returns true even when an alert dialog is open, so the tap is consumed and
                // ignored.
                true
            })

            (requireView().findViewById<View>(R.id.expListView) as ExpandableListView).setOnItemLongClickListener(AdapterView.OnItemLongClickListener { parent, v, position, id ->
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // The long-click id is a packed position that encodes the group and child.
                    // Group rows return false and keep their default handling.
                    val groupPosition = ExpandableListView.getPackedPositionGroup(id)
                    val childPosition = ExpandableListView.getPackedPositionChild(id)
                    actOrders!!.ShowItemInfo(listOfChildrenItemsFromFamiliesWithoutParent[groupPosition][childPosition].id!!, 1)
                    return@OnItemLongClickListener true
                }
                else
                    return@OnItemLongClickListener false
            })

            (requireView().findViewById<View>(R.id.expListView) as ExpandableListView).setPadding(0, 0, 0, (0 + activity!!.resources.getDimension(R.dimen.listheight)).toInt())

        } else {
            // Shown when no top-level families exist, and the list is left with no adapter.
            Toast.makeText(activity, R.string.nofamilies, Toast.LENGTH_LONG).show()
        }
    }
    //======================================================================================================================================================
    //endregion

    private fun generateListOfChildrenItemsFromFamiliesWithoutParent() {
        // Cleared first so a rebuild does not append to lists from an earlier call.
        listOfChildrenItemsFromFamiliesWithoutParent.clear()
        // cycle families
        if (listOfFamiliesWithoutParent[0].id == MobileItemFamily.favoriteId) {
            // When the favourites family comes first, its items come from getFavoriteItems instead
            // of a family lookup.
            listOfChildrenItemsFromFamiliesWithoutParent.add(0, dataProvider.getFavoriteItems(itemOrder, true))

        } else {
            listOfChildrenItemsFromFamiliesWithoutParent.add(0, dataProvider.getItems(listOfFamiliesWithoutParent[0].id, itemOrder, familyOrder, true, true))
        }

        // run() executes on the calling thread, so all families load synchronously before the
        // adapter is attached.
        Runnable {
            // Starts at the current size, which is 1 after the first add. With three families, i
            // takes 1 and 2. With one family the range 1..0 is empty.
            for (i in listOfChildrenItemsFromFamiliesWithoutParent.size..listOfFamiliesWithoutParent.size - 1) {
                listOfChildrenItemsFromFamiliesWithoutParent.add(i, dataProvider.getItems(listOfFamiliesWithoutParent[i].id, itemOrder, familyOrder, true, true))
            }
        }.run()
    }
}
