/*
 * Shows the orders of a MobileAction received in the intent and lets the user send them to the
 * offline queue, discard them, edit single or combo items, or go back with the edited action.
 * onCreate reads the action, binds Adapter_List_Orders to its order list and wires the buttons.
 * sendQueue hands the action to OfflineDataProvider and sets Application.tryToDeliverActions. It
 * can also open the payment screen with an empty-order clone. Combo items are edited in
 * Dialog_Menu_Combo, and onActivityResult appends the returned orders before discarding the edited
 * row. back returns the action with RESULT_OK, while sending and discarding finish with
 * RESULT_CANCELED.
 */
package com.belberen.xdorders

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.views.CustomDialog
import java.util.ArrayList
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

class Activity_List_Orders : CustomActivity() {

    companion object {
        /**
         * Reuses Activity_Ask_Table's extra key, so the MobileAction is passed under one name
         * between these screens.
         */
        var PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
            private set
        var REQUEST_CODE = 1
            private set
    }

    lateinit var prefs: SharedPreferences
    /**
     * Copied from action.type: 1 selects the "ordered" title and cancel message, any other value
     * the annulment texts.
     */
    var ActionType: Int = 0
    /**
     * Set by the first non-empty send so that later clicks or long clicks return false instead of
     * queueing the same action again.
     */
    private var disableClick: Boolean = false
    /**
     * Position of the combo row opened in Dialog_Menu_Combo, read back in onActivityResult; -1
     * until one is opened.
     */
    private var editingItem: Int = -1

    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var adapter: Adapter_List_Orders
    private lateinit var action: MobileAction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_orders)

        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        dataProvider = OfflineDataProvider(this)

        // The caller must put a MobileAction under PARAMETER_ACTION, otherwise this cast throws.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        ActionType = action.type

        adapter = Adapter_List_Orders(this, action.orders!!, Adapter_List_Orders.Mode.activity_List_Orders)
        findViewById<ListView>(R.id.listView).adapter = adapter

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val mtc = Application.getMobileSettings(this).translateSettings

        if (ActionType == 1) {
            findViewById<ActionBar>(R.id.customActionBar).title.text = "(${getString(R.string.ordered)}) ${mtc.originalPhrase}: ${action.table}"
        } else {
            findViewById<ActionBar>(R.id.customActionBar).title.text = "(${getString(R.string.annulmentoffline)}) ${mtc.originalPhrase}: ${action.table}"
        }

        // The long press, which sends and then opens payment, is only wired when this preference
        // is on; a plain click always just sends.
        if (prefs.getBoolean("pref_key_allowcloseaccount", false)) {
            findViewById<LinearLayout>(R.id.button3).setOnLongClickListener { sendQueue(true) }
        }

        findViewById<LinearLayout>(R.id.button3).setOnClickListener { sendQueue(false) }
        findViewById<LinearLayout>(R.id.button2).setOnClickListener { Discard() }
        // Registered as a plain item click even though the handler is named for long clicks.
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, view, position, id -> itemLongClickListView(parent, view, position, id) }
        findViewById<LinearLayout>(R.id.button1).setOnClickListener { back() }
        findViewById<ActionBar>(R.id.customActionBar).button1.setOnClickListener {
            startActivity(Intent(this, Activity_Board_Info::class.java)
                    .putExtra(Activity_Board_Info.BOARD_ID, action.table)
                    .putExtra(Activity_Board_Info.REQUEST_TYPE, GetBoardInfoMessage.RequestType.ONLY_CONTENT)
                    .putExtra(Activity_Board_Info.GROUP_SIMILIAR, true))
        }
    }

    fun sendQueue(openCloseAccount: Boolean): Boolean {
        if (disableClick) return false
        // With no orders nothing is queued and a toast is shown, but the screen still finishes
        // below.
        if (action.orders!!.size > 0) {
            disableClick = true
            dataProvider.sendToQueue(action)
            Application.tryToDeliverActions = true
            dataProvider.usedBoard(action.table)
        } else
            Toast.makeText(this, R.string.notregistered, Toast.LENGTH_SHORT).show()

        // Finishes with RESULT_CANCELED and no action extra, unlike back(), which returns the
        // action with RESULT_OK.
        setResult(Activity.RESULT_CANCELED, Intent(this, Activity_Orders::class.java))
        finish()

        // The payment screen starts after finish(). It receives a clone with an empty order list
        // and type 4, plus PARAMETER_WAIT_FOR_ORDERS set to true.
        if (openCloseAccount) {
            val nextActivity = Intent(this, Activity_Payment_Types::class.java)
            nextActivity.putExtra(Activity_Payment_Types.PARAMETER_WAIT_FOR_ORDERS, true)
            var newClosureAction = action.clone()
            newClosureAction.orders = ArrayList()
            newClosureAction.type = 4
            nextActivity.putExtra(Activity_Ask_Table.PARAMETER_ACTION, newClosureAction)
            startActivity(nextActivity)
        }

        return true
    }

    /**
     * Asks for confirmation: only the positive button finishes with RESULT_CANCELED, and the
     * negative one just closes the dialog.
     */
    fun Discard() {
        val alert = AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setTitle(R.string.cancel)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes) { _, _ ->
                    setResult(Activity.RESULT_CANCELED, Intent(this, Activity_Orders::class.java))
                    finish()
                }

        if (ActionType == 1)
            alert.setMessage(R.string.canceldesc)
        else
            alert.setMessage(R.string.canceldesc2)

        alert.show()
    }

    //event click on one item listview
    fun itemLongClickListView(parent: AdapterView<*>?, view: View?, position: Int, l: Long): Boolean {

        val mobileItem = adapter.listItems[position]

        if (MobileItem.isComplex(mobileItem)) {
            editingItem = position
            var joinOrders: ArrayList<MobileOrder> = ArrayList()

            // Gathers the combo head and every later row whose parentPosition equals its position.
            // For example, a head at 2 with children at 3 and 4 sends three clones.
            for (x in position until adapter.listItems.size)
                if (adapter.listItems[x].parentPosition == position || x == position)
                    joinOrders.add(adapter.listItems[x].clone())

            startActivityForResult(Intent(this, Dialog_Menu_Combo::class.java)
                    .putExtra(Dialog_Menu_Combo.PARAMETER_MENU_CONTENT, joinOrders),
                    2)
        } else
            CustomDialog.get(this, dataProvider.getItem(action.orders!![position].itemId), ActionType, position, adapter, 1).show()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only handles a result with Dialog_Menu_Combo.REQUEST_CODE, RESULT_OK and non-null data.
        if (requestCode == Dialog_Menu_Combo.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            val recvOr = data.getSerializableExtra(Dialog_Menu_Combo.PARAMETER_JOIN_ORDERS) as ArrayList<MobileOrder>

            val size = action.orders!!.size
            // Child positions are shifted by the current list size because the returned orders are
            // appended. With 5 orders, a child with parentPosition 0 gets 5, the index of the
            // appended head; -1 entries stay unchanged.
            for (or: MobileOrder in recvOr)
                if (or.parentPosition != -1)
                    or.parentPosition += size
            action.orders!!.addAll(recvOr)
            // The edited original is removed only after its replacement has been appended.
            adapter.discard(editingItem, false)
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Hands the possibly edited action back to the caller under PARAMETER_ACTION.
     */
    fun back() {
        setResult(Activity.RESULT_OK, Intent(this, Activity_Orders::class.java).putExtra(PARAMETER_ACTION, action))
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Overload that takes a View and closes the screen without setting a result.
     */
    fun finish(v: View) {
        finish()
    }
}
