/*
 * Shows the orders and running subtotal of one table for a MobileAction received in the intent,
 * and lets the user refresh it, pass the device to a customer screen, or queue the action for
 * sending. refresh() starts an asynchronous board lookup with this activity as callback, clears
 * the list and shows a loading label. The answer arrives in transferBoardInfo, which rebuilds the
 * title, price, discount and list, or in transferException, which shows the error instead. The
 * customer path may ask for a PIN and, if a preference is set, a payment type before starting the
 * customer activity and finishing this one.
 */
package com.belberen.xdorders.use_cases.subtotal

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout

import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.SubtotalActivityBinding
import com.belberen.xdorders.entities.tryToGetInfo
import com.belberen.xdorders.use_cases.customer_subtotal.CustomerSubTotalActivityFragmentToActivity
import com.belberen.xdorders.use_cases.order.OrdersListAdapter
import com.belberen.xdorders.use_cases.select_payment_type.SelectPaymentTypeDialog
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
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.views.CustomActivity

class SubtotalActivity: CustomActivity(), SendDataFromAsyncTaskToActivity {

    companion object {
        /**
         * Intent extra key under which the MobileAction arrives here and is forwarded to the
         * customer screen.
         */
        const val PARAMETER_ACTION = "ACTION"
    }

    private lateinit var mtc: MobileTranslateConfigLang
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var action: MobileAction
    /**
     * Passed by reference to the adapter, so it is only ever mutated in place and each change is
     * followed by notifyDataSetChanged.
     */
    private val listItems = ArrayList<MobileOrder>()
    private lateinit var adapter: OrdersListAdapter
    private lateinit var binding: SubtotalActivityBinding
    private lateinit var prefs: SharedPreferences


        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SubtotalActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // statusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.footer.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // The cast throws if the extra is missing, so callers must always supply PARAMETER_ACTION.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction

        dataProvider = OfflineDataProvider(this)

        mtc = Application.getMobileSettings(this).translateSettings
        binding.customActionBar.title.text = "("+MobileConstants.parseAction(this, action.type)+") "+mtc.originalPhrase+": "+action.table

        adapter = OrdersListAdapter(this@SubtotalActivity, listItems, 1)
        binding.listView.adapter = adapter

        // The first load runs before the listeners are set, and button1 repeats the same refresh.
        refresh()
        binding.customActionBar.button1.setOnClickListener {
            refresh()
        }
        binding.button2.setOnClickListener {
            openCustomerView()
        }
        binding.button3.setOnClickListener { sendSubtotal() }
    }

    /**
     * A non-null pinv is saved as the customer PIN first. Request code 3 must match the check in
     * onActivityResult. The direct branch forwards the action without a PAYMENTID extra.
     */
    private fun openCustomerView(pinv: String?) {

        if (pinv != null)
            prefs.edit().putString("pref_key_pin", pinv).apply()

        if (prefs.getBoolean("pref_key_userchoosespaymenttype", false)) {

            startActivityForResult(Intent(applicationContext, SelectPaymentTypeDialog::class.java), 3)

        } else {

            val myIntent = Intent(applicationContext, CustomerSubTotalActivityFragmentToActivity::class.java)

            myIntent.putExtra(PARAMETER_ACTION, action)

            startActivity(myIntent)
            finish()
        }
    }
    /**
     * A stored non-empty PIN skips the dialog, and null is passed so the stored PIN is not
     * overwritten.
     */
    private fun openCustomerView() {

        val pin = prefs.getString("pref_key_pin", "")
        if (pin != null) {
            if (pin.isNotEmpty()) {
                openCustomerView(null)
                return
            }
        }

        val userinput2 = EditText(this)
        // Input type 2 is TYPE_CLASS_NUMBER, so a numeric keyboard is shown.
        userinput2.inputType = 2
        val lp2 = LinearLayout.LayoutParams(-1, -1)

        // Enter on key-down submits like the OK button; returning false leaves the event to other
        // handlers.
        userinput2.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                openCustomerView(userinput2.text.toString())
            }
            false
        }
        userinput2.layoutParams = lp2
        AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_vpn_key_black_36dp).setTitle(R.string.pinforcustomers)
            .setMessage(R.string.pinforcustomersdesc2)
            .setView(userinput2)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                openCustomerView(userinput2.text.toString())
            }.show()
    }

    /**
     * The action is queued, the table is passed to usedBoard, and the delivery flag is set before
     * this screen closes.
     */
    private fun sendSubtotal() {
        dataProvider.sendToQueue(action)
        dataProvider.usedBoard(action.table)
        Application.setTryToDeliverActions(true)
        finish()
    }

    /**
     * Nothing changes when Device.checkSettings returns false. Otherwise the old rows and price
     * are cleared at once so stale data is never shown while the lookup runs.
     */
    private fun refresh() {
        if (Device.checkSettings(this)) {
            MobileBoard.tryToGetInfo(this, this, action.table, 1)
            binding.priceLabel.text = getString(R.string.subtotalloading, mtc.originalPhrase.lowercase(Locale.getDefault()))
            binding.price.visibility = View.GONE
            binding.discountLabel.visibility = View.GONE
            binding.discount.visibility = View.GONE
            listItems.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null bi or null content is ignored, which leaves the loading label from refresh in place.
     */
    override fun transferBoardInfo(bi: BoardInfo?) {

        if (bi == null)
            return

        if (bi.content == null)
            return

        try {

            if (bi.tableLocation != null) {
                // The title is extended only when there are exactly two location entries: index 0
                // goes with the first phrase and index 1 with the second. For example, table 12
                // with location [A, 3] becomes "...: 12 | F: A | S: 3", where F and S are the
                // first letters of the two phrases.
                if (bi.tableLocation!!.size == 2) {
                    var title = "(" + MobileConstants.parseAction(this, action.type) + ") " + mtc.originalPhrase + ": " + action.table
                    if (mtc.isFirstPhraseRequired) {
                        title += " | "+mtc.firstPhrase.substring(0, 1) + ": " + bi.tableLocation!![0]
                    }
                    if (mtc.isSecondPhraseRequired) {
                        title += " | "+mtc.secondPhase.substring(0, 1) + ": " + bi.tableLocation!![1]
                    }
                    binding.customActionBar.title.text = title
                }
            }
        } catch (e: Exception) {
            // substring(0, 1) throws on an empty phrase. The separate try keeps a title failure
            // from blocking the price and list update below.
            e.printStackTrace()
        }

        try {
            // Empty content shows the empty-table message instead of a price. The discount check
            // after it runs either way.
            if (bi.content!!.size == 0) {
                binding.priceLabel.text = getString(R.string.emptytable, Application.getMobileSettings(this).translateSettings.originalPhrase)
                binding.price.visibility = View.GONE
            } else {
                binding.priceLabel.text = getString(R.string.subtotal2)
                binding.price.visibility = View.VISIBLE
                binding.price.text = bi.total.toString(2, true) + Application.getMobileSettings(this).currencyInfo.currency
            }
            // Any non-zero global discount, including a negative one, is shown; exactly 0.0 hides
            // both discount views.
            if (bi.globalDiscount != 0.0) {
                binding.discountLabel.visibility = View.VISIBLE
                binding.discount.visibility = View.VISIBLE
                binding.discount.text = bi.globalDiscount.toString(2, true) + Application.getMobileSettings(this).currencyInfo.currency
            } else {
                binding.discountLabel.visibility = View.GONE
                binding.discount.visibility = View.GONE
            }
            listItems.clear()
            listItems.addAll(bi.content!!)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Result of the payment type selection started from openCustomerView
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code is accepted as long as data is present. A missing PAYMENTID extra
        // forwards 0.
        if (data != null && requestCode == 3) {
            val myIntent = Intent(applicationContext, CustomerSubTotalActivityFragmentToActivity::class.java)
            myIntent.putExtra(PARAMETER_ACTION, action)
            myIntent.putExtra("PAYMENTID", data.getIntExtra("PAYMENTID", 0))
            startActivity(myIntent)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun transferInt(i: Int) {}
    override fun transferList(list: ArrayList<Any>) {
        TODO()
    }

    override fun transferException(me: MobileException) {
        // Replaces the loading text, so the user sees the error where the subtotal would be.
        binding.priceLabel.text = me.toString(this)
    }

    /**
     * Takes a View parameter, as an XML onClick handler needs, and simply closes the screen.
     */
    fun finish(v: View) {
        finish()
    }
}
