/*
 * Lets the user pick a payment type for a table action and attach optional customer data, then
 * queues the action for delivery and closes with RESULT_OK. When the action type is 4, it also
 * fetches the table's subtotal on a background thread. That thread first waits while queued orders
 * remain, if the caller asked it to. The board reply comes back through the
 * SendDataFromAsyncTaskToActivity callbacks, which update the title, subtotal and discount views.
 * The list items, the selected position and the action object are shared state across the click
 * handlers, the dialog result and the submit path.
 */
package com.belberen.xdorders

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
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
import android.widget.TextView
import android.widget.Toast
import com.belberen.xdorders.entities.TryToDeliverAll
import com.belberen.xdorders.entities.TryToGetInfo
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import com.belberen.xdorders.utils.MobileConstants
import kotlin.concurrent.thread
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.AutoResizeTextView
import pt.xd.xdmapi.views.CustomActivity

class Activity_Payment_Types : CustomActivity(), SendDataFromAsyncTaskToActivity {
    /**
     * Loaded once in onCreate and handed to the adapter, so a ListView position indexes straight
     * into this list.
     */
    private lateinit var listItems: ArrayList<MobilePaymentType>
    /**
     * -1 means no row has been tapped yet; sendAccount refuses to submit while it stays -1.
     */
    private var selectedItemPosition = -1
    private lateinit var action: MobileAction
    private lateinit var mtc: MobileTranslateConfigLang
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var prefs: SharedPreferences


    companion object {
        /**
         * Reuses Activity_Ask_Table's key, so the same extra name carries the MobileAction into
         * this screen.
         */
        val PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
        /**
         * Optional boolean extra; when true, refresh polls the delivery queue before asking for
         * board info.
         */
        val PARAMETER_WAIT_FOR_ORDERS = "WAIT_FOR_ORDERS"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_types)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        this.findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        this.findViewById<LinearLayout>(R.id.footer).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        this.findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        dataProvider = OfflineDataProvider(this)
        // The cast throws if the extra is missing or is not a MobileAction, so callers must always
        // supply it.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        mtc = Application.getMobileSettings(this).translateSettings

        this.findViewById<ActionBar>(R.id.customActionBar).title.text = "(" + MobileConstants.parseAction(this, action.type) + ") " + Application.getMobileSettings(this).translateSettings.originalPhrase + ": " + action.table


        listItems = dataProvider.getPaymentTypes()
        this.findViewById<ListView>(R.id.listView).adapter = Adapter_List_PaymentTypes(this, listItems)
        // Starts with an empty, non-null customer record, so submitting without opening the
        // customer dialog takes the direct queue path in sendAccount.
        action.customerData = MobileCustomerData()

        // Only action type 4 shows the footer and the refresh button and loads the subtotal; other
        // types hide the refresh button.
        if (action.type == 4) {
            refresh()
            val t = findViewById<LinearLayout>(R.id.footer)
            t.visibility = View.VISIBLE
            findViewById<ActionBar>(R.id.customActionBar).button1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    refresh()
                }
            })
        } else {
            findViewById<ActionBar>(R.id.customActionBar).button1.visibility = View.GONE
        }

        this.findViewById<ListView>(R.id.listView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
                // Only the index is stored; marking the row and its text as selected gives visual
                // feedback.
                selectedItemPosition = i
                view.isSelected = true
                view.findViewById<View>(R.id.txt).isSelected = true
            }
        })

        this.findViewById<LinearLayout>(R.id.button2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                provideCustomerData()
            }
        })

        this.findViewById<LinearLayout>(R.id.button3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendAccount()
            }
        })
    }

    /**
     * Results without an Intent are ignored, which leaves the earlier customer data and label
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, returnedIntent: Intent?) {
        if (returnedIntent != null) {
            if (requestCode == Dialog_Customer_Data.REQUEST_CODE) {
                action.customerData = returnedIntent.getSerializableExtra(Dialog_Customer_Data.PARAMETER_CUSTOMER_DATA) as MobileCustomerData
                // The label prefers the customer name, falls back to the VAT number, and otherwise
                // shows the generic customer-info string.
                if (action.customerData != null && action.customerData!!.name != null)
                    findViewById<AutoResizeTextView>(R.id.customerLabel).text = action.customerData!!.name
                else {
                    val labelCustomerName = findViewById<AutoResizeTextView>(R.id.customerLabel)
                    if (action.customerData != null && action.customerData!!.vatNumber != null)
                        labelCustomerName.text = action.customerData!!.vatNumber
                    else
                        labelCustomerName.text = getString(R.string.customerinfo)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, returnedIntent)
    }

    internal fun provideCustomerData() {
        // Passes the current customer data to the dialog; the dialog's answer is handled in
        // onActivityResult under the same request code.
        val i = Intent(applicationContext, Dialog_Customer_Data::class.java)
        i.putExtra(Dialog_Customer_Data.PARAMETER_CUSTOMER_DATA, action.customerData)
        startActivityForResult(i, Dialog_Customer_Data.REQUEST_CODE)
    }

    internal fun sendAccount() {
        if (selectedItemPosition != -1) {
            // The chosen payment type's id is stored as text in additionalInfo, which travels with
            // the queued action.
            action.additionalInfo = listItems[selectedItemPosition].id.toString() + ""

            if (action.customerData != null) {
                // Queues the action and marks the table as used. It then raises the global
                // delivery flag, so that pending actions are sent by whatever checks it.
                dataProvider.sendToQueue(action)
                dataProvider.usedBoard(action.table)
                Application.tryToDeliverActions = true
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // The preference defaults to true, so a confirmation dialog appears unless it is
                // switched off. Answering "no" closes only the dialog and leaves the action
                // unqueued.
                if (prefs.getBoolean("pref_key_askvat", true)) {
                    AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_info_black_48dp)
                            .setTitle(R.string.vatnumber)
                            .setMessage(R.string.vatnotinserted)
                            .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dataProvider.sendToQueue(action)
                                    dataProvider.usedBoard(action.table)
                                    Application.tryToDeliverActions = true
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }).setNegativeButton(R.string.no, null).show()
                } else {
                    dataProvider.sendToQueue(action)
                    dataProvider.usedBoard(action.table)
                    Application.tryToDeliverActions = true
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else {
            // Tapping submit with no row selected only shows a hint and stays on the screen.
            Toast.makeText(this@Activity_Payment_Types, R.string.printaccount2, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the screen without queuing the action or setting a result.
     */
    fun finish(v: View) {
        finish()
    }

    /**
     * Runs on a new thread so the polling loop and sleep don't block the UI. Every view change
     * goes through runOnUiThread.
     */
    fun refresh() {
        thread(start = true) {
            // Wait until the queued orders have been delivered before asking for the board info
            while (intent.getBooleanExtra(PARAMETER_WAIT_FOR_ORDERS, false) && dataProvider.countOnQueue(1) != 0) {
                runOnUiThread {
                    if (Application.tryToDeliverActions)
                        MobileAction.TryToDeliverAll(this@Activity_Payment_Types)
                    findViewById<TextView>(R.id.priceLabel).text = "A aguardar o envio do(s) pedido(s)..."
                }

                Thread.sleep(100)
            }

            // Board info is requested only when the device settings check passes; otherwise the
            // labels keep their previous text.
            if (Device.CheckSettings(this@Activity_Payment_Types)) {
                // This activity is passed as the receiver, so the reply arrives in
                // transferBoardInfo or transferException. Meanwhile the UI shows a loading message
                // and hides the price and discount views.
                MobileBoard.TryToGetInfo(this@Activity_Payment_Types, this@Activity_Payment_Types, action.table, GetBoardInfoMessage.RequestType.WITH_SUBTOTAL)
                runOnUiThread {
                    // originalPhrase is force-unwrapped, so a null translation here throws on the
                    // UI thread.
                    this@Activity_Payment_Types.findViewById<TextView>(R.id.priceLabel).text = getString(R.string.onlysubtotalloading, mtc.originalPhrase!!.toLowerCase())
                    this@Activity_Payment_Types.findViewById<TextView>(R.id.price).visibility = View.GONE
                    this@Activity_Payment_Types.findViewById<TextView>(R.id.discountLabel).visibility = View.GONE
                    this@Activity_Payment_Types.findViewById<TextView>(R.id.discount).visibility = View.GONE
                }
            }
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        if (boardInfo != null && boardInfo.content != null) {
            if (boardInfo.tableLocation != null) {
                // The title is rebuilt only when the location has exactly two parts. Each required
                // phrase adds its first letter and the matching part. For example, firstPhrase
                // "Room" with location ["2", "5"] appends " | R: 2".
                if (boardInfo.tableLocation!!.size == 2) {
                    var s = "(" + MobileConstants.parseAction(this, action.type) + ") " + mtc.originalPhrase + ": " + action.table
                    if (mtc.isFirstPhraseRequired == true)
                        s = s + " | " + mtc.firstPhrase!!.substring(0, 1) + ": " + boardInfo.tableLocation!!.get(0)
                    if (mtc.isSecondPhraseRequired == true)
                        s = s + " | " + mtc.secondPhase!!.substring(0, 1) + ": " + boardInfo.tableLocation!!.get(1)

                    findViewById<ActionBar>(R.id.customActionBar).title.text = s
                }
            }

            // An empty content list means nothing is on the table. The label then shows the
            // empty-table text with the translated table word, and the price is hidden.
            if (boardInfo.content!!.size != 0) {
                findViewById<TextView>(R.id.priceLabel).text = getString(R.string.subtotal2)
                findViewById<TextView>(R.id.price).visibility = View.VISIBLE
                // The total is formatted through the library's toString(2, true) and then suffixed
                // with the configured currency. currencyInfo is force-unwrapped.
                findViewById<TextView>(R.id.price).text = boardInfo.total.toString(2, true) + Application.getMobileSettings(this).currencyInfo!!.currency
            } else {
                findViewById<TextView>(R.id.priceLabel).text = getString(R.string.emptytable, Application.getMobileSettings(this).translateSettings.originalPhrase)
                findViewById<TextView>(R.id.price).visibility = View.GONE
            }

            // The discount row appears only when the global discount is not exactly 0.0; any other
            // value, including a negative one, is shown.
            if (boardInfo.globalDiscount != 0.0) {
                findViewById<TextView>(R.id.discountLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.discount).visibility = View.VISIBLE
                findViewById<TextView>(R.id.discount).text = boardInfo.globalDiscount.toString(2, true) + Application.getMobileSettings(this).currencyInfo!!.currency
            } else {
                findViewById<TextView>(R.id.discountLabel).visibility = View.GONE
                findViewById<TextView>(R.id.discount).visibility = View.GONE
            }
        }
    }

    override fun transferList(list: java.util.ArrayList<Any>) {
        throw NotImplementedError()
    }

    override fun transferException(exception: MobileException) {
        // Any error from the board request replaces the price label with the exception's localized
        // text. The price and discount views stay as they were.
        findViewById<TextView>(R.id.priceLabel).text = exception.toString(this)
    }

    override fun transferInt(value: Int) {
        throw NotImplementedError()
    }
}
