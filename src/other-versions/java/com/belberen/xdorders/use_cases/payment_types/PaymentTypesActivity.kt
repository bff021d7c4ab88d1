/*
 * Lets the user pick a payment type for a table action, optionally attach customer data, and queue
 * the action for delivery. onCreate reads the MobileAction from the intent and fills the list from
 * OfflineDataProvider.paymentTypes. For type 4 it also starts a background refresh that waits for
 * queued orders and then requests the table's info, passing this activity as the
 * SendDataFromAsyncTaskToActivity receiver whose transferBoardInfo and transferException update
 * the footer. Tapping a row stores selectedItemPosition for sendAccount. Customer data goes to
 * CustomerDataDialog and back through request code 4, and sending queues the action and finishes
 * with RESULT_OK.
 */
package com.belberen.xdorders.use_cases.payment_types

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.PaymentTypesActivityBinding
import com.belberen.xdorders.entities.tryToDeliverAll
import com.belberen.xdorders.entities.tryToGetInfo
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import com.belberen.xdorders.utils.MobileConstants
import java.util.Locale
import kotlin.concurrent.thread
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.views.CustomActivity

class PaymentTypesActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {

    companion object {
        const val PARAMETER_ACTION = "ACTION"
        const val PARAMETER_WAIT_FOR_ORDERS = "WAIT_FOR_ORDERS"

    }

    private lateinit var prefs: SharedPreferences
    private lateinit var action: MobileAction
    private lateinit var listItems: ArrayList<MobilePaymentType>
    private lateinit var mtc: MobileTranslateConfigLang
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var binding: PaymentTypesActivityBinding

    /**
     * -1 means no row chosen yet, and sendAccount refuses to queue until a tap replaces it with a
     * list index.
     */
    private var selectedItemPosition = -1

    /**
     * Holds the current refresh worker so a new refresh or onDestroy can interrupt it.
     */
    private var refreshThread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PaymentTypesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.footer.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        dataProvider = OfflineDataProvider(this)
        // The caller must supply a MobileAction under PARAMETER_ACTION, because this non-null cast
        // throws if the extra is missing or of another type.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        mtc = Application.getMobileSettings(this).translateSettings
        binding.customActionBar.title.text =
            "(" + MobileConstants.parseAction(this, action.type) + ") " + Application.getMobileSettings(
                this
            ).translateSettings.originalPhrase + ": " + action.table
        listItems = dataProvider.paymentTypes
        binding.listView.adapter = PaymentTypesListAdapter(this, listItems)
        // Starts as an empty, non-null object, so sendAccount queues at once unless
        // onActivityResult later replaces it with null.
        action.customerData = MobileCustomerData()
        // Only type 4 shows the subtotal footer and keeps the action bar button as a manual
        // refresh.
        if (action.type == 4) {
            refresh()
            binding.footer.visibility = View.VISIBLE
            binding.customActionBar.button1.setOnClickListener { refresh() }
        } else {
            binding.customActionBar.button1.visibility = View.GONE
        }
        // Marks both the row and its text as selected so the chosen row stays highlighted; only
        // the position is kept for sending.
        binding.listView.setOnItemClickListener { _, view, position, _ ->
            selectedItemPosition = position
            view.isSelected = true
            view.findViewById<TextView>(R.id.txt).isSelected = true
        }
        binding.button2.setOnClickListener { provideCustomerData() }
        binding.button3.setOnClickListener { sendAccount() }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            // Matches the request code used in provideCustomerData.
            if (requestCode == 4) {
                // The safe cast yields null when the extra is missing or of another type, and that
                // null sends sendAccount down its VAT-prompt path.
                action.customerData = data.getParcelableExtra<Parcelable>("CUSTOMER_DATA") as? MobileCustomerData
                // The label prefers the name, then the VAT number, else the default customer-info
                // text.
                when {
                    action.customerData?.name != null -> binding.customerLabel.text = action.customerData!!.name
                    action.customerData?.vatNumber != null -> binding.customerLabel.text = action.customerData!!.vatNumber
                    else -> binding.customerLabel.text = getString(R.string.customerinfo)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun provideCustomerData() {
        val intent = Intent(applicationContext, CustomerDataDialog::class.java)
        // Hands the current customer data to the dialog so its result can replace it.
        intent.putExtra("CUSTOMER_DATA", action.customerData)
        startActivityForResult(intent, 4)
    }

    private fun sendAccount() {
        if (selectedItemPosition != -1) {
            // The selected payment type's id travels to the queue as a string in additionalInfo.
            action.additionalInfo = listItems[selectedItemPosition].id.toString() + ""
            // All three branches below do the same thing: queue, mark the board used, raise the
            // delivery flag and finish with RESULT_OK. They differ only in whether the user must
            // confirm first.
            if (action.customerData != null) {
                dataProvider.sendToQueue(action)
                dataProvider.usedBoard(action.table)
                Application.tryToDeliverActions = true
                setResult(RESULT_OK)
                finish()
            } else {
                // The preference defaults to true. When it is on, the user must confirm sending
                // without customer data, and answering no leaves the screen open.
                if (prefs.getBoolean("pref_key_askvat", true)) {
                    val builder = AlertDialog.Builder(this)
                    builder.setIcon(R.drawable.ic_info_black_48dp)
                    builder.setTitle(R.string.vatnumber)
                    builder.setMessage(R.string.vatnotinserted)
                    builder.setPositiveButton(R.string.yes) { _, _ ->
                        dataProvider.sendToQueue(action)
                        dataProvider.usedBoard(action.table)
                        Application.tryToDeliverActions = true
                        setResult(RESULT_OK)
                        finish()
                    }
                    builder.setNegativeButton(R.string.no, null)
                    builder.show()
                } else {
                    dataProvider.sendToQueue(action)
                    dataProvider.usedBoard(action.table)
                    Application.tryToDeliverActions = true
                    setResult(RESULT_OK)
                    finish()
                }
            }
        } else {
            // Nothing is queued while no row is selected.
            Toast.makeText(this, R.string.printaccount2, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The View parameter gives this overload the signature of a click handler.
     */
    @Suppress("UNUSED_PARAMETER")
    fun finish(v: View) {
        finish()
    }

    override fun onDestroy() {
        // Stops a still-running wait loop so it no longer polls the queue or posts UI updates
        // after the screen is gone.
        refreshThread?.interrupt()
        super.onDestroy()
    }

    private fun refresh() {
        // Interrupting the previous worker keeps repeated refresh taps from running two loops at
        // once.
        refreshThread?.interrupt()
        refreshThread = thread(start = true) {
            // Wait until the queued orders are delivered before asking for the table info
            while (!Thread.currentThread().isInterrupted && intent.getBooleanExtra(PARAMETER_WAIT_FOR_ORDERS, false) && dataProvider.countOnQueue(
                    1
                ) != 0
            ) {
                // Each 100 ms pass posts a UI update that retries delivery while
                // Application.tryToDeliverActions is set. For example, with WAIT_FOR_ORDERS true
                // and three actions still counted by countOnQueue(1), it keeps polling until the
                // count reaches 0. With the flag false, it goes straight to the info request.
                runOnUiThread {
                    if (Application.tryToDeliverActions) {
                        MobileAction.tryToDeliverAll(this)
                    }
                    binding.priceLabel.text = "A aguardar o envio do(s) pedido(s)..."
                }
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    // An interrupted sleep clears the interrupt flag, so the loop check would not
                    // see it; returning here ends the worker directly.
                    return@thread
                }
            }
            if (!Thread.currentThread().isInterrupted && Device.checkSettings(this)) {
                // The request is made from the worker thread. The label then shows a loading text
                // with the lowercased phrase, and the price and discount views stay hidden until
                // the board info arrives.
                MobileBoard.tryToGetInfo(this, this, action.table, 1)
                runOnUiThread {
                    binding.priceLabel.text = getString(R.string.onlysubtotalloading, mtc.originalPhrase.toLowerCase(Locale.getDefault()))
                    binding.price.visibility = View.GONE
                    binding.discountLabel.visibility = View.GONE
                    binding.discount.visibility = View.GONE
                }
            }
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // A null boardInfo or null content returns without changing the screen.
        boardInfo?.content ?: return
        boardInfo.tableLocation?.let {
            // Only a two-element location is appended, each part after the first letter of its
            // phrase. With location ["A","3"] and phrases "Room" and "Seat" both required, " | R:
            // A | S: 3" is added.
            if (it.size == 2) {
                var actionBarText =
                    "(" + MobileConstants.parseAction(this, action.type) + ") " + mtc.originalPhrase + ": " + action.table
                if (mtc.isFirstPhraseRequired)
                    actionBarText += " | " + mtc.firstPhrase.substring(0,
                        1
                    ) + ": " + it[0]
                if (mtc.isSecondPhraseRequired)
                    actionBarText += " | " + mtc.secondPhase.substring(0,
                        1
                    ) + ": " + it[1]
                binding.customActionBar.title.text = actionBarText
            }
        }
        // Empty content means the table has no items, so the message replaces the subtotal.
        if (boardInfo.content!!.isEmpty()) {
            binding.priceLabel.text = getString(
                R.string.emptytable,
                Application.getMobileSettings(this).translateSettings.originalPhrase
            )
            binding.price.visibility = View.GONE
        } else {
            binding.priceLabel.text = getString(R.string.subtotal2)
            binding.price.visibility = View.VISIBLE
            binding.price.text =
                boardInfo.total.toString(2, true) + Application.getMobileSettings(this).currencyInfo.currency
        }
        // The discount row appears only when the global discount is non-zero.
        if (boardInfo.globalDiscount != 0.0) {
            binding.discountLabel.visibility = View.VISIBLE
            binding.discount.visibility = View.VISIBLE
            binding.discount.text =
                boardInfo.globalDiscount.toString(2, true) + Application.getMobileSettings(this).currencyInfo.currency
        } else {
            binding.discountLabel.visibility = View.GONE
            binding.discount.visibility = View.GONE
        }
    }

    /**
     * This screen does not handle lists or ints, and both callbacks throw if invoked.
     */
    override fun transferList(list: ArrayList<Any>) = throw NotImplementedError()

    override fun transferInt(id: Int) = throw NotImplementedError()

    /**
     * Errors from the info request are shown in the price label instead of the subtotal.
     */
    override fun transferException(exception: MobileException) {
        binding.priceLabel.text = exception.toString(this)
    }
}
