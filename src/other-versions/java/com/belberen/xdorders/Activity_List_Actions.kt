/*
 * Shows the queued MobileActions in an expandable list and keeps that list in step with delivery.
 * Pages come from OfflineDataProvider through loadData: the first page when the screen opens, and
 * later pages as the endless scroll listener asks for them. A broadcast receiver registered on the
 * Application reloads the first page whenever an action changes sending state. An optional
 * action-bar button toggles the Application's hold flag, and pressing it to resume asks for
 * delivery of all queued actions. The receiver is registered in onCreate and must be unregistered
 * from the same Application in onDestroy.
 */
package com.belberen.xdorders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.belberen.xdorders.entities.TryToDeliverAll
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.EndlessScrollListener

class Activity_List_Actions : CustomActivity() {

    /**
     * Shared backing list that the adapter reads; both loadData and refreshList change it in
     * place, so the adapter must be notified after each change.
     */
    private val listItems = ArrayList<MobileAction>()
    private lateinit var adapter: Adapter_List_Actions
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var application: Application

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_actions)

        this.application = Application.Get(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.button1holder).setBackgroundColor(Color.parseColor(Application.Get(this@Activity_List_Actions).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this@Activity_List_Actions).backgroundColor3))

        dataProvider = OfflineDataProvider(this)

        //Data
        loadData(0)

        //Adapter
        adapter = Adapter_List_Actions(this, listItems)

        // listItems already holds page 0 here, because loadData runs before the adapter is built.
        findViewById<ExpandableListView>(R.id.listView).setAdapter(adapter as ExpandableListAdapter?)
        // Passing null removes the default expand arrow from each group.
        findViewById<ExpandableListView>(R.id.listView).setGroupIndicator(null)

        //Scroll
        findViewById<ExpandableListView>(R.id.listView).setOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {
                // Returns true and redraws only when the page added items; an empty page returns
                // false.
                return if (loadData(page)) {
                    adapter.notifyDataSetChanged()
                    true
                } else false
            }
        })

        val filter = IntentFilter()
        filter.addAction("ActionNotSent")   //Ação não enviada
        filter.addAction("ActionBeingSent") //Ação a ser enviada
        filter.addAction("ActionSent")      //Ação enviada
        // Registered on the Application object rather than on the activity, which is why onDestroy
        // unregisters it from that same object.
        Application.Get(this@Activity_List_Actions).registerReceiver(receiver, filter)

        //Button Exit
        findViewById<ActionBar>(R.id.customActionBar).button1txt.isAllCaps = true
        // The label reflects the hold state at the moment the screen opens; the click handler
        // keeps it in step after that.
        findViewById<ActionBar>(R.id.customActionBar).button1txt.text = getString(if (application.isHoldingQueue) R.string.holding else R.string.sending2)
        findViewById<ActionBar>(R.id.customActionBar).button1holder.setOnClickListener {
            application.isHoldingQueue = !application.isHoldingQueue

            if (application.isHoldingQueue) findViewById<ActionBar>(R.id.customActionBar).button1txt.text = getString(R.string.holding)
            else {
                // Turning holding off immediately asks for delivery of all queued actions.
                MobileAction.TryToDeliverAll(this)
                findViewById<ActionBar>(R.id.customActionBar).button1txt.text = getString(R.string.sending2)
            }
        }

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // The button stays hidden unless this preference is set, since its default is false.
        if (!sharedPref.getBoolean("pref_key_allowholdorders", false)) {
            findViewById<ActionBar>(R.id.customActionBar).button1holder.visibility = View.GONE
        }
    }

    /**
     * The property initializer runs at construction, so the receiver exists before onCreate
     * registers it, even though it is declared later.
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each ActionNotSent, ActionBeingSent or ActionSent broadcast triggers a reload.
            refreshList()
        }
    }

    fun refreshList() {
        listItems.clear()
        // Replaces the list with page 0 only, so any pages already loaded by scrolling are dropped
        // from it.
        listItems.addAll(dataProvider.getActions(false, 0, 0, 1))
        adapter.notifyDataSetChanged()
    }

    private fun loadData(page: Int): Boolean {
        // Compares the size before and after to learn whether the page had any rows; e.g. 20 rows
        // before and 20 after returns false.
        val before = listItems.size

        listItems.addAll(dataProvider.getActions(false, 0, page, 1))

        return listItems.size != before
    }

    /**
     * Has the View-taking signature that a layout onClick attribute requires; v is ignored.
     */
    fun finish(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        Application.Get(this).unregisterReceiver(receiver)
    }

}
