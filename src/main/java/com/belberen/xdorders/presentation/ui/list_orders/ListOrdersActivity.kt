/*
 * Shows the orders of a MobileAction passed in by intent so the user can edit, send, discard or
 * return them. onCreate reads the action, gives its orders to an OrdersListAdapter and wires the
 * buttons. Sending queues the action through OfflineDataProvider and can then open the payment
 * screen. Back returns the action as the result, and discard finishes without it. A complex item's
 * entries are edited in MenuComboDialog, and the edited entries come back through
 * onActivityResult.
 */
package com.belberen.xdorders.presentation.ui.list_orders

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.ListOrdersActivityBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.custom_views.CustomDialog
import com.belberen.xdorders.presentation.ui.menu_combo.MenuComboDialog
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import com.belberen.xdorders.presentation.ui.payment_types.PaymentTypesActivity
import com.belberen.xdorders.ui.board_info.BoardInfoActivity
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.CustomActivity

class ListOrdersActivity : CustomActivity() {
    /**
     * Copied from action.type; 1 selects the ordered title and discard message, and any other
     * value selects the annulment ones.
     */
    var actionType = 0
    /**
     * Position of the combo parent sent to MenuComboDialog, read back in onActivityResult; -1
     * until a combo is opened.
     */
    private var editingItem = -1
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var adapter: OrdersListAdapter
    private lateinit var binding : ListOrdersActivityBinding
    private lateinit var action: MobileAction
    lateinit var prefs: SharedPreferences
    /**
     * Set when sending starts, so a second click or long click cannot queue the same action twice.
     */
    private var disableClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListOrdersActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The status bar colour can only be set from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        dataProvider = OfflineDataProvider(this)
        // The extra must be present, because a null result makes this non-null cast throw.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        actionType = action.type
        adapter = OrdersListAdapter(this, action.orders!!, OrdersListAdapter.Mode.LIST_ORDERS_ACTIVITY)
        binding.listView.adapter = adapter
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val ml: MobileTranslateConfigLang = Application.getMobileSettings(this).translateSettings
        // For example, with actionType 1 and table 5 the title is "(" + ordered text + ") " +
        // translated phrase + ": 5".
        if (actionType == 1) {
            binding.customActionBar.title.text = "(" + this.getString(R.string.ordered) + ") " + ml.originalPhrase + ": " + action.table
        } else {
            binding.customActionBar.title.text = "(" + this.getString(R.string.annulmentoffline) + ") " + ml.originalPhrase + ": " + action.table
        }

        // The long click, which sends and then opens payment, is only wired when this preference
        // is on; it defaults to false.
        if (prefs.getBoolean("pref_key_allowcloseaccount", false)) {
            binding.button3.setOnLongClickListener { sendQueue(true) }
        }
        binding.button3.setOnClickListener { sendQueue(false) }
        binding.button2.setOnClickListener { discard() }
        binding.listView.setOnItemClickListener { parent, view, position, id -> itemLongClickListView(parent, view, position, id) }
        binding.button1.setOnClickListener { back() }
        binding.customActionBar.button1.setOnClickListener {
            val intent = Intent(this, BoardInfoActivity::class.java)
            startActivity(intent.putExtra("BOARDID", action.table).putExtra("REQUESTTYPE", GetBoardInfoMessage.RequestType.ONLY_CONTENT).putExtra("GROUPSIMILAR", true))
        }
    }


    /**
     * Returns Boolean so it can serve as the long-click listener; true consumes the event and
     * false means a send already began.
     */
    private fun sendQueue(openCloseAccount: Boolean): Boolean {
        if (disableClick) return false
        // With no orders nothing is queued and a toast is shown, but the screen still finishes and
        // payment can still open.
        if (action.orders!!.size > 0) {
            disableClick = true
            dataProvider.sendToQueue(action)
            Application.tryToDeliverActions = true
            dataProvider.usedBoard(action.table)

        } else
            Toast.makeText(this, R.string.notregistered, Toast.LENGTH_SHORT).show()

        // Result code 0 is RESULT_CANCELED, and no action extra is attached.
        setResult(0, Intent(this, OrderActivity::class.java))
        finish()
        // finish() does not end this method, so the payment screen is still started after it.
        if (openCloseAccount) {
            val i = Intent(this, PaymentTypesActivity::class.java)
            i.putExtra("WAIT_FOR_ORDERS", true)
            // The empty orders list and type 4 are set on the clone, so the queued action's own
            // fields keep their values.
            val actCopy: MobileAction = action.clone()
            actCopy.orders = ArrayList()
            actCopy.type = 4
            i.putExtra(PARAMETER_ACTION, actCopy)
            startActivity(i)
        }
        return true
    }

    private fun discard() {
        val activity = this
        // Confirming finishes with result 0 and no action, so edits made on this screen are not
        // returned; the negative button only dismisses.
        val d = AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setTitle(R.string.cancel)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes
                ) { dialog, which ->
                    activity.setResult(0, Intent(activity, OrderActivity::class.java))
                    activity.finish()
                }
        if (actionType == 1) d.setMessage(R.string.canceldesc) else d.setMessage(R.string.canceldesc2)
        d.show()
    }

    /**
     * Dialog to modify existing orders
     */
    private fun itemLongClickListView(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val listItems: MutableList<MobileOrder> = adapter.listItems
        val selectedOrder = listItems[position]
        // Builds copies of the parent and the later entries whose parentPosition equals it, e.g. a
        // parent at 2 with children at 3 and 4 gives [2,3,4], and an entry at 5 with -1 is
        // skipped.
        if (MobileItem.isComplex(selectedOrder)) {
            // open combo view
            editingItem = position
            val items: MutableList<MobileOrder> = ArrayList<MobileOrder>()
            val lastChild = adapter.listItems.size
            for (i in position until lastChild) {
                if (adapter.listItems.get(i).parentPosition == position || i == position) {
                    items.add(adapter.listItems.get(i).copy() as MobileOrder)
                }
            }
            val i = Intent(this, MenuComboDialog::class.java)
            startActivityForResult(i.putExtra("MENU_CONTENT", items as java.io.Serializable), MenuComboDialog.REQUEST_CODE)
        } else {
            // A simple item is looked up by itemId and edited in CustomDialog with this position
            // and the adapter.
            val item: MobileItem? = dataProvider.getItem(action.orders!!.get(position).itemId)
            CustomDialog.get(this, item, actionType, position, adapter, 1).show()
        }
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only an accepted result from the combo dialog is applied; other codes are ignored.
        if (requestCode == MenuComboDialog.REQUEST_CODE && resultCode == RESULT_OK) {
            // edited combo returned, replace the original entries
            if (data != null) {
                val orders = data!!.getSerializableExtra("JOIN_ORDERS") as ArrayList<MobileOrder>
                // The size is read before addAll because returned parentPosition values index the
                // returned list, e.g. with 6 orders a child pointing at 0 is moved to 6, where its
                // parent lands.
                val startIndex = action.orders!!.size
                for (order in orders) {
                    if (order.parentPosition != -1) order.parentPosition = order.parentPosition + startIndex
                }
                action.orders!!.addAll(orders)
                adapter.discard(editingItem, false) // remove parent position & all child items
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Finish action
     */
    private fun back() {
        // RESULT_OK carries the action with any edits back to OrderActivity.
        setResult(RESULT_OK, Intent(this, OrderActivity::class.java).putExtra(PARAMETER_ACTION, action))
        finish()

    }

    /**
     * The system back key behaves like the back button and returns the action.
     */
    override fun onBackPressed() {
        back()
    }

    companion object {
        const val PARAMETER_ACTION: String = "ACTION"
        const val REQUEST_CODE = 1

    }

    /**
     * Finishes without setting a result, unlike back().
     */
    fun finish(v: View) {
        finish()
    }
}
