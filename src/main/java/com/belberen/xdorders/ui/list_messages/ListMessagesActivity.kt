/*
 * Shows the employee's messages in an expandable list, loads further pages as the user scrolls,
 * and reloads when a MessageReceived broadcast arrives. loadData fills listItems before the
 * adapter is built, and the adapter shares that list, so each later load only needs
 * notifyDataSetChanged. Every message whose status is not 1 is expanded, passed to
 * markMessageAsRead, and has its notification dismissed. The receiver is registered on the
 * application object in onCreate and removed from that same object in onDestroy.
 */
package com.belberen.xdorders.ui.list_messages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.ListMessagesActivityBinding
import com.belberen.xdorders.domain.utils.Application

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.EndlessScrollListener

class ListMessagesActivity : CustomActivity() {

    private lateinit var binding: ListMessagesActivityBinding
    private val listItems = ArrayList<InboxBE>()
    private lateinit var adapter: MessagesListAdapter
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * Each broadcast replaces the whole list with page 0, which drops any pages already loaded by
     * scrolling.
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListMessagesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= 21)
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)

        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        dataProvider = OfflineDataProvider(this)

        // The first page goes into listItems before the adapter exists, so the adapter starts out
        // with data.
        loadData(0)

        adapter = MessagesListAdapter(this, listItems)
        binding.listView.setAdapter(adapter)
        binding.listView.setGroupIndicator(null)
        binding.listView.setOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {
                // The result of loadData decides whether the list is refreshed and expanded, and
                // it is also returned to the listener.
                val result = loadData(page)
                if (result) {
                    adapter.notifyDataSetChanged()

                    //Faz o expand
                    for (i in listItems.indices) {

                        val `in` = listItems[i]

                        if (`in`.messageStatus != 1) {

                            binding.listView.expandGroup(i)

                            //Marca Mensagem como lida
                            dataProvider.markMessageAsRead(`in`.id)


                            // The notification id is the message id plus 100000, so message 42
                            // dismisses notification 100042.
                            Device.dismissNotification (this@ListMessagesActivity, `in`.id + 100000)


                        }
                    }

                    return true
                } else {
                    return false
                }
            }
        })


        // This is the same expand, mark and dismiss pass as in onLoadMore, applied here to the
        // first page.
        for (i in listItems.indices) {

            val `in` = listItems[i]

            if (`in`.messageStatus != 1) {

                binding.listView.expandGroup(i)

                //Marca Mensagem como lida
                dataProvider.markMessageAsRead(`in`.id)

                Device.dismissNotification (this, `in`.id + 100000)

            }
        }

        val filter = IntentFilter()
        filter.addAction("MessageReceived")
        Application.get(this).registerReceiver(receiver, filter)




    }

    fun refreshList() {
        listItems.clear()
        listItems.addAll(dataProvider.getMessages(Application.employee, 0, 1))
        adapter.notifyDataSetChanged()
    }

    private fun loadData(page: Int): Boolean {

        // The size before appending is compared with the size after, so an empty page leaves the
        // two equal and returns false.
        val vSizePre = listItems.size

        listItems.addAll(dataProvider.getMessages(Application.employee, page, 1))

        return listItems.size != vSizePre

    }

    @Suppress("UNUSED_PARAMETER")
    fun finish(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is unregistered from the same application object it was registered on, and
        // unregisterReceiver throws if the receiver is not registered there.
        Application.get(this).unregisterReceiver(receiver)
    }
}
