/*
 * Shows the running subtotal for one table action and lets the user either send it or pass the
 * device to the customer. onCreate reads the MobileAction from the intent and must run first,
 * because action, adapter and mtc are lateinit. refresh asks for board info in the background and
 * shows a loading state, and the reply comes back through transferBoardInfo, which fills the
 * shared listItems and the price and discount labels. Opening the customer view is gated by a
 * stored PIN and, if enabled, a payment-type dialog whose result is handled in onActivityResult.
 */
package com.belberen.xdorders

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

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
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

class Activity_SubTotal : CustomActivity(), SendDataFromAsyncTaskToActivity {

    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var adapter: Adapter_List_Orders
    /**
     * Backing list shared with the adapter; it is changed in place, so each change is followed by
     * notifyDataSetChanged.
     */
    private val listItems = ArrayList<MobileOrder>()
    private lateinit var action: MobileAction
    private lateinit var prefs: SharedPreferences
    private lateinit var mtc: MobileTranslateConfigLang

    companion object {
        /**
         * Same extra key as Activity_Ask_Table, so the action is read here under that name and
         * forwarded under it to Activity_Customer_SubTotal.
         */
        var PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
            private set
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_subtotal)

        // Window.statusBarColor only exists from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.getWindow()
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.footer).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // The launching intent must carry a MobileAction under PARAMETER_ACTION, or this cast
        // fails and the activity crashes.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        dataProvider = OfflineDataProvider(this)

        mtc = Application.getMobileSettings(this).translateSettings

        // Initial title; transferBoardInfo replaces it once table location data arrives.
        findViewById<ActionBar>(R.id.customActionBar).title.text = "(${MobileConstants.parseAction(this, action.type)}) ${mtc.originalPhrase}: ${action.table}"

        adapter = Adapter_List_Orders(this, listItems, Adapter_List_Orders.Mode.activity_SubTotal)
        findViewById<ListView>(R.id.listView).adapter = adapter

        // Must come after the adapter is set, since refresh calls adapter.notifyDataSetChanged.
        this.refresh()

        findViewById<ActionBar>(R.id.customActionBar).button1.setOnClickListener { this.refresh() }

        findViewById<LinearLayout>(R.id.button2).setOnClickListener( { this.openCustomerView()})

            findViewById<LinearLayout>(R.id.button3).setOnClickListener { this.sendSubtotal() }

    }

    /**
     * A non-null newPin is saved first. If the payment-type preference is on, the flow continues
     * in onActivityResult after the dialog; otherwise the customer screen opens at once and this
     * one closes.
     */
    private fun openCustomerView(newPin: String?) {

        if (newPin != null) {
            prefs.edit().putString("pref_key_pin", newPin).apply()
        }

        if (prefs.getBoolean("pref_key_userchoosespaymenttype", false)) {
            startActivityForResult(Intent(applicationContext, Dialog_Payment_Type::class.java), Dialog_Payment_Type.REQUEST_CODE)
            return
        }

        val intent = Intent(applicationContext, Activity_Customer_SubTotal::class.java)
        intent.putExtra(PARAMETER_ACTION, action)
        startActivity(intent)
        finish()
    }

    /**
     * A non-empty stored PIN skips the prompt. Otherwise a numeric PIN is asked for; an empty
     * entry is saved as "", so the prompt appears again next time.
     */
    fun openCustomerView() {
        val pin = prefs.getString("pref_key_pin", "")
        if (pin!!.length != 0) {
            this.openCustomerView(null)
            return
        }

        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // 66 is KeyEvent.KEYCODE_ENTER; acting only on ACTION_DOWN keeps one Enter press from
        // submitting twice. Returning false leaves the key event to default handling.
        input.setOnKeyListener { v, keyCode, event ->
            val ENTER_KEY = 66
            if (keyCode == ENTER_KEY) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    this.openCustomerView(input.text.toString())
                }
            }
            false
        }

        input.layoutParams = lp

        AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_vpn_key_black_36dp)
            .setTitle(R.string.pinforcustomers)
            .setMessage(R.string.pinforcustomersdesc2)
            .setView(input)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(
                android.R.string.ok
            ) { dialog, which -> this.openCustomerView(input.text.toString()) }
            .show()
    }


    /**
     * Queues the action and marks the table used, then closes without waiting; delivery is left to
     * whatever checks Application.tryToDeliverActions.
     */
    fun sendSubtotal() {
        dataProvider.sendToQueue(action)
        dataProvider.usedBoard(action.table)
        Application.tryToDeliverActions = true
        finish()
    }

    /**
     * If Device.CheckSettings fails, nothing is requested and the screen keeps its contents. The
     * request is asynchronous, so the reset below shows the loading state before the reply reaches
     * transferBoardInfo.
     */
    fun refresh() {
        if (!Device.CheckSettings(this))
            return
        MobileBoard.TryToGetInfo(this, this, action.table, GetBoardInfoMessage.RequestType.WITH_SUBTOTAL)

        findViewById<TextView>(R.id.priceLabel).text = getString(R.string.subtotalloading, mtc.originalPhrase.toLowerCase())
        findViewById<TextView>(R.id.price).visibility = View.GONE
        findViewById<TextView>(R.id.discountLabel).visibility = View.GONE
        findViewById<TextView>(R.id.discount).visibility = View.GONE
        listItems.clear()
        adapter.notifyDataSetChanged()
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // A null board or null content leaves the loading state shown by refresh in place.
        if (boardInfo == null || boardInfo.content == null)
            return

        try {

            // Location is used only when it has exactly two entries. Each phrase adds its first
            // letter, so a firstPhrase of "Zone" appends " | Z: " plus tableLocation[0]. An empty
            // phrase makes substring throw, which the catch below absorbs.
            if (boardInfo.tableLocation != null && boardInfo.tableLocation!!.size == 2) {
                var tableName = "(${MobileConstants.parseAction(this, action.type)}) ${mtc.originalPhrase}: ${action.table}"
                if (mtc.isFirstPhraseRequired)
                    tableName += " | ${mtc.firstPhrase.substring(0,1)}: ${boardInfo.tableLocation!![0]}"
                if (mtc.isSecondPhraseRequired)
                    tableName += " | ${mtc.secondPhase.substring(0,1)}: ${boardInfo.tableLocation!![1]}"
                findViewById<ActionBar>(R.id.customActionBar).title.text = tableName

            }

            // No order lines means an empty-table message instead of a total.
            if (boardInfo.content!!.size != 0) {
                findViewById<TextView>(R.id.priceLabel).text = getString(R.string.subtotal2)
                findViewById<TextView>(R.id.price).visibility = View.VISIBLE
                findViewById<TextView>(R.id.price).text =
                    boardInfo.total.toString(2, true) + Application.getMobileSettings(this).currencyInfo.currency
            } else {
                findViewById<TextView>(R.id.priceLabel).text = getString(
                    R.string.emptytable,
                    Application.getMobileSettings(this).translateSettings.originalPhrase
                )
                findViewById<TextView>(R.id.price).visibility = View.GONE
            }

            // The discount row is shown only for a non-zero global discount, e.g. 0.0 hides both
            // views.
            if (boardInfo.globalDiscount != 0.0) {
                findViewById<TextView>(R.id.discountLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.discount).visibility = View.VISIBLE

                findViewById<TextView>(R.id.discount).text = boardInfo.globalDiscount.toString(2, true) +
                        Application.getMobileSettings(this).currencyInfo.currency

            } else {
                findViewById<TextView>(R.id.discountLabel).visibility = View.GONE
                findViewById<TextView>(R.id.discount).visibility = View.GONE
            }

            // The list is replaced rather than appended, so repeated refreshes do not duplicate
            // orders.
            listItems.clear()
            listItems.addAll(boardInfo.content!!)
            adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun transferList(list: ArrayList<Any>) {
        TODO()
    }

    /**
     * The error text takes the price label's place, replacing the loading message.
     */
    override fun transferException(exception: MobileException) {
        findViewById<TextView>(R.id.priceLabel).text = exception.toString(this)
    }

    override fun transferInt(i: Int) {}

    fun finish(v: View) {
        this.finish()
    }

    /**
     * Only a result that carries data is handled. The chosen payment id is forwarded, with 0 used
     * when the extra is absent, and super is called in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            when (requestCode) {
                Dialog_Payment_Type.REQUEST_CODE -> {
                    val intent = Intent(applicationContext, Activity_Customer_SubTotal::class.java)
                    intent.putExtra(PARAMETER_ACTION, action)
                    intent.putExtra(
                        Dialog_Payment_Type.PARAMETER_PAYMENT_ID,
                        data.getIntExtra(Dialog_Payment_Type.PARAMETER_PAYMENT_ID, 0)
                    )

                    startActivity(intent)
                    this.finish()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
