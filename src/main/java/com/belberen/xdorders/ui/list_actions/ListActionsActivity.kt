/*
 * Lists stored mobile actions in an expandable list that loads more pages on scroll, and lets the
 * user hold or release the sending queue. listItems is filled with page 0 before the adapter wraps
 * that same list, so paging and refreshes both work by mutating it and notifying the adapter. A
 * receiver registered on the application for three action-status broadcasts reloads the list, and
 * onDestroy unregisters it.
 */
package com.belberen.xdorders.ui.list_actions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.ListActionsActivityBinding
import com.belberen.xdorders.domain.entities.tryToDeliverAll
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.ui.action_logs.ListActionsAdapter

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.EndlessScrollListener

class ListActionsActivity : CustomActivity() {

    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var adapter: ListActionsAdapter
    private lateinit var application: Application
    /**
     * The adapter holds this list by reference, so its contents must be changed in place rather
     * than the list being replaced.
     */
    private val listItems = ArrayList<MobileAction>()
    private lateinit var binding: ListActionsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListActionsActivityBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        application = Application.get(this)

        // statusBarColor exists only from API 21 onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(application.backgroundColor1)
        }
        binding.button1holder.setBackgroundColor(Color.parseColor(application.backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(application.backgroundColor3))

        dataProvider = OfflineDataProvider(this)
        loadData(0)

        adapter = ListActionsAdapter(this, listItems)
        binding.listView.setAdapter(adapter)
        binding.listView.setGroupIndicator(null)
        binding.listView.setOnScrollListener(object :
            EndlessScrollListener() {
            // The adapter is notified only when the page actually added rows.
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {
                return if (loadData(page)) {
                    adapter.notifyDataSetChanged()
                    true
                } else {
                    false
                }
            }
        })

        val filter = IntentFilter()
        filter.addAction("ActionNotSent")
        filter.addAction("ActionBeingSent")
        filter.addAction("ActionSent")
        // Registered on the application object, so onDestroy unregisters it from that same object.
        application.registerReceiver(receiver, filter)

        binding.customActionBar.button1txt.setAllCaps(true)
        binding.customActionBar.button1txt.text =
            getString(
                if (application.isHoldingQueue) R.string.holding
                else pt.xd.xdmapi.R.string.sending2
            )

        binding.customActionBar.button1holder.setOnClickListener {
            // Flips the application's shared flag. Releasing the hold immediately tries to deliver
            // all actions before the button is relabelled.
            application.isHoldingQueue = !application.isHoldingQueue
            if (application.isHoldingQueue) {
                binding.customActionBar.button1txt.text = getString(R.string.holding)
            } else {
                MobileAction.tryToDeliverAll(this)
                binding.customActionBar.button1txt.text =  getString(pt.xd.xdmapi.R.string.sending2)
            }
        }
        val p = PreferenceManager.getDefaultSharedPreferences(this)
        // The hold button stays hidden unless this preference, which defaults to false, is set.
        if (!p.getBoolean("pref_key_allowholdorders", false)) binding.customActionBar.button1holder.visibility = View.GONE
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshList()
        }
    }

    /**
     * Clears the list and reloads only the first page, so rows from later pages are dropped.
     */
    fun refreshList() {
        listItems.clear()
        listItems.addAll(dataProvider.getActions(false, 0, 0, 1))
        adapter.notifyDataSetChanged()
    }

    /**
     * Appends one page and reports whether the list grew: for example, 20 rows before and 20 after
     * means the page was empty, so it returns false.
     */
    private fun loadData(page: Int): Boolean {
        val size = listItems.size
        listItems.addAll(dataProvider.getActions(false, 0, page, 1))
        return listItems.size != size
    }

    /**
     * Takes a View parameter, matching the signature a layout onClick attribute needs.
     */
    fun finish(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        application.unregisterReceiver(receiver)
    }
}
