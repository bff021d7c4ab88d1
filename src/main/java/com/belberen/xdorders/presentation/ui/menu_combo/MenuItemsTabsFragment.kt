/*
 * Shows a pager with one tab per menu header followed by a summary tab, and moves through it for
 * the hosting MenuComboDialog. onViewCreated reads the menu id and starting point from the
 * arguments, loads the headers and each header's items from OfflineDataProvider, and builds the
 * adapter. Every move ends in updateView, which tells the dialog whether it is at the start,
 * middle or end. Moving forward skips pages whose only item has a composition with line position
 * 1, and the same rule can jump past the first page right after setup.
 */
package com.belberen.xdorders.presentation.ui.menu_combo

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.TabsItemsFragmentBinding
import com.belberen.xdorders.ui.menu_combo.MenuComboDialogFragmentToActivityInterface
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileMenuComposition

class MenuItemsTabsFragment : Fragment(), MenuComboDialogFragmentToActivityInterface {

    /**
     * Argument keys read in onViewCreated; MENU_ID must be present and STARTING_POINT falls back
     * to 0.
     */
    companion object {
        val MENU_ITEM_ID = "MENU_ID"
        val STARTING_POINT = "STARTING_POINT"
    }

    /**
     * Assigned in onViewCreated by casting the host activity, which therefore must be a
     * MenuComboDialog or a ClassCastException is thrown.
     */
    lateinit var dialog: MenuComboDialog
    lateinit var dataProvider: OfflineDataProvider
    private val listOfChildrenItems: ArrayList<ArrayList<MobileItem>> = ArrayList()
    private lateinit var menuId: String
    /**
     * Each pair holds a header's identifier, passed on to getMenuItems and getMenuComposition, and
     * its title; the appended summary entry uses -1.
     */
    private lateinit var listOfMenuDetails:ArrayList<Pair<Int,String>>
    private lateinit var parentAdapter: MenuItemsTabsAdapter
    private lateinit var binding: TabsItemsFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TabsItemsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog = this.activity as MenuComboDialog
        dataProvider = OfflineDataProvider(dialog)
        // arguments must be set, or the !! throws before any data is loaded.
        var startingOrder = arguments!!.getInt(STARTING_POINT, 0)

        menuId = arguments!!.getString(MENU_ITEM_ID)!!

        // The item order preference is stored as a string, with "1" as the default. parseInt
        // throws if the stored value is not numeric.
        var order = PreferenceManager.getDefaultSharedPreferences(dialog).getString("pref_key_itemorder", Integer.toString(1))
        var itemOrder = Integer.parseInt(order!!)

        // Retrieves list of headers
        listOfMenuDetails = dataProvider.getMenuHeaders(menuId, startingOrder)

        // Retrieves items of each header
        for (i in 0..(listOfMenuDetails.size - 1))
            // Children are added in header order, so listOfChildrenItems[i] belongs to
            // listOfMenuDetails[i].
            listOfChildrenItems.add(dataProvider.getMenuItems(menuId, listOfMenuDetails[i].first, itemOrder))

        var lastPage = resources.getString(R.string.resume)
        // The summary page is appended after the children are loaded. Index -1 marks it, so it has
        // no entry in listOfChildrenItems. For 3 headers, pages 0..2 are headers and page 3 is the
        // summary.
        listOfMenuDetails.add(Pair(-1, lastPage))

        parentAdapter = MenuItemsTabsAdapter(dialog, listOfMenuDetails, listOfChildrenItems)
        binding.primaryViewPager.adapter = parentAdapter
        binding.primarySlidingTab.setViewPager(binding.primaryViewPager)

        // Swipes and programmatic page changes both land here, so the window mode follows the
        // pager however the page changed.
        binding.primaryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                updateView()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        updateView()

        // DirectSelect (when only one item is available per page)
        if (listOfChildrenItems.size != 0 && listOfChildrenItems[0].size == 1) {
            // The size check keeps a menu without headers from being indexed; if page 0's single
            // item has line position 1, the fragment moves on at once, possibly past several
            // pages.
            val item = listOfChildrenItems[0][0]
            val composition: MobileMenuComposition = dataProvider.getMenuComposition(menuId, item.id!!, listOfMenuDetails[0].first)!!

            if (composition.linePosition == 1)
                goToNextPage()
        }
    }

    override fun goTo(page: Int) {
        // Animated jump to any page; updateView runs right away instead of waiting for the
        // listener.
        binding.primaryViewPager.setCurrentItem(page, true)
        updateView()
    }

    override fun goToPreviousPage() {

        // If current page is the first, the view it closed
        if (binding.primaryViewPager.currentItem == 0)
            // Going back from page 0 closes with a negative result; updateView still runs
            // afterwards on the same pager state.
            dialog.close(false)
        else
            binding.primaryViewPager.setCurrentItem(binding.primaryViewPager.currentItem - 1, true)

        updateView()
    }

    override fun goToNextPage() {

        // If current page is the last, the view it closed with a positive result
        if (binding.primaryViewPager.currentItem == parentAdapter.count - 1) {
            dialog.close(true)
        } else {
            // Skips following pages that hold a single item with line position 1
            var hasNext = false

            // Tries pages after the current one, up to the page before the final summary page. A
            // page is skipped when it holds exactly one item whose composition has line position
            // 1. The first page that is not skipped becomes current.
            for (i in binding.primaryViewPager.currentItem + 1..parentAdapter.count - 2) {
                // Example with three headers and a summary, so count is 4, starting on page 0: i
                // takes 1 and 2. If page 1 is skipped and page 2 has two items, page 2 becomes
                // current. From page 2 the range 3..2 is empty, so the summary is selected below.
                if (listOfChildrenItems[i].size == 1) {
                    val item = listOfChildrenItems[i][0]
                    // A header with a single item must have a composition for it, or the !!
                    // throws.
                    val composition: MobileMenuComposition = dataProvider.getMenuComposition(menuId, item.id!!, listOfMenuDetails[i].first)!!

                    if (composition.linePosition == 1)
                        continue
                }
                binding.primaryViewPager.setCurrentItem(i, true)
                hasNext = true
                break
            }

            // Every middle page was skipped. The pager is sent to index count, which is one past
            // the last page; ViewPager clamps it to the summary page.
            if (!hasNext) {
                binding.primaryViewPager.setCurrentItem(parentAdapter.count, true)
            }
        }
        updateView()
    }

    /**
     * Unlike goTo, this does not call updateView. The window mode is refreshed by the page change
     * listener only if the page actually changes.
     */
    override fun goToLastPage() {
        binding.primaryViewPager.setCurrentItem(parentAdapter.count - 1, true)
    }

    /**
     * Page 0 gets the start mode only when it is not also the last page. A menu with no headers
     * shows the end mode.
     */
    fun updateView() {
        // Sets the dialog's view mode according to the current page
        if (binding.primaryViewPager.currentItem == parentAdapter.count - 1)
            dialog.updateWindowTo(MenuComboDialog.VIEW_MODE_END)
        else if (binding.primaryViewPager.currentItem == 0)
            dialog.updateWindowTo(MenuComboDialog.VIEW_MODE_START)
        else
            dialog.updateWindowTo(MenuComboDialog.VIEW_MODE_MIDDLE)
    }

    /**
     * Only the navigation methods above are acted on by this fragment; these two interface methods
     * are left empty.
     */
    override fun close(setResult: Boolean) {
        // Nothing to do here
    }

    override fun updateWindowTo(view: Int) {
        // Nothing to do here
    }
}
