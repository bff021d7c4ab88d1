/*
 * Shows the current employee's board zones as swipeable tabs and reloads them whenever a
 * "BoardStatusReceived" broadcast arrives. onViewCreated loads the zones from OfflineDataProvider,
 * gives the adapter to the pager and binds the tab strip to that pager. It then registers the
 * receiver on the Application object, and onDestroy unregisters it. The receiver uses the data
 * provider and adapter, which exist only after onViewCreated has run.
 */
package com.belberen.xdorders

import android.app.Activity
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

import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileBoardZone
import pt.xd.xdmapi.views.SlidingTabLayout

class Fragment_Tabs_Boards : Fragment() {
    private lateinit var adapter: Adapter_Tabs_Boards
    /**
     * The receiver refills this list in place rather than replacing it.
     */
    private var listItems: ArrayList<MobileBoardZone>? = null
    private lateinit var dataProvider: OfflineDataProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tabs_boards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dataProvider = OfflineDataProvider(activity!!)
        listItems = dataProvider.getBoardsZone(Application.employee)
        // getBoardsZone must return a list here; the !! throws on null.
        adapter = Adapter_Tabs_Boards(activity!! as Activity, listItems!!)

        requireView().findViewById<ViewPager>(R.id.secondaryViewPager).adapter = adapter
        requireView().findViewById<SlidingTabLayout>(R.id.secondarySlidingTabs).setViewPager(requireView().findViewById<ViewPager>(R.id.secondaryViewPager))

        val filter = IntentFilter().also{
            it.addAction("BoardStatusReceived")
        }

        // The receiver is registered only after the adapter and provider are assigned, so a
        // broadcast cannot reach an uninitialised lateinit field.
        Application.Get(activity!!).registerReceiver(receiver, filter)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listItems!!.clear()
            listItems!!.addAll(dataProvider.getBoardsZone(Application.employee))
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        Application.Get(activity!!).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
