package com.belberen.xdorders

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.views.SlidingTabLayout

/**
 * Shows items in tabs by family. With two levels, the secondary strip lists the parentless
 * families and the primary strip shows either their subfamilies or the items of the selected
 * family.
 */
class Fragment_Tabs_Items : Fragment() {

    private var itemOrder = 0
    private var familyOrder = 0
    private var loadTwoLevels = false
    private lateinit var parentAdapter: Adapter_Tabs_Items
    private lateinit var listOfFamiliesWithoutParent: ArrayList<MobileItemFamily>
    private lateinit var dataProvider: OfflineDataProvider
    private val listOfChildrenItemsFromFamiliesWithoutParent: ArrayList<ArrayList<MobileItem?>?> = ArrayList()
    private var isShowingChildren = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tabs_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireActivity() as Context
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

        requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                adjustViewToFamilyInPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        requireView().findViewById<SlidingTabLayout>(R.id.primarySlidingTab).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // When scrolling primary, the secondary must scroll too, if there are children
                if (loadTwoLevels && !isShowingChildren && dataProvider.countItemsFamiliesFromParent(listOfFamiliesWithoutParent[position].id) != 0) {
                    requireView().findViewById<ViewPager>(R.id.secondaryViewPager).setCurrentItem(position, true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        listOfFamiliesWithoutParent = dataProvider.getItemsFamiliesWithoutParent(familyOrder)

        // With no families, no adapters are set and only the message is shown.
        if (listOfFamiliesWithoutParent.size != 0) {
            generateListOfChildrenItemsFromFamiliesWithoutParent()

            parentAdapter = Adapter_Tabs_Items(
                requireActivity(),
                listOfFamiliesWithoutParent,
                listOfChildrenItemsFromFamiliesWithoutParent
            )

            if (loadTwoLevels) {
                val pager = requireView().findViewById<View>(R.id.secondaryViewPager) as ViewPager
                pager.adapter = parentAdapter
                requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).setViewPager(
                    requireView().findViewById(
                        R.id.secondaryViewPager
                    )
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

        val hasChildrenFamilies = if (loadTwoLevels) {
            dataProvider.countItemsFamiliesFromParent(listOfFamiliesWithoutParent[0].id) != 0
        } else {
            false
        }

        // The favorites family reads its own item set rather than items by family id.
        if (!hasChildrenFamilies && listOfFamiliesWithoutParent[0].id == MobileItemFamily.favoriteId) {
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


    private fun adjustViewToFamilyInPosition(position: Int) {
        // Positions past the parentless families are ignored.
        if (position >= listOfFamiliesWithoutParent?.size!!) return

        if (dataProvider.countItemsFamiliesFromParent(listOfFamiliesWithoutParent!![position].id) != 0) {

            val pager = requireView().findViewById(R.id.primaryViewPager) as ViewPager
            // Builds the subfamily tabs for the chosen family; no item lists are passed here.
            val adapter = Adapter_Tabs_Items(
                requireActivity(),
                dataProvider.getItemsFamiliesFromParentInclusive(
                    listOfFamiliesWithoutParent[position].id,  familyOrder
                ), null
            )

            pager.adapter = adapter
            requireView().findViewById<SlidingTabLayout>(R.id.primarySlidingTab).setViewPager(
                requireView().findViewById(
                    R.id.primaryViewPager
                )
            )

            // Show the secondary tab strip
            requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            // Setting the same layoutParams object back requests a new layout, so the height
            // change above takes effect. Changing the field alone does not redraw the strip.
            requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams =
                requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams
            // Records that the primary strip now holds subfamilies, so primary page changes are
            // not mirrored to the secondary strip.
            isShowingChildren = true
        } else {
            val pager = requireView().findViewById(R.id.primaryViewPager) as ViewPager
            pager.adapter = parentAdapter
            requireView().findViewById<SlidingTabLayout>(R.id.primarySlidingTab).setViewPager(
                requireView().findViewById(
                    R.id.primaryViewPager
                )
            )
            // The primary strip holds all parentless families here, so the same position selects
            // the same family.
            requireView().findViewById<ViewPager>(R.id.primaryViewPager).setCurrentItem(position, true)

            // Hide the secondary tab strip
            requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams.height =
                0
            // Reassigned to itself so the zero height is applied and the strip collapses.
            requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams =
                requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams
            // The primary strip again matches the family list one to one.
            isShowingChildren = false
        }
    }


    private fun adjustViewToOneLevel() {
        val pager = requireView().findViewById(R.id.primaryViewPager) as ViewPager
        pager.adapter = parentAdapter
        requireView().findViewById<SlidingTabLayout>(R.id.primarySlidingTab).setViewPager(
            requireView().findViewById(
                R.id.primaryViewPager
            )
        )
        // Single-level mode starts on the first family.
        requireView().findViewById<ViewPager>(R.id.primaryViewPager).setCurrentItem(0, true)

        // Hide the secondary tab strip
        requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams.height =
            0
        // Reassigned to itself so the zero height is applied and the strip collapses.
        requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams =
            requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTab).layoutParams
        isShowingChildren = false
    }
}
