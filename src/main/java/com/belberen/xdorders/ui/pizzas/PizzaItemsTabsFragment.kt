/*
 * Shows a pizza's item-selection pages in a ViewPager with sliding tabs, built from four item
 * lists loaded for the pizza id in the arguments. The navigation methods move the pager, and each
 * page change calls updateView, which tells the activity which window state to show: 0 on page 0,
 * 2 on page 3 + numberItems, 1 otherwise. Going back from page 0 or forward from page 3 +
 * numberItems closes the MenuComboDialog activity instead.
 */
package com.belberen.xdorders.ui.pizzas

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.TabsItemsFragmentBinding
import com.belberen.xdorders.presentation.ui.menu_combo.MenuComboDialog
import com.belberen.xdorders.ui.menu_combo.MenuComboDialogFragmentToActivityInterface
import java.util.ArrayList
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobilePizzaConfig

class PizzaItemsTabsFragment : Fragment(), MenuComboDialogFragmentToActivityInterface {
    /**
     * One list per part index 1 to 4, filled in that order in onViewCreated and handed to the
     * adapter.
     */
    private val listOfChildrenItems: ArrayList<ArrayList<MobileItem>> = ArrayList()
    private lateinit var parentAdapter: PizzaItemsTabsAdapter

    private lateinit var dataProvider: OfflineDataProvider

    private lateinit var binding: TabsItemsFragmentBinding
    private lateinit var pizzaConfig: MobilePizzaConfig

    companion object {
        /**
         * requiredArguments [String id] PIZZA_ID must be present in bundle
         */
        const val PIZZA_ITEM_ID = "PIZZA_ID"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = TabsItemsFragmentBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the activity or arguments are missing, or the id or config lookup below returns null,
        // the pager gets no adapter or listener.
        if (activity != null && arguments != null) {
            dataProvider = OfflineDataProvider(requireActivity())
            val pizzaId = requireArguments().getString(PIZZA_ITEM_ID) ?: return
            pizzaConfig = dataProvider.getPizzaConfig(pizzaId) ?: return

            val preference = PreferenceManager.getDefaultSharedPreferences(activity)
            // The preference is stored as a string; "1" is used when it is unset, and the parsed
            // int sets the item order for every lookup below.
            val itemOrder = preference.getString("pref_key_itemorder", "1")!!.toInt()
            // Always four lookups, whatever numberItems is.
            for (i in 1..4) {
                listOfChildrenItems.add(dataProvider.getItemsFromPizza(pizzaConfig.id, i, itemOrder))
            }

            parentAdapter =
                PizzaItemsTabsAdapter(requireActivity(), pizzaConfig.numberItems, listOfChildrenItems)
            binding.primaryViewPager.adapter = parentAdapter
            binding.primarySlidingTab.setViewPager(binding.primaryViewPager)

            binding.primaryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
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

            updateView()
        }
    }

    override fun goTo(page: Int) {
        binding.primaryViewPager.setCurrentItem(page, true)
        // If page already equals the current item, ViewPager fires no onPageSelected, so this call
        // keeps the window state in sync.
        updateView()
    }

    override fun goToPreviousPage() {
        // On page 0, Back closes the dialog with false rather than paging.
        if (binding.primaryViewPager.currentItem == 0) {
            (activity as MenuComboDialog).close(false)

        } else {
            binding.primaryViewPager.setCurrentItem(binding.primaryViewPager.currentItem - 1, true)
        }
        updateView()
    }

    override fun goToLastPage() {
        // ViewPager clamps an index past the end to its last page, so this jumps to the final
        // page; the page-change listener then runs updateView.
        binding.primaryViewPager.setCurrentItem(100, true)
    }

    override fun goToNextPage() {
        val currentItem = binding.primaryViewPager.currentItem
        // With numberItems 2, page 5 is the end, so Next there closes the dialog with true.
        if (currentItem == 3 + pizzaConfig.numberItems) {
            (activity as MenuComboDialog).close(true)
        } else {
            binding.primaryViewPager.setCurrentItem(binding.primaryViewPager.currentItem + 1, true)
        }
        updateView()
    }

    fun updateView() {
        if (binding.primaryViewPager.currentItem == 3 + pizzaConfig.numberItems) {
            (activity as MenuComboDialogFragmentToActivityInterface).updateWindowTo(2)

        } else {
            if (binding.primaryViewPager.currentItem != 0) {
                (activity as MenuComboDialogFragmentToActivityInterface).updateWindowTo(1)
            } else {
                (activity as MenuComboDialogFragmentToActivityInterface).updateWindowTo(0)
            }
        }
    }

    /**
     * Left empty; this fragment passes close and window-state requests to its activity.
     */
    override fun close(setResult: Boolean) {

    }

    override fun updateWindowTo(view: Int) {

    }
}
