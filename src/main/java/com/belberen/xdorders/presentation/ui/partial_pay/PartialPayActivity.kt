/*
 * Shows the orders of one table and lets the user build a selection to pay, estimates that
 * selection's total and hands it to the payment-types screen. onCreate clones the incoming action,
 * builds the adapter over two shared lists and calls refresh. refresh starts an async board-info
 * request whose result comes back through transferBoardInfo, which fills listItems. transferInt
 * recomputes the total from listItems2. onButton2Click sends listItems2 for payment, and an OK
 * result waits for the send queue to drain before refreshing again.
 */
package com.belberen.xdorders.presentation.ui.partial_pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.PartialPayActivityBinding
import com.belberen.xdorders.domain.entities.tryToDeliverAll
import com.belberen.xdorders.domain.entities.tryToGetInfo
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.CurrencySymbolFormatter
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import com.belberen.xdorders.presentation.ui.payment_types.PaymentTypesActivity
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.UUID
import pt.xd.xdmapi.R
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString
import pt.xd.xdmapi.views.CustomActivity

class PartialPayActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {

    lateinit var adapter: OrdersListAdapter
    private lateinit var binding: PartialPayActivityBinding
    private lateinit var boardInfo: BoardInfo
    /**
     * listItems holds the table content and listItems2 holds the orders that are summed and sent
     * for payment. The adapter gets both lists by reference, so they are only ever changed in
     * place and then followed by notifyDataSetChanged.
     */
    private val listItems = ArrayList<MobileOrder>()
    private val listItems2 = ArrayList<MobileOrder>()
    lateinit var action: MobileAction
    lateinit var dataProvider: OfflineDataProvider

    /**
     * Any broadcast with the action registered in onCreate reloads the table.
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { refresh() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PartialPayActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intentFilter = IntentFilter()
        intentFilter.addAction("MwPaymentMessageReceived")
        // The receiver is registered on the Application context, so onDestroy must unregister this
        // same object or it outlives the activity.
        Application.get(this).registerReceiver(receiver, intentFilter)

        //Status bar a cores
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        //Cores
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        dataProvider = OfflineDataProvider(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // The caller must put a MobileAction under PARAMETER_ACTION, or this cast throws. Later
        // writes to guid, orders and total go to the clone.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        action = action.clone()
        binding.customActionBar.title.text = "(" + MobileConstants.parseAction(this, action.type).toString() + ") " + Application.getMobileSettings(this).translateSettings.originalPhrase + ": " + action.table

        adapter = OrdersListAdapter(this, listItems, listItems2, this, OrdersListAdapter.Mode.PARTIAL_PAY_ACTIVITY)
        binding.listView.adapter = adapter

        // The first load has to come after the adapter is assigned, because refresh calls
        // adapter.notifyDataSetChanged on the lateinit field.
        refresh()

        binding.customActionBar.button1.setOnClickListener {
            refresh()
        }

        binding.button2.setOnClickListener {
            onButton2Click()
        }
    }

    override fun onDestroy() {
        Application.get(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked, so any OK result gives the action a fresh guid for its
        // next send.
        if (resultCode == RESULT_OK) {
            action.guid = UUID.randomUUID().toString()
            Thread {
                /**
                 * Enquanto houver pedidos em fila de espera, esperar para enviar o pedido de pagamento
                 */
                while (!isDestroyed && dataProvider.countOnQueue(1.toShort()) != 0) {
                    runOnUiThread {
                        if (Application.tryToDeliverActions) MobileAction.tryToDeliverAll(this@PartialPayActivity)
                        binding.txt1.text = getString(R.string.waiting_order_sending)
                    }
                    Thread.sleep(100)
                }

                // Reloads only if the activity still exists, so views are not touched after
                // destruction.
                if (!isDestroyed) runOnUiThread { refresh() }
            }.start()
        }
    }

    fun finish(v: View) {
        finish()
    }

    private fun onButton2Click() {
        // An empty selection shows a toast instead of opening the payment screen.
        if (0 != listItems2.size) {
            action.orders = listItems2
            val intent =
                Intent(applicationContext, PaymentTypesActivity::class.java).putExtra(
                    PARAMETER_ACTION,
                    action as Serializable
                )
            // The result comes back through onActivityResult.
            startActivityForResult(intent, 100)
        } else {
            Toast.makeText(this, com.belberen.xdorders.R.string.notregistered, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing unless Device.checkSettings passes. The lists are cleared at once so stale rows
     * vanish while the request runs.
     */
    private fun refresh() {
        if (Device.checkSettings(this)) {
            MobileBoard.tryToGetInfo(this, this, action.table, GetBoardInfoMessage.RequestType.ONLY_CONTENT, Application.employee)
            binding.txt1.text = getString(
                com.belberen.xdorders.R.string.contentloading,
                Application.getMobileSettings(this).translateSettings.originalPhrase.lowercase(
                    Locale.getDefault()
                )
            )
            listItems.clear()
            listItems2.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // A null board or null content leaves the lists as refresh left them, which is empty.
        if (null == boardInfo || null == boardInfo.content) return
        this.boardInfo = boardInfo
        try {
            if (0 != boardInfo.content!!.size) {
                binding.txt1.text = getString(com.belberen.xdorders.R.string.estimatedprice2)
            } else {
                binding.txt1.text = getString(
                    com.belberen.xdorders.R.string.emptytable,
                    Application.getMobileSettings(this).translateSettings.originalPhrase
                )
                binding.txt1.visibility = View.VISIBLE
            }
            listItems.clear()
            listItems.addAll(boardInfo.content!!)
            // Every load discards the previous selection and hides the total shown in txt2.
            listItems2.clear()

            //order new ids
            for (i in listItems.indices) listItems[i].id = i
            binding.txt2.visibility = View.GONE
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            binding.txt1.setText(com.belberen.xdorders.R.string.contenterror)
            binding.txt1.visibility = View.VISIBLE
            e.printStackTrace()
        }
    }

    override fun transferList(list: java.util.ArrayList<Any>) {
        throw NotImplementedError()
    }

    /**
     * The id argument is ignored, and the total is rebuilt from listItems2 on every call.
     */
    override fun transferInt(id: Int) {
        if (listItems.isEmpty()) return
        var totalPago = 0.0
        var total = 0.0
        for (mobileOrder in listItems2) {
            totalPago = mobileOrder.quantity * mobileOrder.price
            // Lines with itemId "9017" are subtracted at quantity × price. Lines of itemType 22
            // are added at quantity × price, with no discount and no service tax.
            if (null != mobileOrder.itemId && mobileOrder.itemId!! == "9017") total -= totalPago else {
                if (mobileOrder.itemType != 22) {
                    // For other lines, the line discount applies first and the header discount
                    // second. Unless the line is tax-free, service tax on the discounted amount is
                    // also added and stored on the order. Example: 2 × 10 with a 10% line
                    // discount, no header discount and 10% tax gives 18, plus 1.8 tax, so 19.8.
                    totalPago *= 1 - mobileOrder.lineDiscount / 100
                    totalPago *= 1 - boardInfo.headerDiscountRatio / 100
                    total += totalPago
                    if (mobileOrder.isServiceTaxFree) continue
                    totalPago = totalPago * (boardInfo.serviceTaxRatio / 100)
                    mobileOrder.serviceTaxValue = totalPago
                }
                total += totalPago
            }

        }
        // A negative sum, for example from subtracted lines, is clamped to zero.
        if (total < 0) total = 0.0
        // The rounded value travels with the action to the payment screen, while txt2 formats the
        // unrounded total.
        action.total = BigDecimal(total).setScale(2, RoundingMode.HALF_UP).toDouble()
        binding.txt1.text = getString(com.belberen.xdorders.R.string.estimatedprice2)
        if (listItems2.isNotEmpty()) {
            binding.txt2.text =
                CurrencySymbolFormatter().getValueWithCurrencySymbol(total.toTwoDecimalPlacesString())
            binding.txt2.visibility = View.VISIBLE
        } else binding.txt2.visibility = View.GONE
    }

    override fun transferException(exception: MobileException) {}

    companion object {
        /**
         * The same key is used both to read the incoming action and to pass it on.
         */
        const val PARAMETER_ACTION = "ACTION"
    }
}
