/*
 * Runs an order-entry screen for one table. The incoming MobileAction's orders list is the shared
 * state: it is shown through Adapter_List_Orders and filled from a barcode typed into the action
 * bar, the camera scanner, an item picker or a menu/combo dialog. Typed barcodes and picked items
 * go through HandleItem, which looks the item up in OfflineDataProvider and then appends it, asks
 * for a dosage, opens the combo dialog or opens a detail dialog through ShowItemInfo; scanned
 * codes open the detail dialog through ShowItemInfo directly. Child screens report back through
 * onActivityResult, keyed by request code, which merges their orders into the same list before
 * ShowList reveals it. Tapping the footer or any row hands the whole action to
 * Activity_List_Orders, whose OK result replaces the list and whose cancel closes this screen.
 */
package com.belberen.xdorders

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.MobileConstants
import com.belberen.xdorders.utils.Utils
import com.belberen.xdorders.views.CustomDialog

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemBarcode
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomFragmentActivity

/**
 * Implements OnEditorActionListener so that pressing Enter in the action-bar text field runs a
 * barcode lookup.
 */
class Activity_Orders : CustomFragmentActivity(), TextView.OnEditorActionListener
{
    companion object
    {
        // Reuses Activity_Ask_Table's key, so the same MobileAction extra is read and written
        // across these screens.
        val PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
        // When true in the launching intent, onCreate opens Activity_List_Orders straight away,
        // before the rest of its setup.
        val PARAMETER_SKIP_SELECTION = "SKIP_SELECTION"
        // Passed to requestPermissions and matched again in onRequestPermissionsResult.
        val PERMISSION_CAMERA = 200
    }

    private lateinit var dataProvider: OfflineDataProvider
    // Copied from action.type in onCreate. A value of 1 selects the standard title, the canceldesc
    // message and the price, quantity and weight checks in HandleItem; any other value takes the
    // alternate paths.
    var actionType: Int = 0
    // Set once a CustomDialog is shown, so ShowItemInfo refuses to open a second one. It is
    // public, and nothing in this class sets it back to false.
    var isAlertDialogOpen: Boolean = false
    // Its orders list is edited in place by onActivityResult and is the list the adapter is built
    // over.
    private lateinit var action: MobileAction
    private lateinit var prefs : SharedPreferences
    // Built over action.orders, so calling notifyDataSetChanged after editing that list is what
    // refreshes the ListView.
    lateinit var adapter: Adapter_List_Orders

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_orders)

        // Window.statusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)


        findViewById<RelativeLayout>(R.id.footer).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        // An alpha of 230 out of 255 leaves the footer slightly translucent.
        findViewById<RelativeLayout>(R.id.footer).background.alpha = 230
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        val translateSettings = Application.getMobileSettings(this).getTranslateSettings()

        // The cast throws if the extra is missing or of another type, and everything below depends
        // on action.
        action = this.intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction

        // The list screen's result comes back through onActivityResult under
        // Activity_List_Orders.REQUEST_CODE, even though setup below still runs first.
        if(this.intent.getBooleanExtra(PARAMETER_SKIP_SELECTION, false))
        {
            val intent:Intent = Intent(this.applicationContext, Activity_List_Orders::class.java)
            startActivityForResult(intent.putExtra(PARAMETER_ACTION, action) , Activity_List_Orders.REQUEST_CODE)
        }

        actionType = action.type

        dataProvider = OfflineDataProvider(this)
        // orders!! throws if the action arrives without an orders list.
        adapter = Adapter_List_Orders(this, action.orders!!, 0)

        findViewById<ListView>(R.id.listView).adapter = adapter

        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Defaults to true, so the tabbed fragment is used unless the user turned the preference
        // off. Either fragment goes into the same container.
        if(prefs.getBoolean("pref_key_displayincolumns", true))
            supportFragmentManager.beginTransaction().replace(R.id.fragment, Fragment_Tabs_Items()).commit()
        else
            supportFragmentManager.beginTransaction().replace(R.id.fragment, Fragment_ExpList_Items()).commit();

        // Both titles end with the translated phrase and the table. Type 1 shows the parsed action
        // name, and any other type shows the annulmentoffline string.
        if(actionType == 1)
            findViewById<ActionBar>(R.id.customActionBar).title.text = "(" + MobileConstants.parseAction(this, action.type)  + ") " +  translateSettings.getOriginalPhrase() + ": " + action.table
        else
            findViewById<ActionBar>(R.id.customActionBar).title.text = "(" + this.getString(R.string.annulmentoffline) + ") " +  translateSettings.getOriginalPhrase() + ": " + action.table

        // The keyboard stays hidden unless the preference is enabled, in which case it is raised
        // on the barcode field.
        if(!prefs.getBoolean("pref_key_callkeyboard2", false))
            this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        else
            Device.CallKeyboard(this, findViewById<EditText>(R.id.ABeditText))

        findViewById<EditText>(R.id.ABeditText).setOnEditorActionListener(this)

        // In demo mode the list is revealed at once, rather than after the first added item or
        // returned result.
        if(dataProvider.getServerSetting("is_demo") == "true")
            ShowList()

        // The picked item comes back in the Activity_List_Items.REQUEST_CODE branch of
        // onActivityResult.
        findViewById<ActionBar>(R.id.customActionBar).getButton1().setOnClickListener(object:View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                startActivityForResult(Intent(applicationContext, Activity_List_Items::class.java), Activity_List_Items.REQUEST_CODE)
            }
        })


        findViewById<ActionBar>(R.id.customActionBar).getButton2().setOnClickListener(object:View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // The scanner opens directly only when the camera permission is already held.
                // Otherwise it is requested here and the scanner is opened from
                // onRequestPermissionsResult once granted. When a rationale is due, this tap only
                // shows a toast and requests nothing.
                if (ContextCompat.checkSelfPermission(this@Activity_Orders, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this@Activity_Orders, Manifest.permission.CAMERA))
                        ActivityCompat.requestPermissions(this@Activity_Orders, arrayOf(Manifest.permission.CAMERA), Activity_Orders.PERMISSION_CAMERA)
                    else
                        Toast.makeText(this@Activity_Orders, R.string.mayihaveyourpermission, Toast.LENGTH_LONG).show()

                }
                else
                    Utils.OpenScanner(this@Activity_Orders, false)

            }
        })



        findViewById<LinearLayout>(R.id.button1).setOnClickListener(object:View.OnClickListener
        {
            override fun onClick(v: View?) {
                next()
            }
        })


        // With this preference on, the board-content view moves to a long press on button1 and
        // button2 is hidden. Otherwise button2 opens it with the same extras.
        if(prefs.getBoolean("pref_key_allowseecontent", false))
        {
            findViewById<LinearLayout>(R.id.button1).setOnLongClickListener(object:View.OnLongClickListener
            {
                override fun onLongClick(v: View?):Boolean
                {
                    startActivity(Intent(this@Activity_Orders, Activity_Board_Info::class.java)
                    .putExtra(Activity_Board_Info.BOARD_ID, action.table)
                    .putExtra(Activity_Board_Info.REQUEST_TYPE, GetBoardInfoMessage.RequestType.ONLY_CONTENT)
                    .putExtra(Activity_Board_Info.GROUP_SIMILIAR, true))
                    return true
                }
            })

            // The safe call tolerates a layout that has no button2.
            findViewById<LinearLayout>(R.id.button2)?.visibility = View.GONE
        }
        else
        {
            findViewById<LinearLayout>(R.id.button2)?.setOnClickListener(object:View.OnClickListener
            {
                override fun onClick(v: View?) {
                    startActivity(Intent(this@Activity_Orders, Activity_Board_Info::class.java)
                            .putExtra(Activity_Board_Info.BOARD_ID, action.table)
                            .putExtra(Activity_Board_Info.REQUEST_TYPE, GetBoardInfoMessage.RequestType.ONLY_CONTENT)
                            .putExtra(Activity_Board_Info.GROUP_SIMILIAR, true))
                }
            })
        }

        // Any row, whatever its position, leads to the same next() call as the footer button.
        findViewById<ListView>(R.id.listView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                next()
            }
        })
    }

    // Returns false and does nothing while a dialog is flagged open. Otherwise it loads the item,
    // shows a CustomDialog bound to the shared adapter and the action type, and returns true.
    fun ShowItemInfo(id:String, caller:Int):Boolean
    {
        if(isAlertDialogOpen)
            return false

        val item = dataProvider.getItem(id)

        CustomDialog.get(this, item, actionType, -2, adapter, caller).show()
        isAlertDialogOpen = true

        return true
    }

    // Lists the item itself first, then each dosage variant, and shows the detail dialog for the
    // choice. For example, with two dosages a tap on row 2 maps to dosage[1]. It returns true at
    // once, because the choice arrives later through the click listener.
    fun suggestDosage(item: MobileItem, caller:Int):Boolean
    {
        val dosage:ArrayList<MobileItem> = dataProvider.getDosage(item.id!!)

        val adapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
        adapter.add(item.name)

        for(d in dosage)
            adapter.add(d.name)

        AlertDialog.Builder(this).setAdapter(adapter, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                val dosageId: String?

                if (i == 0)
                    dosageId = item.id
                else
                    dosageId = dosage[i - 1].id

                // An entry without an id is ignored.
                dosageId?.let {
                    ShowItemInfo(dosageId, caller)
                }
            }
        })
        .show()

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Every branch below reads data, so a result without an intent is ignored entirely, and
        // that includes a cancel from Activity_List_Orders.
        if(data == null)
            return;

        if(requestCode == Activity_List_Orders.REQUEST_CODE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // Clearing and refilling keeps the same list instance the adapter holds, so the
                // adapter sees the new content.
                action.orders!!.clear()
                action.orders!!.addAll((data.getSerializableExtra(PARAMETER_ACTION) as MobileAction).orders!!)
                adapter.notifyDataSetChanged()
                ShowList()
            }
            else if(resultCode == Activity.RESULT_CANCELED)
                finish()
        }
        else if(requestCode == Dialog_Menu_Combo.REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                val orders:ArrayList<MobileOrder> = data.getSerializableExtra(Dialog_Menu_Combo.PARAMETER_JOIN_ORDERS) as ArrayList<MobileOrder>

                // Returned orders give parentPosition relative to their own batch, so it is
                // shifted by the current size. For example, with 5 existing orders a child whose
                // parent is 0 gets 5, the first appended order. A value of -1 means no parent and
                // is left as is.
                var startCount = action.orders!!.size;

                for(order in orders)
                {
                    if(order.parentPosition != -1)
                        order.parentPosition += startCount
                }

                action.orders!!.addAll(orders)
                adapter.notifyDataSetChanged()
                ShowList()
            }
        }
        else if(requestCode == Activity_List_Items.REQUEST_CODE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                var itemId:String? = data.getStringExtra(Activity_List_Items.PARAMETER_ITEM_ID)
                if (itemId != null)
                {
                    // The !! throws if the returned id is not in the offline data. Caller 3 makes
                    // HandleItem open the detail dialog for a plain item.
                    val item:MobileItem = dataProvider.getItem(itemId)!!
                    HandleItem(item.id, 3)
                }

                ShowList()
            }
        }
        else if(requestCode == IntentIntegrator.REQUEST_CODE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                val result:IntentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

                val barcode = result.contents

                if(barcode != null)
                {
                    // The scanned text is tried first as an item id, then as a barcode mapped to
                    // an item id. An unmatched code adds nothing, and the list is still revealed.
                    val item:MobileItem? = dataProvider.getItem(barcode)

                    if(item != null && item.id != null)
                        ShowItemInfo(item.id!!, 3)
                    else
                    {
                        val ib:MobileItemBarcode? = dataProvider.getItemBarcode(barcode)
                        if (ib != null)
                            ShowItemInfo(ib.itemId, 3)
                    }
                }

                ShowList()
            }
        }
    }

    // Called after each add path, so the list becomes visible and button2 disappears once anything
    // has been handled.
    fun ShowList()
    {
        findViewById<ListView>(R.id.listView).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.button2)?.visibility = View.GONE
    }

    // The checks run in a fixed order and the first match wins: unknown id or item, unavailable,
    // has dosage, complement, menu or pizza, and finally a plain item.
    fun HandleItem(itemId:String?, caller:Int)
    {
        if (itemId == null)
            return

        var item:MobileItem? = dataProvider.getItem(itemId)

        if (item == null)
            return

        if(item.isUnavailableTo(0))
        {
            AlertDialog.Builder(this).setTitle(R.string.unavailableproduct).setMessage(R.string.unavailableproductdesc).setPositiveButton("Ok", null).show()
            return
        }
        else if(dataProvider.hasDosage(item.id!!))
            suggestDosage(item, caller)
        else if (MobileItem.isComplement(item))
            // Complements are added directly with a quantity of 1.0, without any dialog.
            adapter!!.addComplement(-2, item.id!!, item.type, 1.0, -2)
        else if (MobileItem.isMenu(item))
            startActivityForResult(Intent(this, Dialog_Menu_Combo::class.java).putExtra(Dialog_Menu_Combo.PARAMETER_MENU_ITEM_ID, item.id), Dialog_Menu_Combo.REQUEST_CODE)
        else if (MobileItem.isPizza(item))
            startActivityForResult(Intent(this, Dialog_Menu_Combo::class.java).putExtra(Dialog_Menu_Combo.PARAMETER_MENU_ITEM_ID, item.id), Dialog_Menu_Combo.REQUEST_CODE)
        else
        {
            // Callers 2 and 3 always get the detail dialog. The calls made from this class pass
            // only these two values, so the checks below decide only for other caller values.
            var showDetails:Boolean = caller == 2 || caller == 3

            // Each check runs only while showDetails is still false, so at most one toast appears.
            // The first reason found wins: the price is asked and is zero, the quantity is asked,
            // the item type is 1, complements exist with the popup preference on, or associates
            // exist.
            if(actionType == 1)
            {
                if(!showDetails && item.askPrice && item.retailPrice1 == 0.0)
                {
                    Toast.makeText(this, R.string.insertprice, Toast.LENGTH_SHORT).show()
                    showDetails = true
                }

                if(!showDetails && item.askQuantity)
                {
                    Toast.makeText(this, R.string.insertquantity, Toast.LENGTH_SHORT).show()
                    showDetails = true
                }

                if(!showDetails && item.type == 1)
                {
                    Toast.makeText(this, R.string.insertweight, Toast.LENGTH_SHORT).show()
                    showDetails = true
                }

                if(!showDetails && prefs.getBoolean("pref_key_popup", false))
                {
                    // Item-level and family-level complements are merged, and any entry in the
                    // merged list makes details open.
                    var complements:ArrayList<MobileItem> = dataProvider.getComplements(item.id!!)
                    var familyComplements:ArrayList<MobileItem> = dataProvider.getFamilyComplements(item.familyId)
                    complements.addAll(familyComplements)

                    if(complements.size != 0)
                    {
                        Toast.makeText(this, R.string.hascomplements, Toast.LENGTH_SHORT).show()
                        showDetails = true
                    }
                }

                if(!showDetails && dataProvider.hasAssociates(item.id!!))
                {
                    Toast.makeText(this, R.string.hasassociates, Toast.LENGTH_SHORT).show()
                    showDetails = true
                }
            }

            // Without a reason for details, the item is appended straight to the adapter with a
            // quantity of 1.0.
            if(showDetails)
                ShowItemInfo(item.id!!, caller)
            else
                adapter.addItem(-2, item.id!!, item.type, 1.0, 0.0, true)

        }

        ShowList()
    }

    override fun onBackPressed()
    {
        // With no orders the screen closes at once. Otherwise it asks first, with the message
        // chosen by action type; the negative button only dismisses the dialog.
        if(action.orders!!.size == 0)
            this.finish()
        else
        {
            val d = AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_menu_delete).setTitle(R.string.cancel)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {

                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            this@Activity_Orders.finish();
                        }
                    })

            if(actionType == 1)
                d.setMessage(R.string.canceldesc)
            else
                d.setMessage(R.string.canceldesc2)

            d.show()
        }
    }

    // Android reports a hardware or wedge Enter as IME_NULL with a KeyEvent. Only the key-down
    // event is handled, so the matching key-up returns false. On a hit, the item goes to
    // HandleItem as caller 2, the field is cleared and the event is consumed. On a miss, a toast
    // appears and the text is left in place.
    override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?):Boolean
    {
        if(actionId == EditorInfo.IME_NULL && keyEvent != null)
            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                var barcode = findViewById<EditText>(R.id.ABeditText).text.toString()
                val item:MobileItem? = dataProvider.getItem(barcode, this)

                if(item != null)
                {
                    HandleItem(item.id, 2)
                    findViewById<EditText>(R.id.ABeditText).setText("")
                    return true
                }
                else
                    Toast.makeText(this, R.string.itemnotfound, Toast.LENGTH_SHORT).show()
            }

        return false;
    }


    // Sends the current action, with all its orders, to Activity_List_Orders under the same
    // request code as the skip-selection path.
    fun next()
    {
        startActivityForResult(Intent(this.applicationContext, Activity_List_Orders::class.java).putExtra(PARAMETER_ACTION, action), Activity_List_Orders.REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray)
    {
        if(requestCode == PERMISSION_CAMERA)
        {
            // An interrupted request can deliver an empty grantResults array. A denial does
            // nothing further.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Utils.OpenScanner(this, false)
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // The View parameter matches the signature needed for an android:onClick handler declared in a
    // layout.
    public fun finish(v:View)
    {
        this.finish();
    }


}
