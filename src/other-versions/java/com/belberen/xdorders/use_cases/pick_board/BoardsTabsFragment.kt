/*
 * Shows the employee's board zones in a tabbed pager and keeps them up to date. onViewCreated
 * loads the zones from OfflineDataProvider, hands the list to BoardsTabsAdapter and links the
 * pager to the sliding tabs. It then registers a receiver for "BoardStatusReceived" on the
 * Application context, and onDestroy unregisters it. The receiver refills the shared list and
 * notifies the adapter.
 */
package com.belberen.xdorders.use_cases.pick_board

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.databinding.TabsBoardsFragmentBinding
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileBoardZone

class BoardsTabsFragment : Fragment() {
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * The list object given to the adapter; the receiver mutates it in place, so it must stay
     * non-null once onViewCreated has run.
     */
    private var listItems: ArrayList<MobileBoardZone>? = null
    private lateinit var binding: TabsBoardsFragmentBinding
    private lateinit var adapter: BoardsTabsAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with the fragment's own layoutInflater and no parent, so the container argument
        // is not used.
        binding = TabsBoardsFragmentBinding.inflate(layoutInflater)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        dataProvider = OfflineDataProvider(requireActivity())
        listItems = dataProvider.getBoardsZone( Application.employee)
        // The adapter gets this exact list instance, which the receiver later clears and refills.
        adapter = BoardsTabsAdapter(requireActivity(), listItems!!)
        binding.secondaryViewPager.adapter = adapter
        binding.secondarySlidingTabs.setViewPager(binding.secondaryViewPager)


        val filter = IntentFilter()
        filter.addAction("BoardStatusReceived")
        // Registered on the Application context rather than the activity, so it must be paired
        // with the unregister in onDestroy to avoid leaking the receiver.
        Application.get(requireActivity()).registerReceiver(receiver, filter)
    }


    override fun onDestroy() {
        Application.get(requireActivity()).unregisterReceiver(receiver!!)
        super.onDestroy()
    }


    private var receiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Clears and refills the existing list instead of assigning a new one, so the adapter
            // keeps its reference; notifyDataSetChanged then redraws from the new contents.
            listItems!!.clear()
            listItems!!.addAll(dataProvider.getBoardsZone( Application.employee))
            adapter.notifyDataSetChanged()
        }
    }


}
