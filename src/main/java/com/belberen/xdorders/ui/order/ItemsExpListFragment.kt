/*
 * Lists the top-level item families from the offline database as groups, each holding that
 * family's items, and feeds them to ItemsExpListAdapter. onCreateView reads the family and item
 * sort orders from preferences and creates the data provider. onViewCreated then loads the
 * families, builds one item list per family in the same order, and wires the click handlers. A tap
 * adds the item to the host OrderActivity's order or opens its info screen, depending on
 * complements, price and quantity flags, and the popup preference; a long press always opens the
 * info screen.
 */
package com.belberen.xdorders.ui.order

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.ExplistItemsFragmentBinding
import com.belberen.xdorders.presentation.ui.order.ItemsExpListAdapter
import com.belberen.xdorders.presentation.ui.order.OrderActivity

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily

class ItemsExpListFragment : Fragment() {

    /**
     * Set only when the host activity's class is exactly OrderActivity; the click handlers reach
     * the order adapter and the item info screen through it.
     */
    private var actOrders: OrderActivity? = null
    private var familyOrder = 0
    private var itemOrder = 0
    lateinit var dataProvider: OfflineDataProvider

    private lateinit var listOfFamiliesWithoutParent: ArrayList<MobileItemFamily>

    /**
     * Index-aligned with listOfFamiliesWithoutParent: entry i holds the items of family i, which
     * the adapter and both click handlers look up by group position.
     */
    private val listOfChildrenItemsFromFamiliesWithoutParent = ArrayList<ArrayList<MobileItem>>()

    lateinit var prefs: SharedPreferences

    private lateinit var binding: ExplistItemsFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ExplistItemsFragmentBinding.inflate(layoutInflater)

        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Both sort orders are stored as strings, so they are parsed here, with 0 as the family
        // default and 1 as the item default.
        familyOrder = prefs.getString("pref_key_familyorder", "0")!!.toInt()
        itemOrder = prefs.getString("pref_key_itemorder", "1")!!.toInt()

        if (requireActivity().javaClass == OrderActivity::class.java) actOrders = activity as OrderActivity? // only set when hosted directly by OrderActivity

        dataProvider = OfflineDataProvider(requireActivity())

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listOfFamiliesWithoutParent = dataProvider.getItemsFamiliesWithoutParent(familyOrder)

        if (listOfFamiliesWithoutParent.size != 0) {

            generateListOfChildrenItemsFromFamiliesWithoutParent()

            binding.expListView.setAdapter(
                    ItemsExpListAdapter(
                            requireActivity(),
                            listOfFamiliesWithoutParent,
                            listOfChildrenItemsFromFamiliesWithoutParent
                    )
            )

            // Taps are ignored while the host has an alert dialog open, but the handler still
            // returns true, so the list never applies its own child-click handling.
            binding.expListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id -> // ON CLICK ITEM ADD TO ORDER LIST
                if (!actOrders!!.isAlertDialogOpen) {

                    val item = listOfChildrenItemsFromFamiliesWithoutParent[groupPosition][childPosition]

                    // A complement goes straight into the order with quantity 1.0, using the same
                    // -2 value as the first argument of addItem below.
                    if (MobileItem.isComplement(item)) {
                        actOrders!!.adapter.addComplement(-2, item.id!!, item.type, 1.0, -2)
                    } else {
                        // The item's own complements are combined with those of its family; the
                        // item info screen is forced only when this list is non-empty, the popup
                        // preference is on and actionType is 1.
                        val complements = dataProvider.getComplements(item.id!!)
                        complements.addAll(dataProvider.getFamilyComplements(item.familyId))

                        if (complements.size == 0 || !prefs.getBoolean("pref_key_popup", false) || actOrders!!.actionType != 1) {
                            // && binds tighter than ||, so the info screen opens when a price must
                            // be asked and the price is 0.0, or when a quantity must be asked; an
                            // item asking price with a price of 5.0 and no quantity prompt is
                            // added directly with quantity 1.0.
                            if (item.askPrice && item.retailPrice1 == 0.0 || item.askQuantity) actOrders!!.showItemInfo(item.id!!, 1)
                            else {
                                actOrders!!.adapter.addItem(-2, item.id!!, item.type, 1.0, 0.0, true)
                            }
                        } else {
                            actOrders!!.showItemInfo(item.id!!, 1)
                        }
                    }
                }
                true
            }

            binding.expListView.setOnItemLongClickListener { parent, v, pos, id -> // LONG CLICK ON ITEM -> ITEM DETAILS
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    val groupPosition = ExpandableListView.getPackedPositionGroup(id)
                    val childPosition = ExpandableListView.getPackedPositionChild(id)
                    actOrders!!.showItemInfo(listOfChildrenItemsFromFamiliesWithoutParent[groupPosition][childPosition].id!!, 1)

                    true

                } else false

            }

            binding.expListView.setPadding(0, 0, 0, (requireActivity().resources.getDimension(R.dimen.listheight) + 0).toInt()) // bottom padding of one list height

        } else Toast.makeText(activity, R.string.nofamilies, Toast.LENGTH_LONG).show()
    }

    private fun generateListOfChildrenItemsFromFamiliesWithoutParent() {
        listOfChildrenItemsFromFamiliesWithoutParent.clear()
        // A first family whose id is Integer.MAX_VALUE loads the favourite items instead of a real
        // family's items; this check is made for index 0 only.
        if (listOfFamiliesWithoutParent[0].id == Integer.MAX_VALUE) {
            listOfChildrenItemsFromFamiliesWithoutParent.add(0, dataProvider.getFavoriteItems(itemOrder, true))
        } else {
            listOfChildrenItemsFromFamiliesWithoutParent.add(0, dataProvider.getItems(listOfFamiliesWithoutParent[0].id, itemOrder, familyOrder, true, true))
        }

        // run() executes the Runnable immediately on the calling thread, so every list exists
        // before the adapter is built; the loop starts at index 1 and appends one list per
        // remaining family, in order.
        Runnable {
            var i = listOfChildrenItemsFromFamiliesWithoutParent.size
            val len = listOfFamiliesWithoutParent.size
            while (i < len) {
                listOfChildrenItemsFromFamiliesWithoutParent.add(i, dataProvider.getItems(listOfFamiliesWithoutParent[i].id, itemOrder, familyOrder, true, true))
                i++
            }
        }.run()
    }
}
