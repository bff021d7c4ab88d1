/*
 * Shows the employee's messages in an expandable list, loading them page by page as the user
 * scrolls. loadData appends one page and reports whether anything was added. After the first load
 * and after each extra page, every unread message is expanded, marked read, and has its
 * notification dismissed. A "MessageReceived" broadcast reloads only page 0. The receiver is
 * registered on the Application in onCreate and unregistered in onDestroy.
 */
package com.belberen.xdorders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.EndlessScrollListener

class Activity_List_Messages : CustomActivity() {

    private val listItems = ArrayList<InboxBE>()

    private lateinit var dataProvider: OfflineDataProvider

    private lateinit var adapter: Adapter_List_Messages

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_messages)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        dataProvider = OfflineDataProvider(this)

        // Loads page 0 before the adapter is built, so the list is already full when it is
        // attached.
        loadData(0)

        adapter = Adapter_List_Messages(this, listItems)

        findViewById<ExpandableListView>(R.id.listView).setAdapter(adapter)
        findViewById<ExpandableListView>(R.id.listView).setGroupIndicator(null)
        findViewById<ExpandableListView>(R.id.listView).setOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {
                var x = loadData(page)

                // Returning false tells the scroll listener that the page added nothing.
                if (x) {
                    adapter.notifyDataSetChanged()

                    // Walks the whole list, earlier pages included, so messages already marked
                    // read locally can be handled again if their status field is still not 1.
                    for (i in 0 until listItems.size) {
                        val m = listItems[i]

                        if (m.messageStatus != 1) {
                            findViewById<ExpandableListView>(R.id.listView).expandGroup(i)
                            dataProvider.markMessageAsRead(m.id)
                            // The notification id is the message id plus 100000, so message 7
                            // dismisses notification 100007.
                            Device.DismissNotification(this@Activity_List_Messages, m.id + 100000) //Notification ID
                        }
                    }
                    return true;
                } else {
                    return false
                }
            }
        })

        // Runs after setAdapter so that expandGroup(i) refers to a group the list view already
        // knows.
        for (i in 0 until listItems.size) {
            val m = listItems[i]

            if (m.messageStatus != 1) { //Unread
                findViewById<ExpandableListView>(R.id.listView).expandGroup(i)
                dataProvider.markMessageAsRead(m.id)
                Device.DismissNotification(this, m.id + 100000) //Notification ID
            }
        }

        val filter = IntentFilter()
        filter.addAction("MessageReceived")
        // Registered on the Application rather than the activity, so onDestroy must unregister it
        // on that same object.
        Application.Get(this).registerReceiver(receiver, filter)
    }

    fun refreshList() {
        listItems.clear()
        // Only page 0 is reloaded, so pages fetched by scrolling are dropped, and new unread
        // messages are not expanded or marked read here.
        listItems.addAll(dataProvider.getMessages(Application.Employee, 0, 1))
        adapter.notifyDataSetChanged()
    }

    private fun loadData(page: Int) : Boolean {
        val oldcount = listItems.size

        listItems.addAll(dataProvider.getMessages(Application.Employee, page, 1))

        // For example, with 20 items before and an empty page returned, the sizes match and this
        // returns false.
        return listItems.size != oldcount
    }

    fun finish(v: View) {
        finish()
    }

    /**
     * The property is initialized when the activity is constructed, before onCreate registers it.
     */
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Application.Get(this).unregisterReceiver(receiver)
    }

}
