/*
 * Collects a customer's VAT number, name, address, zip code and city, optionally pre-filled from
 * the launching intent, and hands them back to the caller as a serialized MobileCustomerData
 * result. Typing in the VAT field waits 500 ms after the last change, then sends a
 * GetCustomerInfoMessage through AsyncTask_GetLocalData. The matches come back through
 * transferList into listItems, and tapping a match copies it into the form. A separate
 * customer-picker activity can also supply a customer, sent back as JSON. Leaving the screen
 * returns the current fields, empty data or nothing, depending on which control is used.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.gson.Gson
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Utils

import java.io.Serializable

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileEntity
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.DeliverableMessage
import pt.xd.xdmapi.networkmessages.GetCustomerInfoMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.utils.Device

/**
 * Implements SendDataFromAsyncTaskToActivity so the search task can deliver its results; only
 * transferList acts on what it receives.
 */
class Dialog_Customer_Data : Activity(), SendDataFromAsyncTaskToActivity {
    lateinit var adapter: Adapter_List_Entities
    /**
     * Set by the first tap on the parent view or by button2, and never reset, so every later
     * parent tap returns the data.
     */
    private var alreadyClicked = false

    /**
     * The same list instance is given to the adapter, so it is changed in place and then
     * notifyDataSetChanged is called instead of being replaced.
     */
    private val listItems = ArrayList<MobileEntity>()
    /**
     * Bound to the main looper so the delayed search runs on the UI thread, where it may read the
     * EditText.
     */
    private val handler = Handler(Looper.getMainLooper())
    // Runs the customer search once typing in the VAT field has paused
    private val workRunnable = Runnable {
        // Reads the text when the runnable fires, not when it was scheduled, so the search always
        // uses the latest input.
        this@Dialog_Customer_Data.searchtext = (findViewById(R.id.vatEditText) as EditText).text.toString()
        if (this@Dialog_Customer_Data.searchtext!!.length > 0) this@Dialog_Customer_Data.refreshList(this@Dialog_Customer_Data.searchtext)
    }
    private var searchtext: String? = null

    /**
     * Built fresh from the views on every access, so onClickParent reads the fields up to three
     * times. Empty fields are skipped and keep whatever default MobileCustomerData has.
     */
    private val mobileCustomerData: MobileCustomerData
        get() {
            val cd = MobileCustomerData()
            if ((findViewById(R.id.vatEditText) as EditText).text.toString().length != 0) {
                cd.vatNumber = (findViewById(R.id.vatEditText) as EditText).text.toString()
            }
            if ((findViewById(R.id.nameEditText) as EditText).text.toString().length != 0) {
                cd.name = (findViewById(R.id.nameEditText) as EditText).text.toString()
            }
            if ((findViewById(R.id.addressEditText) as EditText).text.toString().length != 0) {
                cd.address = (findViewById(R.id.addressEditText) as EditText).text.toString()
            }
            if ((findViewById(R.id.zipCodeEditText) as EditText).text.toString().length != 0) {
                cd.zipCode = (findViewById(R.id.zipCodeEditText) as EditText).text.toString()
            }
            if ((findViewById(R.id.cityEditText) as EditText).text.toString().length != 0) {
                cd.city = (findViewById(R.id.cityEditText) as EditText).text.toString()
            }
            return cd
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_customer_info)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // Null when no extra was passed; the type check then skips pre-filling.
        val cd = intent.getSerializableExtra(PARAMETER_CUSTOMER_DATA)
        if(cd is MobileCustomerData) {
            // Only the VAT is null-checked; the other fields are passed to setText as they are.
            if(cd.vatNumber != null) (findViewById(R.id.vatEditText) as EditText).setText(cd.vatNumber)
            (findViewById(R.id.nameEditText) as EditText).setText(cd.name)
            (findViewById(R.id.addressEditText) as EditText).setText(cd.address)
            (findViewById(R.id.zipCodeEditText) as EditText).setText(cd.zipCode)
            (findViewById(R.id.cityEditText) as EditText).setText(cd.city)
        }
        adapter = Adapter_List_Entities(this, listItems)
        (findViewById(R.id.listView) as ListView).adapter = adapter
        (findViewById(R.id.listView) as ListView).onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                // pos indexes listItems directly, which works because the adapter shows that same
                // list in order.
                val iteminfo = listItems[pos]
                selectedCustomer(iteminfo)
            }
        }
        (findViewById(R.id.vatEditText) as EditText).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                searchtext = (findViewById(R.id.vatEditText) as EditText).text.toString()
                // Empty text hides the result list and shows the select-customer button. A search
                // already queued is not removed, but workRunnable checks the length again and does
                // nothing.
                if (searchtext!!.length > 0)
                {
                    // Old matches are cleared at once so they cannot be tapped during the 500 ms
                    // wait.
                    listItems.clear()
                    adapter.notifyDataSetChanged()
                    (findViewById(R.id.listView) as ListView).visibility = View.VISIBLE
                    (findViewById(R.id.selectCustomerButton) as LinearLayout).visibility = View.GONE
                    // Debounce: each change cancels the pending search and schedules a new one.
                    // Typing "5", "50" and "501" within 500 ms of each other runs one search, for
                    // "501", 500 ms after the last key.
                    handler.removeCallbacks(workRunnable)
                    handler.postDelayed(workRunnable, 500)
                }
                else {
                    (findViewById(R.id.listView) as ListView).visibility = View.GONE
                    (findViewById(R.id.selectCustomerButton) as LinearLayout).visibility = View.VISIBLE
                }
            }
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) { }
        })

        (findViewById(R.id.parentView) as RelativeLayout).setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                return onLongClickParent()
            }
        })
        (findViewById(R.id.parentView) as RelativeLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                onClickParent()
            }
        })
        (findViewById(R.id.button1) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                onClickButton1()
            }
        })
        (findViewById(R.id.button2) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                onClickButton2()
            }
        })
        (findViewById(R.id.selectCustomerButton) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                onSelectCustomer()
            }
        })

        // The preference defaults to true, so the keyboard opens unless it was turned off.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_callkeyboard3", true))
        {
            Device.CallKeyboard(this, (findViewById(R.id.vatEditText) as EditText))
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    /**
     * City, address and zip code are overwritten only when the entity has an address; otherwise
     * the values already in the form stay.
     */
    private fun selectedCustomer(iteminfo: MobileEntity) {
        (findViewById(R.id.vatEditText) as EditText).setText(iteminfo.vat)
        (findViewById(R.id.nameEditText) as EditText).setText(iteminfo.name)
        if(iteminfo.address != null) {
            (findViewById(R.id.cityEditText) as EditText).setText(iteminfo.address!!.city)
            (findViewById(R.id.addressEditText) as EditText).setText(iteminfo.address!!.line1)
            (findViewById(R.id.zipCodeEditText) as EditText).setText(iteminfo.address!!.postalCode)
        }
    }

    /**
     * Back counts as confirming: it returns RESULT_OK with the current fields rather than
     * cancelling.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra(PARAMETER_CUSTOMER_DATA, mobileCustomerData as Serializable)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Finishes without setResult, so the caller receives the activity's default cancelled result.
     */
    fun onLongClickParent(): Boolean {
        finish()
        return true
    }

    /**
     * Returns an empty MobileCustomerData with RESULT_OK, which lets the caller clear its customer
     * data.
     */
    fun onClickButton1() {
        val returnIntent = Intent()
        returnIntent.putExtra(PARAMETER_CUSTOMER_DATA, MobileCustomerData() as Serializable)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Setting the flag first makes a single press return the data right away, without the hint.
     */
    fun onClickButton2() {
        alreadyClicked = true
        onClickParent()
    }

    // First click only shows a hint; the second one returns the entered data
    fun onClickParent() {
        if (!alreadyClicked) {
            Toast.makeText(this, R.string.ifyouclick, Toast.LENGTH_SHORT).show()
            alreadyClicked = true
        } else {
            // The Portuguese VAT check runs only when the license has the prefix tested here, and
            // it only shows a warning; the data is returned either way.
            if (mobileCustomerData.vatNumber != null) {
                if(Application.Get(this).license.startsWith("XDPT.") && !Utils.ValidatePTVAT(mobileCustomerData.vatNumber!!)) Toast.makeText(this, R.string.vatinvalid, Toast.LENGTH_LONG).show()
            }

            val returnIntent = Intent()
            returnIntent.putExtra(PARAMETER_CUSTOMER_DATA, mobileCustomerData as Serializable)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    fun onSelectCustomer() {
        startActivityForResult(Intent(applicationContext, Activity_Select_Customer::class.java), Activity_Select_Customer.REQUEST_CODE)
    }

    /**
     * searchtext!! throws on null; refreshList is only reached with non-empty text. neededRuns is
     * raised before the task starts. SERIAL_EXECUTOR runs queued searches one at a time in
     * submission order. The function always returns true.
     */
    private fun loadData(searchtext: String?, page: Int): Boolean {
        val token = (applicationContext as Application).token
        val byteMessage: DeliverableMessage = GetCustomerInfoMessage(searchtext!!, page, Application.employee, token).MakeDeliverable()
        SyncVars.neededRuns += 1
        AsyncTask_GetLocalData(this, this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, byteMessage.prepMessage)
        return true
    }

    fun refreshList(searchText: String?) {
        this.loadData(searchText, 0)
    }

    /**
     * The View argument is ignored; the call simply finishes the activity.
     */
    fun finish(v: View) {
        finish()
    }

    /**
     * The picker returns its entity as a JSON string under PARAMETER_ENTITY, which Gson turns back
     * into a MobileEntity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Activity_Select_Customer.REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    val customer = Gson().fromJson<MobileEntity>(data.getStringExtra(Activity_Select_Customer.PARAMETER_ENTITY), MobileEntity::class.java)
                    selectedCustomer(customer)
                }
            }
        }
    }

    /**
     * An empty list is ignored, which leaves the list already cleared by the text watcher. The
     * cast to MobileEntity relies only on the first element's exact class, so a subclass is
     * rejected.
     */
    override fun transferList(list: ArrayList<Any>) {
        if (list.size != 0 && list[0].javaClass == MobileEntity::class.java) {
            listItems.clear()
            listItems.addAll(list as ArrayList<MobileEntity>)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Board info, exceptions and integer results from the task are ignored.
     */
    override fun transferBoardInfo(boardInfo: BoardInfo) { }

    override fun transferException(exception: MobileException) { }

    override fun transferInt(result: Int) { }

    companion object {
        /**
         * PARAMETER_CUSTOMER_DATA is the extra key for both the incoming pre-fill data and the
         * returned result.
         */
        val REQUEST_CODE = 4
        val PARAMETER_CUSTOMER_DATA = "CUSTOMER_DATA"
    }
}
