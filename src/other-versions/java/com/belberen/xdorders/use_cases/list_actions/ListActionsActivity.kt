/*
 * Lists the stored mobile actions and loads more pages from OfflineDataProvider as the user
 * scrolls. Whenever an ActionNotSent, ActionBeingSent or ActionSent broadcast arrives, it reloads
 * the list from the first page. loadData appends into listItems, the same list the adapter holds,
 * so each change must be followed by notifyDataSetChanged. The receiver is registered on the
 * Application object in onCreate and unregistered in onDestroy. An action-bar button toggles
 * holding of the queue and is hidden unless the hold-orders preference is on.
 */
package com.belberen.xdorders.use_cases.list_actions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.ListActionsActivityBinding
import com.belberen.xdorders.entities.tryToDeliverAll
import com.belberen.xdorders.use_cases.action_logs.ListActionsAdapter
import com.belberen.xdorders.utils.Application
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.EndlessScrollListener

class ListActionsActivity() : CustomActivity() {
    private lateinit var application: Application
    private lateinit var dataProvider: OfflineDataProvider
    private val listItems = ArrayList<MobileAction>()
    private lateinit var adapter: ListActionsAdapter
    private lateinit var binding: ListActionsActivityBinding
    /**
     * The intent's action is ignored: any of the three registered broadcasts triggers the same
     * full reload.
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListActionsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //INIT COLORS
        application = Application.get(this)
        // Setting statusBarColor needs API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.parseColor(application.backgroundColor1)
        }
        binding.button1holder.setBackgroundColor(Color.parseColor(application.backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(application.backgroundColor3))
        //END COLORS
        dataProvider = OfflineDataProvider(this)
        // Page 0 is loaded before the adapter exists, so the list starts filled without needing a
        // notify.
        loadData(0)
        adapter = ListActionsAdapter(this, listItems)
        binding.listView.setAdapter(adapter)
        binding.listView.setGroupIndicator(null)
        binding.listView.setOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {
                // An empty page returns false and leaves the list untouched; only a page that
                // added rows redraws the list.
                return if (loadData(page)) {
                    adapter.notifyDataSetChanged()
                    true
                } else {
                    false
                }
            }
        })

      //INIT RECEIVER
        val filter = IntentFilter()
        filter.addAction("ActionNotSent")
        filter.addAction("ActionBeingSent")
        filter.addAction("ActionSent")
        // Registration comes after the adapter is set, so refreshList cannot run on an
        // uninitialized adapter; onDestroy must unregister from this same Application object.
        application.registerReceiver(receiver,filter)
     //END RECEIVER
        //INIT CUSTOM ACTION BAR BUTTONS
        with(binding.customActionBar) {
            button1txt.isAllCaps = true
            button1txt.text = if (application.isHoldingQueue)
                getString(R.string.holding)
            else getString(R.string.sending2)
            // Each tap flips the shared hold flag, and turning hold off asks MobileAction to try
            // delivering everything queued.
            button1holder.setOnClickListener {
                application.isHoldingQueue = !application.isHoldingQueue
                if (application.isHoldingQueue)
                    button1txt.text = getString(R.string.holding)
                else {
                    MobileAction.tryToDeliverAll(this@ListActionsActivity)
                    button1txt.text = getString(R.string.sending2)
                }
            }
        }
        with(PreferenceManager.getDefaultSharedPreferences(this)) {
            // The preference defaults to false, so the hold button stays hidden until the user
            // enables it.
            if (!getBoolean("pref_key_allowholdorders", false)){
                binding.customActionBar.button1holder.visibility = View.GONE
            }
        }
    }


    /**
     * The list is replaced with page 0 only, so any later pages loaded by scrolling are dropped.
     */
    fun refreshList() {
        listItems.clear()
        listItems.addAll(dataProvider.getActions(false, 0,0, 1))
        adapter.notifyDataSetChanged()
    }


    /**
     * Appends the given page and compares the sizes before and after. For example, 20 rows plus a
     * page of 20 gives 40 and returns true, while an empty page leaves 20 and returns false.
     */
    private fun loadData(page: Int): Boolean {
        val size = listItems.size
        listItems.addAll(dataProvider.getActions(false, 0,page, 1))
        return listItems.size != size
    }

    fun finish(v : View){
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        application.unregisterReceiver(receiver)
    }

}
