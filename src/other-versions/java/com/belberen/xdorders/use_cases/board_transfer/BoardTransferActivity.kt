/*
 * Shows the orders of one table, carried in a MobileAction passed through the intent, and queues
 * that action with only the orders collected in listItems2. onCreate reads the action, gives the
 * adapter the shared action.orders list and listItems2, and calls refresh to request the board's
 * content. The answer comes back through the SendDataFromAsyncTaskToActivity callbacks:
 * transferBoardInfo refills the lists, and transferException shows the error. onButton2Click puts
 * listItems2 into the action, queues it offline, marks two tables as used, and closes the screen.
 */
package com.belberen.xdorders.use_cases.board_transfer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.BoardTransferActivityBinding
import com.belberen.xdorders.entities.tryToGetInfo
import com.belberen.xdorders.use_cases.order.OrdersListAdapter
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import com.belberen.xdorders.utils.MobileConstants
import java.util.Locale
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.views.CustomActivity

class BoardTransferActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {

    companion object {
        const val PARAMETER_ACTION = "ACTION"
    }

    private lateinit var binding: BoardTransferActivityBinding

    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var action : MobileAction
    private lateinit var adapter : OrdersListAdapter

    /**
     * Second list given to the adapter, and the one that onButton2Click sends. Nothing in this
     * class adds to it: refresh and transferBoardInfo only clear it.
     */
    private val listItems2 = ArrayList<MobileOrder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = BoardTransferActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)

        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        dataProvider = OfflineDataProvider(this)
        // The cast throws if the extra is missing or is not a MobileAction. Orders are reset so
        // the adapter starts on an empty list.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        action.orders = ArrayList()

        binding.customActionBar.title.text = "(" + MobileConstants.parseAction(this, action.type) + ") " + Application.getMobileSettings(this).translateSettings.originalPhrase + ": " + action.table

        // The adapter keeps this exact list instance. That is why later code changes it with clear
        // and addAll instead of assigning a new list, which would leave the adapter showing stale
        // data.
        adapter = OrdersListAdapter(this, action.orders!!, listItems2, 6)
        binding.listView.adapter = adapter

        refresh()

        // Discards every order currently shown in the list
        binding.customActionBar.button1.setOnClickListener {
            // Does nothing when there are no orders.
            if(action.orders == null || action.orders!!.size == 0)
                return@setOnClickListener

            for (i in 0 until action.orders!!.size)
                adapter.discard(i, false)
        }
        binding.customActionBar.button2.setOnClickListener {
            refresh()
        }
        binding.button2.setOnClickListener {
            onButton2Click()
        }
    }

    /**
     * Any RESULT_OK from a launched screen closes this one too. Other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK)
            finish()
    }

    fun finish(v: View) {
        finish()
    }

    /**
     * An empty selection only shows a toast, and the screen closes in both branches.
     */
    private fun onButton2Click() {
        if(listItems2.size != 0) {
            action.orders = listItems2
            dataProvider.sendToQueue(action)
            Application.tryToDeliverActions = true

            dataProvider.usedBoard(action.table)
            // additionalInfo must hold an integer string. If it is null or not numeric, this
            // throws after the action is already queued.
            dataProvider.usedBoard(Integer.parseInt(action.additionalInfo!!))
        }
        else {
            Toast.makeText(this, R.string.notregistered, Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    private fun refresh() {
        // When the settings check fails, nothing is requested or cleared, so the old content stays
        // on screen.
        if (!Device.checkSettings(this))
            return

        MobileBoard.Companion.tryToGetInfo(this, this as SendDataFromAsyncTaskToActivity, action.table, 0, Application.employee)

        // The loading text stays visible until transferBoardInfo or transferException replaces it.
        binding.txt1.text = getString(R.string.contentloading, Application.getMobileSettings(this).translateSettings.originalPhrase.lowercase(Locale.getDefault()))
        binding.txt1.visibility = View.VISIBLE

        action.orders!!.clear()
        listItems2.clear()

        adapter.notifyDataSetChanged()
    }

    override fun transferException(exception: MobileException) {
        binding.txt1.text = exception.toString(this)
        binding.txt1.visibility = View.VISIBLE
    }

    /**
     * Integer results are ignored here.
     */
    override fun transferInt(id: Int) {

    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        try {
            // A null boardInfo or null content leaves the lists and the loading text unchanged.
            if(boardInfo?.content == null)
                return

            // For example, three orders hide the message, while zero orders show the empty-table
            // text.
            if(boardInfo.content!!.size != 0)
                binding.txt1.visibility = View.GONE

            else {
                binding.txt1.text = getString(R.string.emptytable, Application.getMobileSettings(this).translateSettings.originalPhrase)
                binding.txt1.visibility = View.VISIBLE
            }

            action.orders!!.clear()
            listItems2.clear()

            // Server ids are overwritten below, so three orders become ids 0, 1 and 2.
            action.orders!!.addAll(boardInfo.content!!)
            // Orders are identified by their position in the list
            for(i in 0 until action.orders!!.size)
                action.orders!![i].id = i

            adapter.notifyDataSetChanged()
        }
        catch (e: Exception) {
            // Any failure while filling the lists shows the generic error text. The lists may be
            // left partly filled.
            binding.txt1.setText(R.string.contenterror)
            binding.txt1.visibility = View.VISIBLE
            e.printStackTrace()
        }
    }

    override fun transferList(list: ArrayList<Any>) {
        // Calling this callback throws.
        throw NotImplementedError()
    }
}
