/*
 * Shows the running subtotal of one table's orders and lets staff either hand the device to the
 * customer or queue the action for sending. onCreate reads a MobileAction from the intent, builds
 * the list adapter and calls refresh, which asks for board info asynchronously. The answer comes
 * back through the SendDataFromAsyncTaskToActivity callbacks: transferBoardInfo fills the title,
 * price, discount and order list, and transferException puts the error text in the price label.
 * The customer path may first ask for a PIN and a payment type, and then opens the customer
 * subtotal screen with the same action.
 */
package com.belberen.xdorders.presentation.ui.subtotal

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
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.SubtotalActivityBinding
import com.belberen.xdorders.domain.entities.tryToDeliverAll
import com.belberen.xdorders.domain.entities.tryToGetInfo
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.CurrencySymbolFormatter
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.domain.utils.MobileConstants.Companion.parseAction
import com.belberen.xdorders.presentation.ui.customer_subtotal.CustomerSubTotalActivityFragmentToActivity
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import com.belberen.xdorders.ui.select_payment_type.SelectPaymentTypeDialog
import java.util.Locale
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString
import pt.xd.xdmapi.views.CustomActivity

class SubtotalActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {

    private lateinit var binding: SubtotalActivityBinding
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * Set in onCreate from the intent extra and reused for the title, the queue and every
     * customer-screen intent.
     */
    private lateinit var action: MobileAction

    private lateinit var mtc: MobileTranslateConfigLang


    /**
     * Owned by this activity and shared with the adapter, so it is changed in place and followed
     * by notifyDataSetChanged instead of being replaced.
     */
    private val listItems = ArrayList<MobileOrder>()
    private lateinit var adapter: OrdersListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubtotalActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)



        binding.footer.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Must be assigned before any button can call openCustomerView, because that method reads
        // prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this)


        // The cast throws if the extra is missing or is not a MobileAction, so callers must put
        // one under PARAMETER_ACTION.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        dataProvider = OfflineDataProvider(this)

        mtc = Application.getMobileSettings(this).translateSettings


        binding.customActionBar.title.text = "(${parseAction(this, action.type)}) ${mtc.originalPhrase}: ${action.table}"

        adapter = OrdersListAdapter(this,listItems,OrdersListAdapter.Mode.SUBTOTAL_ACTIVITY)
        binding.listView.adapter = adapter
        // Starts the first board-info request; later calls come from the action bar's refresh
        // button.
        refresh()
        binding.customActionBar.button1.setOnClickListener {
            refresh()
        }
        binding.button2.setOnClickListener {
            openCustomerView()
        }
        binding.button3.setOnClickListener {
            sendSubtotal()
        }
    }
    private lateinit var prefs: SharedPreferences

    /**
     * A non-null newPin comes from the prompt and is saved, so later calls without a PIN skip the
     * prompt. When the user chooses the payment type, the customer screen opens only after
     * onActivityResult receives the dialog's result.
     */
    private fun openCustomerView(newPin: String?) {
        if (newPin!=null) {
            prefs.edit().putString("pref_key_pin", newPin).apply()
        }

        if(prefs.getBoolean("pref_key_userchoosespaymenttype",false))
        {
            startActivityForResult(Intent(this.applicationContext,
                SelectPaymentTypeDialog::class.java), SelectPaymentTypeDialog.REQUEST_CODE)
        }
        else {
            val intent = Intent(this.applicationContext,
                CustomerSubTotalActivityFragmentToActivity::class.java)
            intent.putExtra("ACTION", action)
            startActivity(intent)
            finish()
        }
    }
    /**
     * Prompts for a PIN only when none is stored; otherwise it goes on without saving anything.
     */
    private fun openCustomerView() {

        val pin = prefs.getString("pref_key_pin", "")

        if (pin!!.isNotEmpty()) {
            openCustomerView(null)
            return
        }
        //Prompt user to enter pin.
        val et = EditText(this)
        et.inputType = android.text.InputType.TYPE_CLASS_NUMBER
        val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        // Pressing Enter does the same as the OK button. Returning false lets the key event carry
        // on to the EditText.
        et.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                openCustomerView(et.text.toString())
            }
            false
        }

        et.layoutParams = lp

        android.app.AlertDialog.Builder(this)
                .setIcon(com.belberen.xdorders.R.drawable.ic_vpn_key_black_36dp)
                .setTitle(com.belberen.xdorders.R.string.pinforcustomers)
                .setMessage(com.belberen.xdorders.R.string.pinforcustomersdesc2)
                .setView(et)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(android.R.string.ok, {_,_->
                    openCustomerView(et.text.toString())
                })
                .show()

    }

    /**
     * Queues the action, marks the table's board as used and tries to deliver everything queued
     * before closing, so the subtotal request goes out through the offline queue rather than
     * directly.
     */
    private fun sendSubtotal() {
        dataProvider.sendToQueue(action)
        dataProvider.usedBoard(action.table)
        MobileAction.tryToDeliverAll(this)
        finish()
    }

    private fun refresh() {

				// If the device settings check fails, nothing is requested and the previous screen
				// contents stay as they are.
				with(this@SubtotalActivity) {
					if(!Device.checkSettings(this))
						return
				}
        // Asynchronous: the result arrives later in transferBoardInfo or transferException. The
        // lines below put the screen into its loading state in the meantime.
        MobileBoard.tryToGetInfo(this, this, action.table, GetBoardInfoMessage.RequestType.WITH_SUBTOTAL)

        binding.priceLabel.text = getString(com.belberen.xdorders.R.string.subtotalloading,mtc.originalPhrase.lowercase(Locale.getDefault()))
        binding.price.visibility = View.GONE
        binding.discountLabel.visibility  = View.GONE
        binding.discount.visibility = View.GONE
        listItems.clear()
        adapter.notifyDataSetChanged()
    }
    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // A null answer leaves the loading state on screen.
        if (boardInfo==null || boardInfo.content==null)
            return
        val c = CurrencySymbolFormatter()
        try {
            // The location is used only when it has exactly two parts. For example, with the
            // phrases Table, Room and Floor, table 12 and location [A, 3], the title gains " | R:
            // A | F: 3" when both phrases are required.
            if(boardInfo.tableLocation!=null && boardInfo.tableLocation!!.size==2)
            {
                var title = "(${parseAction(this, action.type)}) ${mtc.originalPhrase}: ${action.table}"
                if (mtc.isFirstPhraseRequired)
                    // substring(0, 1) throws on an empty phrase; the catch below then leaves the
                    // title as it was.
                    title = "$title | ${mtc.firstPhrase.substring(0, 1)}: ${boardInfo.tableLocation!![0]}"
                if (mtc.isSecondPhraseRequired)
                    title = "$title | ${mtc.secondPhase.substring(0, 1)}: ${boardInfo.tableLocation!![1]}"
                binding.customActionBar.title.text = title
            }
        }
        catch (err: Exception) {
            err.printStackTrace()
        }

        // Kept in a separate try from the title code, so a failure there does not stop the price
        // and list from updating.
        try {
            if (boardInfo.content!!.size == 0) {
                binding.priceLabel.text = getString(com.belberen.xdorders.R.string.emptytable, Application.getMobileSettings(this).translateSettings.originalPhrase)
                binding.price.visibility = View.GONE
            }
            else {
                binding.priceLabel.text = getString(com.belberen.xdorders.R.string.subtotal2)
                binding.price.visibility = View.VISIBLE
                // The total is rounded to two decimals before the currency symbol is added, for
                // example 12.5 becomes "12.50" with the symbol.
                binding.price.text = c.getValueWithCurrencySymbol(boardInfo.total.toTwoDecimalPlacesString())
            }
            // Only an exact 0.0 hides the discount; any other value, negative ones included, is
            // shown.
            if (boardInfo.globalDiscount==0.0) {
                binding.discountLabel.visibility = View.GONE
                binding.discount.visibility = View.GONE
            }
            else
            {
                binding.discountLabel.visibility = View.VISIBLE
                binding.discount.visibility = View.VISIBLE
                binding.discount.text = c.getValueWithCurrencySymbol(boardInfo.globalDiscount.toTwoDecimalPlacesString())
            }


            listItems.clear()
            // Replaces the list contents with the board's orders. A content list of a different
            // runtime type makes the cast throw, and the catch below leaves the list empty after
            // refresh.
            listItems.addAll(boardInfo.content as ArrayList<MobileOrder>)
            adapter.notifyDataSetChanged()

        }
        catch (err: Exception) {
            err.printStackTrace()
        }
    }



    override fun transferInt(id: Int) {
    }

    override fun transferException(exception: MobileException) {
        // Reuses the price label that shows "loading", so the error takes the place of the loading
        // message.
        binding.priceLabel.text = exception.toString(this)
    }



    override fun transferList(list: ArrayList<Any>){
        TODO()
    }

    /**
     * Acts only when result data is present. The chosen payment id is passed on, defaulting to 0
     * when the dialog returned none, and this screen closes so Back does not return to it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            when (requestCode) {
                SelectPaymentTypeDialog.REQUEST_CODE -> {

                    val intent = Intent(applicationContext,
                        CustomerSubTotalActivityFragmentToActivity::class.java)
                    intent.putExtra("ACTION", action)
                    intent.putExtra("PAYMENTID", data.getIntExtra("PAYMENTID", 0))
                    startActivity(intent)
                    finish()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Takes a View argument so it can serve as a click handler; it ignores the view.
     */
    fun finish(v: View) {
        finish()
    }

    companion object {
        /**
         * The same key, "ACTION", is used as a literal for the extra sent to the customer subtotal
         * screen.
         */
        const val PARAMETER_ACTION = "ACTION"
    }
}
