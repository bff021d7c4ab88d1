/*
 * Builds the order screen's item tabs from the offline store, using three shared preferences:
 * whether to show two levels, and the sort orders for families and for items. onViewCreated loads
 * the parentless families, builds one item list per family and wraps both in a single adapter. In
 * one-level mode that adapter drives the primary pager alone. In two-level mode it drives the
 * secondary pager, and each secondary page change calls adjustViewToFamilyInPosition, which fills
 * the primary pager with either the chosen family's subfamilies or the full family list.
 * isShowingChildren records which of the two the primary pager holds, and the primary listener
 * uses it to keep the two pagers in step.
 */
package com.belberen.xdorders.presentation.ui.order

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.TabsItemsFragmentBinding
import com.belberen.xdorders.ui.order.ItemsTabsAdapter
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily

/**
 * Shows items in tabs by family. With two levels, the secondary strip lists the parentless
 * families and the primary strip shows either their subfamilies or the items of the selected
 * family.
 */
class ItemsTabsFragment : Fragment() {

    /**
     * Set in onCreateView; every other method reaches the pagers and strips through it, so none of
     * them may run before the view is inflated.
     */
    private lateinit var binding: TabsItemsFragmentBinding

    /**
     * Sort orders passed to every data query. They are read from preferences in onViewCreated
     * before any list is loaded, so both the item lists and the subfamily adapters follow them.
     */
    private var itemOrder = 0
    private var familyOrder = 0
    /**
     * True when the secondary strip lists the parentless families and the primary strip shows what
     * the chosen one contains. False puts all parentless families in the primary strip alone.
     */
    private var loadTwoLevels = false
    /**
     * Built once per view. In two-level mode the same instance is set on the secondary pager and
     * set again on the primary pager each time a family without subfamilies is chosen.
     */
    private lateinit var parentAdapter: ItemsTabsAdapter
    private lateinit var listOfFamiliesWithoutParent: ArrayList<MobileItemFamily>
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * Entry i holds the items of parentless family i, or null when two-level mode is on and that
     * family has subfamilies. Example: families [A with subfamilies, B without] give [null, items
     * of B].
     */
    private val listOfChildrenItemsFromFamiliesWithoutParent: ArrayList<ArrayList<MobileItem>?> = ArrayList()
    /**
     * True while the primary pager holds a subfamily adapter, so that its positions no longer
     * match the parentless family list.
     */
    private var isShowingChildren = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TabsItemsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireActivity()
        dataProvider = OfflineDataProvider(context)
        val settings = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        loadTwoLevels =
            settings.getBoolean("pref_key_displaytwolevels", false)
        // Stored as a string preference, so it is parsed here; a non-numeric value throws.
        // Families default to order 0 and items to order 1.
        familyOrder =
            settings.getString("pref_key_familyorder", 0.toString())!!
                .toInt()
        itemOrder =
            settings.getString("pref_key_itemorder", 1.toString())!!.toInt()

        // Fires only after the secondary pager has an adapter, which happens only in two-level
        // mode. Each selection rebuilds the primary pager for that family.
        binding.secondaryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                adjustViewToFamilyInPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        binding.primaryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The isShowingChildren check matters because, while subfamilies are shown, position
            // counts subfamily tabs and would pick the wrong parentless family.
            override fun onPageSelected(position: Int) {
                // When scrolling primary, the secondary must scroll too, if there are children
                if (loadTwoLevels && !isShowingChildren && dataProvider.countItemsFamiliesFromParent(listOfFamiliesWithoutParent[position].id) != 0) {
                    // Example: the primary pager shows all families, the secondary is on family 1,
                    // which has no subfamilies, and the user swipes the primary pager to family 0,
                    // which has some. The secondary moves to 0, its listener calls
                    // adjustViewToFamilyInPosition(0) and the primary pager switches to that
                    // family's subfamilies.
                    binding.secondaryViewPager.setCurrentItem(position, true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Fetched once per view creation and sorted by familyOrder; every tab layout in this class
        // is derived from this list.
        listOfFamiliesWithoutParent = dataProvider.getItemsFamiliesWithoutParent(familyOrder)

        // With no families, no adapters are set and only the message is shown.
        if (listOfFamiliesWithoutParent.size != 0) {
            // Must run before the adapter is built, because the adapter takes the item lists in
            // the same order as the families.
            generateListOfChildrenItemsFromFamiliesWithoutParent()

            // The null entries stay (the adapter shows an empty page for them), hence the cast.
            parentAdapter = ItemsTabsAdapter(
                requireActivity(),
                listOfFamiliesWithoutParent,
                listOfChildrenItemsFromFamiliesWithoutParent as ArrayList<ArrayList<MobileItem>>
            )

            if (loadTwoLevels) {
                val pager = binding.secondaryViewPager
                pager.adapter = parentAdapter
                binding.secondarySlidingTab.setViewPager(
                    binding.secondaryViewPager
                )
                // Lays out the primary strip for the first family, since no page-selected event
                // fires at start.
                adjustViewToFamilyInPosition(0)
            } else {
                adjustViewToOneLevel()
            }

        } else {
            // No families
            Toast.makeText(requireActivity(), R.string.nofamilies, Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Needs at least one parentless family, since index 0 is read without a check. Produces one
     * entry per family, in the same order.
     */
    private fun generateListOfChildrenItemsFromFamiliesWithoutParent() {

        val familyOrder = familyOrder

        listOfChildrenItemsFromFamiliesWithoutParent.clear()

        // The subfamily question is asked only in two-level mode. In one-level mode every family,
        // even one with subfamilies, gets its own items listed.
        val hasChildrenFamilies = if (loadTwoLevels) {
            dataProvider.countItemsFamiliesFromParent(listOfFamiliesWithoutParent[0].id) != 0
        } else {
            false
        }

        // The favorites family reads its own item set rather than items by family id.
        if (!hasChildrenFamilies && listOfFamiliesWithoutParent[0].id == MobileItemFamily.FAVORITE_ID) {
            // The list was just cleared, so add(0, …) here is the same as appending.
            listOfChildrenItemsFromFamiliesWithoutParent.add(0, dataProvider.getFavoriteItems(itemOrder, true))
        } else {
            if (!hasChildrenFamilies) {
                listOfChildrenItemsFromFamiliesWithoutParent.add(
                    0,
                    dataProvider.getItems(
                        listOfFamiliesWithoutParent[0].id,
                        itemOrder, familyOrder, true, true
                    )
                )
            } else {
                // A null entry marks a family that has subfamilies; its items are shown by the
                // subfamily adapter instead.
                listOfChildrenItemsFromFamiliesWithoutParent.add(0, null)
            }
        }

        // run() is called directly, so this runs at once on the calling thread and the list is
        // complete before the adapter is built.
        object : Runnable {
            override fun run() {
                // Starts at the current size, which is 1 after the first entry above, so entry i
                // always lines up with family i. For 4 families it fills indexes 1..3.
                for (i in listOfChildrenItemsFromFamiliesWithoutParent.size..listOfFamiliesWithoutParent.size - 1) {
                    val hasChildrenFamiliesParentless = if (loadTwoLevels) {
                        dataProvider.countItemsFamiliesFromParent(listOfFamiliesWithoutParent[i].id) != 0
                    } else {
                        false
                    }

                    if (!hasChildrenFamiliesParentless) {
                        // i always equals the current size, so add(i, …) appends and never shifts
                        // earlier entries.
                        listOfChildrenItemsFromFamiliesWithoutParent.add(
                            i,
                            dataProvider.getItems(
                                listOfFamiliesWithoutParent[i].id,
                                itemOrder,
                                familyOrder,
                                true,
                                true
                            )
                        )
                    } else {
                        // Null for a family with subfamilies, keeping the list the same length as
                        // the families list.
                        listOfChildrenItemsFromFamiliesWithoutParent.add(i, null)
                    }
                }
            }
        }.run()
    }


    /**
     * Called from the secondary listener and once at start with 0. A family with subfamilies gets
     * a fresh adapter of those subfamilies on the primary pager, and the secondary strip is shown.
     * Any other family puts parentAdapter back on the primary pager, scrolls to it and collapses
     * the secondary strip.
     */
    private fun adjustViewToFamilyInPosition(position: Int) {
        // Positions past the parentless families are ignored.
        if (position >= listOfFamiliesWithoutParent?.size!!) return

        if (dataProvider.countItemsFamiliesFromParent(listOfFamiliesWithoutParent!![position].id) != 0) {

            val pager = binding.primaryViewPager
            // Builds the subfamily tabs for the chosen family; no item lists are passed here.
            val adapter = ItemsTabsAdapter(
                requireActivity(),
                dataProvider.getItemsFamiliesFromParentInclusive(
                    listOfFamiliesWithoutParent[position].id,  familyOrder
                ), null
            )

            pager.adapter = adapter
            binding.primarySlidingTab.setViewPager(
                binding.primaryViewPager
            )

            // Show the secondary tab strip
            binding.secondarySlidingTab.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            // Setting the same layoutParams object back requests a new layout, so the height
            // change above takes effect. Changing the field alone does not redraw the strip.
            binding.secondarySlidingTab.layoutParams =
                binding.secondarySlidingTab.layoutParams
            // Records that the primary strip now holds subfamilies, so primary page changes are
            // not mirrored to the secondary strip.
            isShowingChildren = true
        } else {
            val pager = binding.primaryViewPager
            // The same parentAdapter instance is put back, so the item lists built at start are
            // reused without new queries.
            pager.adapter = parentAdapter
            binding.primarySlidingTab.setViewPager(
                binding.primaryViewPager
            )
            // The primary strip holds all parentless families here, so the same position selects
            // the same family.
            binding.primaryViewPager.setCurrentItem(position, true)

            // Hide the secondary tab strip
            binding.secondarySlidingTab.layoutParams.height =
                0
            // Reassigned to itself so the zero height is applied and the strip collapses.
            binding.secondarySlidingTab.layoutParams =
                binding.secondarySlidingTab.layoutParams
            // The primary strip again matches the family list one to one.
            isShowingChildren = false
        }
    }


    /**
     * One-level layout: the primary pager shows every parentless family with its items. Nothing in
     * this class gives the secondary pager an adapter in this mode, so the secondary strip stays
     * collapsed.
     */
    private fun adjustViewToOneLevel() {
        val pager = binding.primaryViewPager
        pager.adapter = parentAdapter
        binding.primarySlidingTab.setViewPager(
            binding.primaryViewPager
        )
        // Single-level mode starts on the first family.
        binding.primaryViewPager.setCurrentItem(0, true)

        // Hide the secondary tab strip
        binding.secondarySlidingTab.layoutParams.height =
            0
        // Reassigned to itself so the zero height is applied and the strip collapses.
        binding.secondarySlidingTab.layoutParams =
            binding.secondarySlidingTab.layoutParams
        isShowingChildren = false
    }
}
