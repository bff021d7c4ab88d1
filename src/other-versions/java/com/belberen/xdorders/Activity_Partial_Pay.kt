/*
 * Shows the orders currently on a table, lets part of them be gathered into a second list, and
 * sends only that part on to the payment-type screen. refresh asks for the table's content with
 * this activity as the receiver; transferBoardInfo fills listItems, and transferInt re-totals
 * listItems2. The action from the intent is shared by every step and is reused across payments.
 * After a payment returns OK, a background thread polls the offline queue until it is empty, then
 * reloads on the UI thread.
 */
package com.belberen.xdorders

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import java.util.UUID

import com.belberen.xdorders.entities.TryToDeliverAll
import com.belberen.xdorders.entities.TryToGetInfo
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import com.belberen.xdorders.utils.MobileConstants

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

class Activity_Partial_Pay : CustomActivity(), SendDataFromAsyncTaskToActivity {
    companion object {
        fun getPARAMETER_ACTION(): String { return PARAMETER_ACTION }
        /**
         * Private copy of the extra key used by Activity_Ask_Table, so both screens read and write
         * the action under the same key; getPARAMETER_ACTION exposes it.
         */
        private var PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
    }

    /**
     * Every order on the table, as last loaded.
     */
    private val listItems = ArrayList<MobileOrder>()
    /**
     * The orders picked for this partial payment; ClickButton2 sends them and transferInt sums
     * them.
     */
    private val listItems2 = ArrayList<MobileOrder>()
    lateinit var adapter: Adapter_List_Orders
    lateinit var dataProvider: OfflineDataProvider

    lateinit var action: MobileAction


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_partial_pay)

        // statusBarColor only exists from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        dataProvider = OfflineDataProvider(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The starting intent must carry a MobileAction under PARAMETER_ACTION; a missing or
        // differently typed extra makes this cast throw.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        findViewById<ActionBar>(R.id.customActionBar).title.text = "(${MobileConstants.parseAction(this, action.type)}) ${Application.getMobileSettings(this).translateSettings.originalPhrase}: ${action.table}"
        // Both lists are passed by reference, so clearing or refilling them here only shows after
        // notifyDataSetChanged.
        adapter = Adapter_List_Orders(this, listItems, listItems2, this, Adapter_List_Orders.Mode.activity_Partial_Pay)
        val view = findViewById<ListView>(R.id.listView)
        view.adapter = adapter
        refresh()

        findViewById<ActionBar>(R.id.customActionBar).button1.setOnClickListener {
            refresh()
        }

        findViewById<LinearLayout>(R.id.button2).setOnClickListener {
            ClickButton2()
        }
    }

    /**
     * Only RESULT_OK is handled and requestCode is not checked; any other result leaves the screen
     * as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_OK -> {
                // wait until the queued action has been sent
                if(Application.getTryToDeliverActions())
                    MobileAction.TryToDeliverAll(this@Activity_Partial_Pay)
                findViewById<TextView>(R.id.txt1).text = "A aguardar o envio do pedido..."
                Thread {
                    // Polls every 100 ms off the UI thread; refresh touches views, so it is posted
                    // back with runOnUiThread.
                    while (dataProvider.countOnQueue(1) != 0){
                        Thread.sleep(100)
                    }
                    runOnUiThread { refresh() }
                }.start()
                // Runs at once, before the queue drains, so the next ClickButton2 sends the same
                // action with a new guid.
                action.guid = UUID.randomUUID().toString()
            }
        }
    }

    /**
     * Takes a View so it fits the click-handler signature; the argument is ignored.
     */
    fun finish(v: View){
        finish()
    }


    /**
     * Refuses to open the payment screen with nothing picked, showing a toast instead.
     */
    fun ClickButton2() {
        if (listItems2.size != 0) {
            action.orders = listItems2
            startActivityForResult(Intent(applicationContext, Activity_Payment_Types::class.java).putExtra(PARAMETER_ACTION, action), 100)
        } else {
            Toast.makeText(this, R.string.notregistered, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing when Device.CheckSettings fails; otherwise both lists are emptied at once so
     * stale rows disappear while the new content is awaited.
     */
    fun refresh(){
        if (Device.CheckSettings(this)) {
            MobileBoard.TryToGetInfo(
                this@Activity_Partial_Pay, this@Activity_Partial_Pay, action.table,
                GetBoardInfoMessage.RequestType.ONLY_CONTENT,
                Application.getEmployee())
            findViewById<TextView>(R.id.txt1).text = getString(
                R.string.contentloading,
                Application.getMobileSettings(this@Activity_Partial_Pay).translateSettings.originalPhrase.toLowerCase())
            listItems.clear()
            listItems2.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null boardInfo or null content is ignored, leaving the loading text in place.
     */
    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        if(boardInfo != null){
            if(boardInfo.content != null) {
                try {
                    if(boardInfo.content!!.size != 0) findViewById<TextView>(R.id.txt1).text = getString(R.string.estimatedprice2) else
                        findViewById<TextView>(R.id.txt1).apply{
                            text = getString(R.string.emptytable,
                                Application.getMobileSettings(this@Activity_Partial_Pay).translateSettings.originalPhrase)
                            visibility = View.VISIBLE
                        }

                    listItems.clear()
                    listItems.addAll(boardInfo.content!!)
                    listItems2.clear()

                    // Ids are reset to list positions, e.g. three orders get ids 0, 1 and 2,
                    // replacing whatever ids the server sent.
                    for (i in 0 until listItems.size) listItems[i].id = i

                    // The selection was just cleared, so the partial total is hidden until
                    // transferInt runs again.
                    findViewById<TextView>(R.id.txt2).visibility = View.GONE
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.txt1).apply {
                        text = getString(R.string.contenterror)
                        visibility = View.VISIBLE
                    }
                    e.printStackTrace()
                }
            }
        }
    }

    override fun transferList(list: ArrayList<Any>) {
        TODO()
    }

    /**
     * The message is built from the exception with this activity as context.
     */
    override fun transferException(exception: MobileException) {
        findViewById<TextView>(R.id.txt1).text = exception.toString(this)
    }

    /**
     * The argument is unused; the total is rebuilt from listItems2 on every call, and nothing
     * happens while the table list is empty.
     */
    override fun transferInt(i: Int) {
        if(listItems.size != 0) {
            var price = 0.0
            listItems2.forEach{ order ->
                // orders with item id 9017 are deducted from the total
                if(order.itemId != null && order.itemId == "9017")
                    // Example: a line with quantity 2 and price 3.5 adds 7.0, and a 9017 line with
                    // quantity 1 and price 2.0 then brings the total to 5.0.
                    price -= (order.quantity * order.price)
                else
                    price += (order.quantity * order.price)
            }
            findViewById<TextView>(R.id.txt1).text = getString(R.string.estimatedprice2)
            // A total of exactly zero hides the price line rather than showing a zero amount.
            if (price != 0.0) {
                findViewById<TextView>(R.id.txt2).apply {
                    text = price.toString(2, true) + Application.getMobileSettings(this@Activity_Partial_Pay).currencyInfo.currency
                    visibility = View.VISIBLE
                }
            } else findViewById<TextView>(R.id.txt2).visibility = View.GONE
        }
    }



}
