/*
 * Loads the current orders of one table from the board and lets the user pick some of them to send
 * as a queued MobileAction. onCreate reads the action from the intent and binds the adapter to
 * action.orders and listItems2. It then calls refresh, which asks MobileBoard for the board with
 * subtotal. The reply comes back through transferBoardInfo or transferException, which refill the
 * list or show a message in txt1. ClickButton2 swaps action.orders for the picked items, queues
 * the action and closes the screen.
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

import com.belberen.xdorders.entities.TryToGetInfo
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import com.belberen.xdorders.utils.MobileConstants

import java.io.Serializable

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

class Activity_Void_Orders : CustomActivity(), SendDataFromAsyncTaskToActivity {

    companion object {
        /**
         * Uses the same extra key as Activity_Ask_Table, so one name carries the MobileAction
         * between these screens.
         */
        var PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
            private set
    }

    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var adapter: Adapter_List_Orders
    private lateinit var action: MobileAction
    /**
     * Only cleared in this class; it is handed to the adapter, and whatever it holds when
     * ClickButton2 runs becomes the action's orders.
     */
    private val listItems2 = ArrayList<MobileOrder>()

    /**
     * With nothing picked it shows a toast and queues nothing, but the screen still closes either
     * way.
     */
    fun ClickButton2() {
        if (listItems2.size != 0) {
            // Replaces the loaded board list with the picked items; the activity finishes right
            // after, so the view is not refreshed.
            action.orders = listItems2
            dataProvider.sendToQueue(action)
            Application.tryToDeliverActions = true
            dataProvider.usedBoard(action.table)
        } else {
            Toast.makeText(this, R.string.notregistered, Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_void_orders)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }
        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dataProvider = OfflineDataProvider(this)
        // The cast fails with an exception if the extra is missing or is not a MobileAction.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        // This list instance is given to the adapter, so refresh and transferBoardInfo clear and
        // refill it in place rather than replacing it.
        action.orders = ArrayList()
        val terminologia = Application.getMobileSettings(this).translateSettings
        // For a table 5 this builds "(type) phrase: 5", with the type text from
        // MobileConstants.parseAction.
        findViewById<ActionBar>(R.id.customActionBar).title.text = "(" + MobileConstants.parseAction(this, action.type) + ") " + terminologia.originalPhrase + ": " + action.table

        adapter = Adapter_List_Orders(this, action.orders!!, listItems2, 4)

        findViewById<ListView>(R.id.listView).adapter = adapter

        refresh()

        findViewById<ActionBar>(R.id.customActionBar).button1.setOnClickListener {
            // Hands the same action, with whatever orders are currently loaded, on to
            // Activity_Orders.
            val intent = Intent(applicationContext, Activity_Orders::class.java)
            intent.putExtra(PARAMETER_ACTION, action as Serializable)
            startActivity(intent)
            finish()
        }
        findViewById<ActionBar>(R.id.customActionBar).button2.setOnClickListener {
            refresh()
        }
        findViewById<LinearLayout>(R.id.button2).setOnClickListener { ClickButton2() }
    }

    fun refresh() {
        // If the settings check fails nothing happens, and the old list stays on screen.
        if (Device.CheckSettings(this)) {
            MobileBoard.TryToGetInfo(this, this, action.table, GetBoardInfoMessage.RequestType.WITH_SUBTOTAL, Application.employee)
            findViewById<TextView>(R.id.txt1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt1).text = getString(R.string.contentloading, Application.getMobileSettings(this).translateSettings.originalPhrase.toLowerCase())
            // Both lists are emptied after the request is made; new rows arrive later through
            // transferBoardInfo.
            action.orders!!.clear()
            listItems2.clear()
            adapter.notifyDataSetChanged()
        }
    }

    fun finish(v: View) {
        finish()
    }

    override fun transferList(list: ArrayList<Any>) {
        throw NotImplementedError()
    }

    override fun transferInt(i: Int) {
        throw NotImplementedError()
    }

    override fun transferException(exception: MobileException) {
        // Only the message changes; rows already in the list stay.
        findViewById<TextView>(R.id.txt1).text = exception.toString(this)
        findViewById<TextView>(R.id.txt1).visibility = View.VISIBLE
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        try {
            // A null result or null content is ignored, so the loading text stays visible.
            if (boardInfo != null && boardInfo.content != null) {
                val content = boardInfo.content!!
                if (content.size != 0) {
                    findViewById<TextView>(R.id.txt1).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.txt1).text = getString(R.string.emptytable, Application.getMobileSettings(this).translateSettings.originalPhrase)
                    findViewById<TextView>(R.id.txt1).visibility = View.VISIBLE
                }
                action.orders!!.clear()
                action.orders!!.addAll(boardInfo.content!!)

                // Renumbers ids to list positions, so three orders get ids 0, 1 and 2 whatever ids
                // the board sent.
                for (i in 0 until action.orders!!.size)
                    action.orders!![i].id = i
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            // On any error while filling, txt1 shows the error text, and the lists may be left
            // partly filled.
            findViewById<TextView>(R.id.txt1).setText(R.string.contenterror)
            findViewById<TextView>(R.id.txt1).visibility = View.VISIBLE
            e.printStackTrace()
        }
    }
}
