/*
 * Shows the employee's board zones in a zone pager with sliding tabs, plus a filter pager whose
 * tabs appear only when the selected zone tab is titled with the all2 string. A filter page titled
 * with one of five known strings swaps the filter pager in for the zone pager, and any other title
 * swaps it back. A third, supply pager exists only to carry the zone tabs' position during that
 * swap. The zone list is passed to the zone adapters, and a broadcast receiver refills that same
 * list in place. The receiver is registered through Application in onViewCreated and unregistered
 * in onDestroy.
 */
package com.belberen.xdorders.presentation.ui.pick_board

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.TabsBoardsFragmentBinding
import com.belberen.xdorders.domain.utils.Application
import pt.xd.xdmapi.entities.MobileBoardZone

class BoardsTabsFragment : Fragment() {

    private lateinit var binding: TabsBoardsFragmentBinding
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var adapter: BoardsTabsAdapter
    /**
     * Null until onViewCreated loads it; the receiver and both listeners dereference it with !!,
     * so they rely on that load having run first.
     */
    private var listItems: ArrayList<MobileBoardZone>? = null
    private lateinit var boardsFilterAdapter: BoardsFilterAdapter

    // Reloads the board zones whenever a board status update is broadcast
    private var receiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Clears and refills the existing list rather than assigning a new one, keeping the
            // same object that was handed to BoardsTabsAdapter.
            listItems!!.clear()
            listItems!!.addAll(dataProvider.getBoardsZone(Application.employee))
            adapter.notifyDataSetChanged()
            // Rebinds the zone tabs to the zone pager after the refresh, the same call used during
            // setup.
            binding.secondarySlidingTabs.setViewPager(binding.secondaryViewPager)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and attaches to no parent; the passed
        // inflater and container go unused.
        binding = TabsBoardsFragmentBinding.inflate(this.layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.dataProvider = OfflineDataProvider(requireActivity())
        // Loads zones for Application.employee; the same call is repeated by the receiver on each
        // broadcast.
        this.listItems = dataProvider.getBoardsZone(Application.employee)
        this.adapter = BoardsTabsAdapter(requireActivity(), listItems!!)
        this.boardsFilterAdapter = BoardsFilterAdapter(requireActivity())

        binding.apply {
            secondaryViewPager.adapter = adapter
            tertiaryViewPager.adapter = boardsFilterAdapter
            // Filter tabs start hidden and become visible only when a zone page titled all2 is
            // selected.
            tertiarySlidingTabs.visibility = View.GONE
            secondarySlidingTabs.setViewPager(secondaryViewPager)
            tertiarySlidingTabs.setViewPager(tertiaryViewPager)
            secondaryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Compares the selected page's title with the all2 string. On a match, the filter
                // tabs are shown and the filter pager resets to page 0. Any other title hides the
                // filter tabs and filter pager and shows the zone pager again.
                override fun onPageSelected(position: Int) {
                    val check = binding.secondaryViewPager.adapter?.getPageTitle(position)
                    if (check == getString(R.string.all2)) {
                        binding.tertiarySlidingTabs.visibility = View.VISIBLE
                        binding.tertiaryViewPager.currentItem = 0
                    } else {
                        binding.tertiarySlidingTabs.visibility = View.GONE
                        binding.tertiaryViewPager.visibility = View.GONE
                        binding.secondaryViewPager.visibility = View.VISIBLE
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
            tertiaryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Example: a filter page titled opened is in the list, so the filter pager is
                // shown and the zone pager hidden, with no supply sync. A title outside the list
                // reverses this.
                override fun onPageSelected(position: Int) {
                    val check = binding.tertiaryViewPager.adapter?.getPageTitle(position)
                    // Read before any rebinding, so it is the zone pager's page at the moment the
                    // filter tab changed.
                    val secondaryPos = binding.secondaryViewPager.currentItem
                    if (listOf(
                            getString(R.string.all2),
                            getString(pt.xd.xdmapi.R.string.opened),
                            getString(pt.xd.xdmapi.R.string.pre_account),
                            getString(pt.xd.xdmapi.R.string.free),
                            getString(pt.xd.xdmapi.R.string.closed)
                        ).contains(check)
                    ) {
                        // Binds the secondary tabs to the supply pager long enough to sync its
                        // position with the secondary pager's current page. The tabs are then
                        // bound back to the secondary pager. The supply pager gets its own adapter,
                        // as a pager adapter tells only its last pager of changes.
                        if (check == getString(R.string.all2)) {
                            binding.supplyViewPager.adapter = BoardsTabsAdapter(requireActivity(), listItems!!)
                            binding.secondarySlidingTabs.setViewPager(binding.supplyViewPager)
                            binding.supplyViewPager.currentItem = secondaryPos

                            binding.secondarySlidingTabs.setViewPager(binding.secondaryViewPager)
                        }
                        binding.tertiaryViewPager.visibility = View.VISIBLE
                        binding.secondaryViewPager.visibility = View.GONE
                    } else {
                        binding.tertiaryViewPager.visibility = View.GONE
                        binding.secondaryViewPager.visibility = View.VISIBLE
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }

        // The action string must match exactly what the sender broadcasts, or onReceive never
        // runs.
        val filter = IntentFilter()
        filter.addAction("BoardStatusReceived")
        Application[requireActivity()].registerReceiver(receiver, filter)
    }

    override fun onDestroy() {
        // Pairs with the registration in onViewCreated on the same Application object, so zone
        // refreshes stop once the fragment is destroyed.
        Application[requireActivity()].unregisterReceiver(receiver!!)
        super.onDestroy()
    }
}
