/*
 * Builds the order for one table from a MobileAction passed in through the launching Intent. Items
 * arrive from the PLU or barcode editor, from ListItemsActivity, or from the camera scanner.
 * handleItem sends each one on: to a dosage chooser, a menu/pizza combo screen, the item dialog,
 * or straight into the adapter. The adapter was created from action.orders, and every result that
 * changes that list then calls notifyDataSetChanged. Sub-screens report back through
 * onActivityResult by request code, and next() hands the whole action to ListOrdersActivity.
 */
package com.belberen.xdorders.presentation.ui.order

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.OrderActivityBinding
import com.belberen.xdorders.domain.entities.ExtensionOf
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.presentation.custom_views.CustomDialog
import com.belberen.xdorders.presentation.ui.list_orders.ListOrdersActivity
import com.belberen.xdorders.presentation.ui.menu_combo.MenuComboDialog
import com.belberen.xdorders.ui.board_info.BoardInfoActivity
import com.belberen.xdorders.ui.list_items.ListItemsActivity
import com.belberen.xdorders.ui.order.ItemsExpListFragment

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemBarcode
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.views.CustomFragmentActivity

/**
 * Also handles the editor's actions so that pressing Enter in the PLU field looks the typed code
 * up.
 */
class OrderActivity : CustomFragmentActivity(),
                                     TextView.OnEditorActionListener {
    /**
     * Read once in onCreate from the PARAMETER_ACTION extra; later results change its orders list
     * in place rather than replacing the action.
     */
    private lateinit var action: MobileAction
    /**
     * Copied from action.type; a value of 1 picks the parseAction title and the forced-dialog
     * checks in handleItem, and any other value uses the annulment label.
     */
    var actionType = 0
    /**
     * Set to true by showItemInfo so a second item dialog cannot open on top of the first; it is
     * public so code outside this class can clear it.
     */
    var alertDialogOpen = false
    val isAlertDialogOpen get() = alertDialogOpen
    lateinit var adapter: OrdersListAdapter
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var application: Application
    private lateinit var prefs: SharedPreferences
    lateinit var binding: OrderActivityBinding

    /**
     * Setup order matters: the binding and colours come first, then the action must be read before
     * the adapter, titles and button handlers that use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OrderActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        application = Application.get(this)
        // statusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(application.backgroundColor1)
        }
        binding.footer.setBackgroundColor(Color.parseColor(application.backgroundColor3))
        // 230 of 255 leaves the footer about 90% opaque.
        binding.footer.background.alpha = 230
        binding.parentView.setBackgroundColor(Color.parseColor(application.backgroundColor3))

        val mobileSettings = Application.getMobileSettings(this)
        val ts = mobileSettings.translateSettings

        // The cast is to a non-null type, so a missing extra makes onCreate fail here.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        // With this flag set, ListOrdersActivity is started at once, but onCreate still runs to
        // the end so the adapter exists before that result comes back.
        if (intent.getBooleanExtra(PARAMETER_SKIP_SELECTION, false)) {
            val intent = Intent(applicationContext, ListOrdersActivity::class.java)
            startActivityForResult(intent.putExtra(PARAMETER_ACTION, action), ListOrdersActivity.REQUEST_CODE)
        }
        actionType = action.type

        dataProvider = OfflineDataProvider(this)

        // action.orders must be non-null; the !! throws otherwise.
        adapter = OrdersListAdapter(this, action.orders!!, OrdersListAdapter.Mode.ORDERS_ACTIVITY)
        binding.listView.adapter = adapter

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The preference defaults to true, so the tabbed item fragment is used unless the user
        // turned it off.
        if (prefs.getBoolean("pref_key_displayincolumns", true)) supportFragmentManager.beginTransaction().replace(R.id.fragment, ItemsTabsFragment()).commit()
        else supportFragmentManager.beginTransaction().replace(R.id.fragment, ItemsExpListFragment()).commit()

        // titles
        if (actionType == 1) binding.customActionBar.title.text = "(" + MobileConstants.parseAction(this, action.type) + ") " + ts.originalPhrase + ": " + action.table
        else binding.customActionBar.title.text = "(" + getString(R.string.annulmentoffline) + ") " + ts.originalPhrase + ": " + action.table

        // for EditText
        if (prefs.getBoolean("pref_key_allowreadbarcodeinplu", false)) {
            // When barcodes are allowed in the PLU field, the field gets a different hint and a
            // fixed width of 90dp.
            binding.customActionBar.editText.setHint(R.string.pluorbc2)
            binding.customActionBar.editText.layoutParams = LinearLayout.LayoutParams(Utils.getDpSize(this, 90), LinearLayout.LayoutParams.MATCH_PARENT)
        }
        // The keyboard stays hidden unless pref_key_callkeyboard2 is on, in which case it is
        // called up for the editor.
        if (!prefs.getBoolean("pref_key_callkeyboard2", false)) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        else Device.callKeyboard(this, binding.customActionBar.editText)
        binding.customActionBar.editText.setOnEditorActionListener(this)

        // In demo mode the order list is shown right away instead of waiting for a first item.
        if (dataProvider.getServerSetting("is_demo") == "true") showList()

        binding.customActionBar.button1.setOnClickListener {
            startActivityForResult(
                    Intent(applicationContext, ListItemsActivity::class.java),
                    ListItemsActivity.REQUEST_CODE
            )
        }
        // If the camera permission is missing and a rationale is due, only a toast is shown and no
        // request is made; otherwise the request's answer is handled in
        // onRequestPermissionsResult, which opens the scanner.
        binding.customActionBar.button2.setOnClickListener {
            // check camera permissions
            if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this, Manifest.permission.CAMERA
                        )) {
                    Toast.makeText(this, R.string.mayihaveyourpermission, Toast.LENGTH_LONG).show()
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA)
                }
            } else com.belberen.xdorders.domain.utils.Utils.openScanner(this, false)
        }
        binding.button1.setOnClickListener { next() }
        // With content viewing allowed, a long press on button1 opens the board content and
        // button2 is hidden; otherwise button2 opens the same BoardInfoActivity screen.
        if (prefs.getBoolean("pref_key_allowseecontent", false)) {
            binding.button1.setOnLongClickListener {
                startActivity(Intent(this@OrderActivity, BoardInfoActivity::class.java).putExtra("BOARDID", action.table).putExtra("REQUESTTYPE", GetBoardInfoMessage.RequestType.ONLY_CONTENT).putExtra("GROUPSIMILAR", true))
                true
            }
            binding.button2?.visibility = View.GONE
        } else {
            binding.button2?.setOnClickListener { startActivity(Intent(this@OrderActivity, BoardInfoActivity::class.java).putExtra("BOARDID", action.table).putExtra("REQUESTTYPE", GetBoardInfoMessage.RequestType.ONLY_CONTENT).putExtra("GROUPSIMILAR", true)) }
        }
        // Tapping any row goes to the same next() step as button1.
        binding.listView.setOnItemClickListener { _: AdapterView<*>?, _: View?, _: Int, _: Long -> next() }
    }

    /**
     * Returns false without doing anything while the dialog flag is set, and true once a
     * CustomDialog has been shown and the flag raised.
     */
    fun showItemInfo(itemId: String, caller: Int, barcode: MobileItemBarcode? = null): Boolean {
        if (isAlertDialogOpen) return false
        CustomDialog.get(this, dataProvider.getItem(itemId), actionType, -2, adapter, caller, barcode).show()
        alertDialogOpen = true
        return true
    }

    /**
     * Row 0 of the chooser is the item itself and rows 1..n are its dosages; with two dosages,
     * picking row 2 resolves to dosage[1].
     */
    private fun suggestDosage(item: MobileItem, caller: Int): Boolean {
        val dosage: ArrayList<MobileItem> = dataProvider.getDosage(item.id!!)

        val arrayAdapter = ArrayAdapter<String?>(this, android.R.layout.select_dialog_item)
        arrayAdapter.add(item.name)
        for (i in dosage) arrayAdapter.add(i.name)

        AlertDialog.Builder(this)
                .setAdapter(arrayAdapter) { _, which: Int ->
                    val id: String? = if (which == 0) item.id else dosage[which - 1].id
                    if (id != null) showItemInfo(id, caller)
                }
                .show()
        return true
    }

    /**
     * Returns early when data is null, so each branch below, including the cancel branch that
     * finishes this screen, runs only when the sub-screen returned an Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return

        when (requestCode) {
            ListOrdersActivity.REQUEST_CODE -> when (resultCode) {
                RESULT_OK -> {
                    // The list is cleared and refilled rather than reassigned, so the adapter,
                    // built from this same list, sees the returned orders.
                    action.orders!!.clear()
                    action.orders!!.addAll((data.getSerializableExtra(PARAMETER_ACTION) as MobileAction).orders!!)
                    adapter.notifyDataSetChanged()
                    showList()
                }
                RESULT_CANCELED -> finish()
            }
            MenuComboDialog.REQUEST_CODE -> if (resultCode == RESULT_OK) {
                // The combo screen numbers parent links from 0 within its own batch; they are
                // moved past the existing orders before appending.
                val newOrders = data.getSerializableExtra("JOIN_ORDERS") as ArrayList<MobileOrder>

                val position = action.orders!!.size // save position
                // With three existing orders, a new line whose parentPosition is 0 becomes 3, the
                // index its parent gets after addAll; -1 marks no parent and is left as is.
                for (order in newOrders) if (order.parentPosition != -1) order.parentPosition += position

                action.orders!!.addAll(newOrders)
                adapter.notifyDataSetChanged()
                showList()
            }
            ListItemsActivity.REQUEST_CODE -> if (resultCode == RESULT_OK) {
                // A missing itemId is tolerated because handleItem returns on null.
                handleItem(data.getStringExtra("itemId"), CustomDialog.Caller.SEARCH_LIST)
                showList()
            }
            IntentIntegrator.REQUEST_CODE -> if (resultCode == RESULT_OK) {
                val barcode = IntentIntegrator.parseActivityResult(requestCode, resultCode, data).contents
                lookForBarcode(barcode)
                showList()
            }
        }
    }

    /**
     * Tries the barcode table first, then treats the text as an item id. It returns true whenever
     * a match was passed to showItemInfo, even if that call refused because a dialog was open.
     * Only the barcode-table match clears the editor.
     */
    private fun lookForBarcode(barcode: String?): Boolean {
        if (barcode == null || barcode.isEmpty()) return false

        // searches for the corresponding barcode
        val wrapper = ExtensionOf.ItemBarcodes.parse(this, barcode)
        if (wrapper != null) {
            showItemInfo(wrapper.itemId, 3, wrapper)
            binding.customActionBar.editText.setText("")
            return true
        }

        // now searches for the corresponding item
        val item = dataProvider.getItem(barcode)
        if (item != null && item.id != null) {
            showItemInfo(item.id!!, 3)
            return true
        }
        return false
    }

    fun showList() {
        binding.listView.visibility = View.VISIBLE
        binding.button2?.visibility = View.GONE
    }

    /**
     * Routes one chosen item: unknown ids are ignored, unavailable items get a notice, dosage
     * items take priority, and every path except the two early returns ends by showing the list.
     */
    fun handleItem(itemId: String?, caller: Int) {
        // find the item
        if (itemId == null) return
        val item = dataProvider.getItem(itemId) ?: return

        // unavailable items
        if (item.isUnavailableTo(0)) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.unavailableproduct)
                    .setMessage(R.string.unavailableproductdesc)
                    .setPositiveButton("Ok", null)
                    .show()
            return
        }
        // the following cases present other options
        if (dataProvider.hasDosage(item.id!!)) suggestDosage(item, caller)
        else {
            if (MobileItem.isComplement(item)) {
                adapter.addComplement(-2, item.id!!, item.type, 1.0, -2)
            } else if (MobileItem.isMenu(item) && item.retailPrice1 != 0.0) {
                startActivityForResult(
                        Intent(this, MenuComboDialog::class.java)
                                .putExtra("PIZZA_ITEM_ID", item.id),
                        MenuComboDialog.REQUEST_CODE
                )
            } else if (MobileItem.isPizza(item)) {
                startActivityForResult(
                        Intent(this, MenuComboDialog::class.java)
                                .putExtra("PIZZA_ITEM_ID", item.id),
                        MenuComboDialog.REQUEST_CODE
                )
            } else {
                // Manual PLU entry and the search list always open the dialog; for action type 1,
                // other callers are forced into it by the first of the checks below that matches,
                // each showing one toast.
                var isDialogNeeded = caller == CustomDialog.Caller.PLU_INPUT || caller == CustomDialog.Caller.SEARCH_LIST
                // force the dialog in some scenarios
                if (actionType == 1) {
                    if (!isDialogNeeded && item.askPrice && item.retailPrice1 == 0.0) {
                        isDialogNeeded = true
                        Toast.makeText(this, R.string.insertprice, Toast.LENGTH_SHORT).show()
                    }
                    if (!isDialogNeeded && item.askQuantity) {
                        isDialogNeeded = true
                        Toast.makeText(this, R.string.insertquantity, Toast.LENGTH_SHORT).show()
                    }
                    if (!isDialogNeeded && item.type == 1) {
                        isDialogNeeded = true
                        Toast.makeText(this, R.string.insertweight, Toast.LENGTH_SHORT).show()
                    }
                    if (!isDialogNeeded && prefs.getBoolean("pref_key_popup", false)) {
                        // The item's own complements and its family's are merged only to test
                        // whether there are any.
                        val complements = dataProvider.getComplements(item.id!!)
                        complements.addAll(dataProvider.getFamilyComplements(item.familyId))
                        if (complements.size != 0) {
                            isDialogNeeded = true
                            Toast.makeText(this, R.string.hascomplements, Toast.LENGTH_SHORT).show()
                        }
                    }
                    if (!isDialogNeeded && dataProvider.hasAssociates(item.id!!)) {
                        isDialogNeeded = true
                        Toast.makeText(this, R.string.hasassociates, Toast.LENGTH_SHORT).show()
                    }
                }
                // Without a dialog the item is added directly with quantity 1.0 and price 0.0.
                if (isDialogNeeded) showItemInfo(item.id!!, caller) else adapter.addItem(-2, item.id!!, item.type, 1.0, 0.0, true)
            }
        }
        showList()
    }

    /**
     * An empty order closes at once; otherwise the user must confirm, and the message depends on
     * the action type.
     */
    override fun onBackPressed() {
        if (action.orders!!.size == 0) {
            finish()
            return
        }
        val alertDialog = AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setTitle(R.string.cancel)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes) { _, _ -> finish() }
        if (actionType == 1) alertDialog.setMessage(R.string.canceldesc)
        else alertDialog.setMessage(R.string.canceldesc2)
        alertDialog.show()
    }

    /**
     * Reacts only to a key-down event with IME_NULL, such as a hardware Enter. The text is tried
     * first as a PLU, then as a barcode. The not-found toast is skipped only when the barcode
     * lookup matches and barcode reading in the PLU field is enabled.
     */
    override fun onEditorAction(v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_NULL && keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
            val orderLine = dataProvider.getItem(binding.customActionBar.editText.text.toString(), this)
            if (orderLine != null) {
                handleItem(orderLine.id, CustomDialog.Caller.PLU_INPUT)
                binding.customActionBar.editText.setText("")
                return true
            } else if (lookForBarcode(binding.customActionBar.editText.text.toString())) {
                if (prefs.getBoolean("pref_key_allowreadbarcodeinplu", false)) return false
            }
            Toast.makeText(this, R.string.itemnotfound, Toast.LENGTH_SHORT).show()
        }
        // Returning false leaves the key event to the default handling.
        return false
    }

    /**
     * Passes the current action, orders included, to ListOrdersActivity; its answer comes back
     * through the ListOrdersActivity.REQUEST_CODE branch.
     */
    fun next() {
        startActivityForResult(
                Intent(applicationContext, ListOrdersActivity::class.java)
                        .putExtra(PARAMETER_ACTION, action),
                ListOrdersActivity.REQUEST_CODE
        )
    }

    /**
     * Opens the scanner only when the first grant result is PERMISSION_GRANTED; a denial does
     * nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_CAMERA ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    com.belberen.xdorders.domain.utils.Utils.openScanner(this, false)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Taking a View lets this serve as a click handler; the view itself is ignored.
     */
    fun finish(v: View) {
        finish()
    }

    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to resume the scanner.
         */
        const val PERMISSION_CAMERA = 200
        const val PARAMETER_SKIP_SELECTION = "SKIP_SELECTION"
        /**
         * Extra key used both for the action handed in and for the action returned by
         * ListOrdersActivity.
         */
        const val PARAMETER_ACTION = "ACTION"
    }
}
