/*
 * Collects a customer's VAT number, name, address, zip code and city, and returns them to the
 * caller as a MobileCustomerData extra under PARAMETER_CUSTOMER_DATA. The fields can be prefilled
 * from an object passed in, from a tapped search result, or from an entity returned by
 * SelectCustomerActivity. Typing in the VAT field clears the result list and debounces a search:
 * after 500 ms workRunnable calls refreshList. refreshList queues a GetCustomerInfoMessage on
 * GetLocalDataAsyncTask, and MobileEntity results given to transferList fill listItems for the
 * adapter. Confirming takes two taps on the parent view, or one tap on button2, because the first
 * parent tap only shows a hint.
 */
package com.belberen.xdorders.use_cases.payment_types

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import com.google.gson.Gson
import com.belberen.xdorders.GetLocalDataAsyncTask
import com.belberen.xdorders.R
import com.belberen.xdorders.adapters.EntitiesListAdapter
import com.belberen.xdorders.databinding.CustomerDataDialogBinding
import com.belberen.xdorders.use_cases.select_customer.SelectCustomerActivity
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Utils

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileEntity
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.GetCustomerInfoMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.utils.Device

class CustomerDataDialog : Activity(), SendDataFromAsyncTaskToActivity {

    private lateinit var binding: CustomerDataDialogBinding
    /**
     * This is the adapter's backing list, so every change must be followed by
     * notifyDataSetChanged.
     */
    private val listItems = ArrayList<MobileEntity>()
    /**
     * Bound to the main looper, so the debounced runnable runs on the UI thread, where it can read
     * the views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The first parent tap sets this flag, and the next tap confirms.
     */
    private var alreadyClicked = false
    private var searchtext: String? = null

    lateinit var adapter: EntitiesListAdapter

    /**
     * Reads the field when it runs, not when it was posted, so the search uses the text after
     * typing pauses. Empty text starts no search.
     */
    private val workRunnable = Runnable {
        searchtext = binding.vatEditText.text.toString()
        if (searchtext!!.length > 0) refreshList(searchtext!!)
    }

    /**
     * Built anew from the current fields on every read. Blank fields are left unset rather than
     * set to "", so if only the VAT field is filled, only vatNumber is assigned.
     */
    private val mobileCustomerData: MobileCustomerData
        get() {
            val mobileCustomerData = MobileCustomerData()
            if (binding.vatEditText.text.toString().length > 0)
                mobileCustomerData.vatNumber = binding.vatEditText.text.toString()
            if (binding.nameEditText.text.toString().length > 0)
                mobileCustomerData.name = binding.nameEditText.text.toString()
            if (binding.addressEditText.text.toString().length > 0)
                mobileCustomerData.address = binding.addressEditText.text.toString()
            if (binding.zipCodeEditText.text.toString().length > 0)
                mobileCustomerData.zipCode = binding.zipCodeEditText.text.toString()
            if (binding.cityEditText.text.toString().length > 0)
                mobileCustomerData.city = binding.cityEditText.text.toString()

            return mobileCustomerData
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomerDataDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val intent = intent
        // The safe cast gives null when the extra is missing or is another type, and the fields
        // then stay empty.
        val passedobject = intent.getParcelableExtra<Parcelable>(PARAMETER_CUSTOMER_DATA) as? MobileCustomerData
        if (passedobject != null) {
            // Only the VAT is guarded against null. The other fields are set from the passed
            // object whatever their value.
            if (passedobject.vatNumber != null)
                binding.vatEditText.setText(passedobject.vatNumber)
            binding.nameEditText.setText(passedobject.name)
            binding.addressEditText.setText(passedobject.address)
            binding.zipCodeEditText.setText(passedobject.zipCode)
            binding.cityEditText.setText(passedobject.city)
        }

        adapter = EntitiesListAdapter(this, listItems)
        binding.listView.adapter = adapter
        // The adapter was built over listItems, so the row position i indexes straight into it.
        binding.listView.setOnItemClickListener { adapter, view, i, l ->
            selectedCustomer(listItems[i])
        }
        binding.vatEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                searchtext = binding.vatEditText.text.toString()
                // Old results are cleared at once so stale matches don't show while the search
                // waits, and the list takes the place of the select button.
                if (searchtext!!.length > 0) {
                    listItems.clear()
                    adapter.notifyDataSetChanged()
                    binding.listView.visibility = View.VISIBLE
                    binding.selectCustomerButton.visibility = View.GONE
                    // Debounce the search until typing pauses
                    handler.removeCallbacks(workRunnable)
                    // Removing the pending runnable first means only the last keystroke within 500
                    // ms starts a search. For example, typing "12" and then "3" within 300 ms
                    // gives one search, for "123".
                    handler.postDelayed(workRunnable, 500)
                } else {
                    // A runnable that is still pending is not removed here. When it runs it finds
                    // empty text and does nothing.
                    binding.listView.visibility = View.GONE
                    binding.selectCustomerButton.visibility = View.VISIBLE
                }
            }
        })
        binding.parentView.setOnLongClickListener { onLongClickParent() }
        binding.parentView.setOnClickListener { onClickParent() }
        binding.button1.setOnClickListener { onClickButton1() }
        binding.button2.setOnClickListener { onClickButton2() }
        binding.selectCustomerButton.setOnClickListener { onSelectCustomer() }

        // The keyboard is shown by default when the preference has never been set.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_callkeyboard3", true)) {
            Device.callKeyboard(this, binding.vatEditText)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    /**
     * The address fields are overwritten only when the entity has an address; otherwise the
     * earlier values remain.
     */
    private fun selectedCustomer(mobileEntity: MobileEntity) {
        binding.vatEditText.setText(mobileEntity.vat)
        binding.nameEditText.setText(mobileEntity.name)
        if (mobileEntity.address != null) {
            binding.cityEditText.setText(mobileEntity.address!!.city)
            binding.addressEditText.setText(mobileEntity.address!!.line1)
            binding.zipCodeEditText.setText(mobileEntity.address!!.postalCode)
        }
    }

    override fun onBackPressed() {
        // Back returns the current fields as RESULT_OK rather than cancelling.
        val intent = Intent().putExtra(PARAMETER_CUSTOMER_DATA, mobileCustomerData)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onLongClickParent(): Boolean {
        // Closes without calling setResult, so the caller gets RESULT_CANCELED.
        finish()
        return true
    }

    private fun onClickButton1() {
        // Returns an empty MobileCustomerData, clearing any customer data the caller holds.
        val intent = Intent().putExtra(PARAMETER_CUSTOMER_DATA, MobileCustomerData())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onClickButton2() {
        // Arming the flag first sends onClickParent straight down the confirm path.
        alreadyClicked = true
        onClickParent()
    }

    private fun onClickParent() {
        if (alreadyClicked) {
            if (mobileCustomerData.vatNumber != null) {
                // The VAT check runs only for licenses that start with "XDPT.". A failed check
                // only shows a toast, and the data is still returned.
                if (Application.get(this).license.startsWith("XDPT.")) {
                    if (!Utils.validatePTVAT(mobileCustomerData.vatNumber!!)) {
                        Toast.makeText(this, R.string.vatinvalid, Toast.LENGTH_LONG).show()
                    }
                }
            }
            val intent = Intent()
            intent.putExtra(PARAMETER_CUSTOMER_DATA, mobileCustomerData)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // First tap: shows a hint and arms the next tap to confirm.
            Toast.makeText(this, R.string.ifyouclick, Toast.LENGTH_SHORT).show()
            alreadyClicked = true
        }
    }

    private fun onSelectCustomer() {
        val i = Intent(applicationContext, SelectCustomerActivity::class.java)
        // The request code 3 must match the check in onActivityResult.
        startActivityForResult(i, 3)
    }

    private fun loadData(searchText: String, page: Int): Boolean {
        // Builds the request from the search text, the page, the employee and the app token. It is
        // queued on the serial executor so requests run one at a time in order, with this activity
        // passed as the receiver for results.
        val getCustomerInfoMessage = GetCustomerInfoMessage(searchText, page, Application.Companion.employee, (applicationContext as Application).token).makeDeliverable()
        SyncVars.neededRuns = SyncVars.neededRuns + 1
        GetLocalDataAsyncTask(this, this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, arrayOf(getCustomerInfoMessage.prepMessage))
        return true
    }

    private fun refreshList(searchText: String) {
        loadData(searchText, 0)
    }

    fun finish(v: View) {
        finish()
    }

    override fun onActivityResult(requestcode: Int, resultcode: Int, data: Intent?) {
        if (requestcode == 3) {
            if (resultcode == Activity.RESULT_OK) {
                if (data != null) {
                    // The chosen entity comes back as JSON in the "entity" string extra and is
                    // parsed with Gson before it fills the fields.
                    val temp = Gson().fromJson(data.getStringExtra("entity"), MobileEntity::class.java)
                    selectedCustomer(temp)
                }
            }
        }
    }

    override fun transferInt(id: Int) {

    }

    override fun transferList(list: ArrayList<Any>) {
        // An empty list is ignored, so earlier results stay. The first element's class decides
        // whether the list is taken as MobileEntity results; any other list is ignored.
        if (list.size == 0) return
        if (list[0].javaClass == MobileEntity::class.java) {
            listItems.clear()
            listItems.addAll(list as ArrayList<MobileEntity>)
            adapter.notifyDataSetChanged()
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo) {

    }

    override fun transferException(exception: MobileException) {

    }

    companion object {

        /**
         * The same key is used for the incoming prefill and for the outgoing result.
         */
        const val PARAMETER_CUSTOMER_DATA = "CUSTOMER_DATA"
        const val REQUEST_CODE = 4
    }
}
