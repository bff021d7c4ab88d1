/*
 * Shows the orders currently on one table, lets the user select some of them, and queues a void
 * action for the selection. onCreate reads the MobileAction from the intent, empties its order
 * list, binds an OrdersListAdapter over that list and listItems2, then calls refresh to request
 * the table's content with subtotals. Results arrive asynchronously through the
 * SendDataFromAsyncTaskToActivity callbacks: transferBoardInfo refills the list and
 * transferException shows the error. onButton2Click sends the selection through
 * OfflineDataProvider and closes the screen.
 */
package com.belberen.xdorders.presentation.ui.void_orders

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Toast
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.VoidOrdersActivityBinding
import com.belberen.xdorders.domain.entities.tryToGetInfo
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import java.io.Serializable
import java.util.Locale
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.CustomActivity

class VoidOrdersActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {

    private lateinit var binding: VoidOrdersActivityBinding
    private lateinit var action : MobileAction
    private lateinit var adapter : OrdersListAdapter
    private lateinit var dataProvider: OfflineDataProvider

    /**
     * Shared with the adapter as its second list; whatever it holds when button2 is pressed
     * becomes the action's orders.
     */
    private val listItems2 = ArrayList<MobileOrder>()

    companion object {
        // Intent extra key, used both to read the action here and to hand it on to OrderActivity.
        const val PARAMETER_ACTION = "ACTION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VoidOrdersActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }

        // ALTERA A COR DO PAINEL DE BAIXO

        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        // ALTERA A COR DOS ICONES DA BARRA DE NAVEGACAO
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        dataProvider = OfflineDataProvider(this)

        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        // The adapter is built on this same list object, so later code refills it in place with
        // clear and addAll instead of replacing it.
        action.orders = ArrayList()

        val translateSettings = Application.getMobileSettings(this).translateSettings

        // Title reads "(parsed action type) phrase: table", for example "(X) Table: 12" when the
        // table value is 12.
        binding.customActionBar.title.text = ("(" + MobileConstants.parseAction(this, action.type) + ") " +
                translateSettings.originalPhrase + ": " + action.table)

        adapter = OrdersListAdapter(this, action.orders!!, listItems2, OrdersListAdapter.Mode.VOID_ORDERS_ACTIVITY)
        binding.listView.adapter = adapter

        // CHAMA OS DADOS
        refresh()

        // Forwards the same action to OrderActivity and finishes, so going back does not return to
        // this screen.
        binding.customActionBar.button1.setOnClickListener {
            val intent = Intent(applicationContext, OrderActivity::class.java)
            intent.putExtra(PARAMETER_ACTION, action as Serializable)
            startActivity(intent)
            finish()
        }

        binding.customActionBar.button2.setOnClickListener {
            refresh()
        }

        binding.button2.setOnClickListener {
            onButton2Click()
        }
    }

    private fun onButton2Click() {

        
        // An empty selection shows a toast and queues nothing; the screen closes in both cases.
        if(listItems2.size != 0)
        {
            // The selection replaces the loaded orders, so only the picked orders travel with the
            // queued action before the table is marked through usedBoard.
            action.orders = listItems2
            dataProvider.sendToQueue(action)
            Application.tryToDeliverActions = true
            dataProvider.usedBoard(action.table)
        }
        else
        {
            Toast.makeText(this, R.string.notregistered, Toast.LENGTH_SHORT).show()
        }


        finish()
    }

    private fun refresh() {

        // When the settings check fails, nothing is requested and the list keeps its current
        // content. The request only starts here; the loading text and the clearing of both lists
        // happen at once, and results come later through transferBoardInfo or transferException.
        if(Device.checkSettings(this)) {
            MobileBoard.tryToGetInfo(this, this, action.table,GetBoardInfoMessage.RequestType.WITH_SUBTOTAL, Application.employee)

            binding.txt1.visibility = View.VISIBLE
            binding.txt1.text = getString(R.string.contentloading, Application.getMobileSettings(this).translateSettings.originalPhrase.lowercase(Locale.getDefault()))

            action.orders!!.clear()
            listItems2.clear()

            // ATUALIZA A LISTA

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * View-taking overload with the signature an android:onClick layout attribute needs.
     */
    fun finish(v: View) {
        finish()
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {

        try
        {
            // Null info or null content returns early, leaving the loading text on screen.
            if (boardInfo?.content == null)
            {
                return
            }

            // Empty content shows the empty-table text but still runs on to clear the list.
            if (boardInfo.content!!.size != 0)
            {
                binding.txt1.visibility = View.GONE
            }
            else
            {
                binding.txt1.text = getString(R.string.emptytable, Application.getMobileSettings(this).translateSettings.originalPhrase)
                binding.txt1.visibility = View.VISIBLE


            }

            action.orders!!.clear()
            action.orders!!.addAll(boardInfo.content!!)

            // Ids are reset to list positions, so three orders get ids 0, 1 and 2.
            for(i in 0 until action.orders!!.size) {
                action.orders!![i].id = i
            }


            // ATUALIZA A LISTA
            adapter.notifyDataSetChanged()
        }
        catch (e: Exception)
        {
            // Any failure while filling the list shows the error text and logs the stack trace.
            binding.txt1.setText(R.string.contenterror)
            binding.txt1.visibility = View.VISIBLE

            e.printStackTrace()
        }

    }

    override fun transferList(list: ArrayList<Any>) {
        TODO()
    }

    override fun transferException(exception: MobileException) {
        // The exception's text replaces the loading message.
        binding.txt1.text = exception.toString(this)
        binding.txt1.visibility = View.VISIBLE
    }

    override fun transferInt(id: Int) {
        TODO()
    }
}
