/*
 * Shows a pizza's item choices as swipeable pages inside the host combo dialog activity and keeps
 * that dialog's start, middle and end modes in step with the page. onViewCreated reads the pizza
 * id from the arguments, loads its config and four item lists from the offline provider, and binds
 * them to the pager and tab strip. The navigation methods move the pager, close the host at either
 * end, and call updateView so the host window matches the current page.
 */
package com.belberen.xdorders

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobilePizzaConfig
import pt.xd.xdmapi.views.SlidingTabLayout

class Fragment_Tabs_Pizza_Items : Fragment(), FragmentToActivity_DialogMenuCombo {

    companion object {
        /**
         * Argument key that must hold the pizza item id; without it onViewCreated stops before
         * building the pager.
         */
        val PIZZA_ITEM_ID = "PIZZA_ID"
    }

    private lateinit var pizzaConfig: MobilePizzaConfig
    /**
     * One item list for each value 1 to 4 passed to getItemsFromPizza, in that order; it is filled
     * in onViewCreated and handed to the adapter.
     */
    private val listOfChildrenItems = ArrayList<ArrayList<MobileItem>>()
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var parentAdapter: Adapter_Tabs_Pizza_Items

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tabs_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (activity != null) {
            if (arguments != null) {
                dataProvider = OfflineDataProvider(activity!!)

                // Load data - pizza config
                val idOfPizzaItem = arguments!!.getString(PIZZA_ITEM_ID)
                // A missing id or config returns early, leaving pizzaConfig unset and the pager
                // without an adapter; goToNextPage and updateView read pizzaConfig, so they need
                // this setup to have finished.
                if (idOfPizzaItem == null) return
                val cfgOptional = dataProvider.getPizzaConfig(idOfPizzaItem)
                if (cfgOptional == null) return
                pizzaConfig = cfgOptional

                // Load data - pizza items
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
                // The sort order is stored as a string and read as a number, and it is 1 when
                // never set.
                val pref = sharedPrefs.getString("pref_key_itemorder", "1")
                val itemOrder = pref!!.toInt()
                for (i in 1..4)
                    listOfChildrenItems.add(dataProvider.getItemsFromPizza(pizzaConfig.id, i, itemOrder))

                // Pre load data into user interface
                parentAdapter = Adapter_Tabs_Pizza_Items(
                    activity!!,
                    pizzaConfig.numberItems,
                    listOfChildrenItems
                )
                requireView().findViewById<ViewPager>(R.id.primaryViewPager).adapter = parentAdapter
                requireView().findViewById<SlidingTabLayout>(R.id.primarySlidingTab)
                    .setViewPager(requireView().findViewById(R.id.primaryViewPager))

                // Swipes do not pass through the navigation methods, so this listener updates the
                // host's mode on every page change.
                requireView().findViewById<ViewPager>(R.id.primaryViewPager)
                    .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {

                        }

                        override fun onPageSelected(position: Int) {
                            updateView()
                        }

                    })

                // Sets the host's mode for the first page before any swipe.
                updateView()
            }
        }
    }

    override fun goTo(page: Int) {
        requireView().findViewById<ViewPager>(R.id.primaryViewPager).setCurrentItem(page, true)
        this.updateView()
    }

    override fun goToPreviousPage() {
        // On the first page, going back closes the host with false; on any other page it moves one
        // page back with animation.
        if (requireView().findViewById<ViewPager>(R.id.primaryViewPager).currentItem == 0) {
            (activity as Dialog_Menu_Combo).close(false)
        } else {
            requireView().findViewById<ViewPager>(R.id.primaryViewPager).setCurrentItem(
                requireView().findViewById<ViewPager>(R.id.primaryViewPager).currentItem - 1, true)
        }
        this.updateView()
    }

    override fun goToLastPage() {
        // ViewPager clamps an index past its end to the last page, so 100 reaches the last page
        // for any smaller count; the page listener then updates the mode.
        requireView().findViewById<ViewPager>(R.id.primaryViewPager).setCurrentItem(100, true)
    }

    override fun goToNextPage() {
        // The last page index is 3 + numberItems, and going forward from it closes the host with
        // true instead of moving.
        if (requireView().findViewById<ViewPager>(R.id.primaryViewPager).currentItem == 3 + pizzaConfig.numberItems)
            (activity as Dialog_Menu_Combo).close(true)
        else
            requireView().findViewById<ViewPager>(R.id.primaryViewPager).setCurrentItem(
                requireView().findViewById<ViewPager>(R.id.primaryViewPager).currentItem + 1, true)
        this.updateView()
    }

    /**
     * Left empty, like close below: this fragment sends window modes to the host and does not
     * receive them.
     */
    override fun updateWindowTo(view: Int) {

    }

    fun updateView() {
        // With numberItems 2, page 5 gives END, page 0 gives START, and pages 1 to 4 give MIDDLE.
        if (requireView().findViewById<ViewPager>(R.id.primaryViewPager).currentItem == 3 + pizzaConfig.numberItems) {
            (activity as Dialog_Menu_Combo).updateWindowTo(Dialog_Menu_Combo.VIEW_MODE_END)
        } else if (requireView().findViewById<ViewPager>(R.id.primaryViewPager).currentItem == 0) {
            (activity as Dialog_Menu_Combo).updateWindowTo(Dialog_Menu_Combo.VIEW_MODE_START)
        } else {
            (activity as Dialog_Menu_Combo).updateWindowTo(Dialog_Menu_Combo.VIEW_MODE_MIDDLE)
        }
    }

    override fun close(setResult: Boolean) {
        // do nothing
    }
}
