/*
 * Lets the user pick orders from one table's current content and queue a transfer action for them.
 * onCreate reads a MobileAction from the intent and binds the adapter to two lists: action.orders,
 * which holds the table's content, and listItems2, whose contents become the orders sent. refresh
 * asks for the board's content asynchronously, and the reply arrives through the transferBoardInfo
 * or transferException callbacks. The confirm button swaps the selection into the action, queues
 * it through OfflineDataProvider and closes the screen.
 */
package com.belberen.xdorders.presentation.ui.board_transfer

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.BoardTransferActivityBinding
import com.belberen.xdorders.domain.entities.tryToGetInfo
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter

import java.util.Locale

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.CustomActivity

class BoardTransferActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {
    private lateinit var binding: BoardTransferActivityBinding
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var adapter: OrdersListAdapter
    private lateinit var action: MobileAction
    private val listItems2 = ArrayList<MobileOrder>()

    companion object {
        const val PARAMETER_ACTION = "ACTION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BoardTransferActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.statusBarColor =
                Color.parseColor(Application[this].backgroundColor1)
        }

        binding.buttons.setBackgroundColor(Color.parseColor(Application[this].backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application[this].backgroundColor3))

        dataProvider = OfflineDataProvider(this)
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        // The adapter gets this same list instance, so later refreshes clear and refill it in
        // place instead of replacing it; a new list would leave the adapter showing a stale one.
        action.orders = ArrayList()
        binding.customActionBar.title.text =
            "(${MobileConstants.parseAction(this, action.type)}) ${Application.getMobileSettings(this).translateSettings.originalPhrase}: ${action.table}"

        adapter = OrdersListAdapter(this, action.orders!!, listItems2, OrdersListAdapter.Mode.TRANSFER_ACTIVITY)
        binding.listView.adapter = adapter
        refresh()

        // Calls adapter.discard on every index of the loaded content, passing false each time.
        binding.customActionBar.button1.setOnClickListener {
            if (action.orders != null && action.orders!!.size != 0) {
                for (x in action.orders!!.indices) {
                    adapter.discard(x, false)
                }
            }
        }

        binding.customActionBar.button2.setOnClickListener { refresh() }
        binding.button2.setOnClickListener { onButton2Click() }
    }


    /**
     * Any RESULT_OK closes this screen too; requestCode and other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            finish()
        }
    }

    /**
     * The screen finishes in both branches, so an empty selection shows a toast and closes without
     * queueing anything.
     */
    private fun onButton2Click() {
        if (listItems2.size != 0) {
            action.orders = listItems2
            dataProvider.sendToQueue(action)
            Application.tryToDeliverActions = true

            dataProvider.usedBoard(action.table)
            // additionalInfo must be non-null and parse as a Long, otherwise this throws after the
            // action has already been queued.
            dataProvider.usedBoard(action.additionalInfo!!.toLong())
        } else {
            Toast.makeText(this, R.string.notregistered, Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    private fun refresh() {
        // When checkSettings fails, no request is sent and the lists keep their current contents.
        if (!Device.checkSettings(this)) return
        (MobileBoard).tryToGetInfo(this, this, action.table, GetBoardInfoMessage.RequestType.ONLY_CONTENT, Application.employee)
        binding.txt1.text =
            getString(R.string.contentloading, Application.getMobileSettings(this).translateSettings.originalPhrase.lowercase(Locale.getDefault()))
        binding.txt1.visibility = View.VISIBLE
        // Both lists are emptied before the reply arrives, so old content is not shown under the
        // loading message.
        action.orders!!.clear()
        listItems2.clear()
        adapter.notifyDataSetChanged()
    }

    override fun transferInt(id: Int) {}

    override fun transferList(list: ArrayList<Any>) {
        throw NotImplementedError()
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        try {
            // A null info or null content returns early and leaves the loading text visible.
            if (boardInfo?.content == null) {
                return
            }
            if (boardInfo.content!!.size != 0) {
                binding.txt1.visibility = View.GONE
            } else {
                binding.txt1.text =
                    getString(R.string.emptytable, Application.getMobileSettings(this).translateSettings.originalPhrase)
                binding.txt1.visibility = View.VISIBLE
            }
            action.orders!!.clear()
            listItems2.clear()
            action.orders!!.addAll(boardInfo.content!!)
            // Ids are overwritten with list positions, so three orders get ids 0, 1 and 2 whatever
            // ids they carried.
            for (x in action.orders!!.indices) {
                action.orders!![x].id = x
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            binding.txt1.setText(R.string.contenterror)
            binding.txt1.visibility = View.VISIBLE
            e.printStackTrace()
        }
    }

    override fun transferException(exception: MobileException) {
        binding.txt1.text = exception.toString(this)
        binding.txt1.visibility = View.VISIBLE
    }

    /**
     * Takes a View so it can be used as a click handler; v is ignored.
     */
    fun finish(v: View) {
        finish()
    }
}
