/*
 * Collects a customer's VAT, name, address, zip code and city in a full-screen activity, prefilled
 * from a MobileCustomerData extra, and returns them as a Parcelable result under
 * PARAMETER_CUSTOMER_DATA. Typing in the VAT field schedules workRunnable, which goes through
 * refreshList and loadData to a GetLocalDataAsyncTask. Its results come back through transferList
 * into listItems. Tapping a row, or picking a customer in SelectCustomerActivity, fills the fields
 * through selectedCustomer. The text watcher and loadData share queryGeneration so that late
 * responses to older queries are dropped. Confirming takes two taps and, for XDBR or XDPT
 * licenses, a VAT check.
 */
package com.belberen.xdorders.ui.payment_types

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
import android.view.WindowManager
import android.widget.Toast
import com.google.gson.Gson
import com.belberen.xdorders.R
import com.belberen.xdorders.data.network_client.GetLocalDataAsyncTask
import com.belberen.xdorders.databinding.CustomerDataDialogBinding
import com.belberen.xdorders.domain.use_cases.identity.IdentityDocumentValidatorFactory
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.adapters.EntitiesListAdapter
import com.belberen.xdorders.ui.feedback_message.FeedbackMessageDialog
import com.belberen.xdorders.ui.select_customer.SelectCustomerActivity
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileEntity
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.DeliverableMessage
import pt.xd.xdmapi.networkmessages.GetCustomerInfoMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Enumerator

class CustomerDataDialog : Activity(), SendDataFromAsyncTaskToActivity {
    private lateinit var binding : CustomerDataDialogBinding
    private var searchtext: String? = null
    /**
     * Backing list of the adapter, so every clear or add here must be followed by
     * notifyDataSetChanged.
     */
    private val listItems = ArrayList<MobileEntity>()
    lateinit var adapter : EntitiesListAdapter

    /**
     * Phone of the last selected entity. No field shows it, and only selectedCustomer sets it, so
     * it survives edits to the other fields.
     */
    private var mobilePhoneString : String? = null
    /**
     * Bumped on every VAT edit and on every loadData call. A response is shown only if this still
     * equals the value captured when its request started. For example, loadData sets it to 3, then
     * a keystroke sets it to 4, so the response for 3 is dropped.
     */
    private var queryGeneration = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomerDataDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // as? yields null when the extra is absent or of another type, which leaves all fields
        // empty.
        val currentMobileCustomerData =
                intent.getParcelableExtra<Parcelable>(Companion.PARAMETER_CUSTOMER_DATA) as? MobileCustomerData
        if(currentMobileCustomerData!=null) {
            if(currentMobileCustomerData.vatNumber != null) {
                binding.vatEditText.setText(currentMobileCustomerData.vatNumber)
            }
            binding.nameEditText.setText(currentMobileCustomerData.name)
            binding.addressEditText.setText(currentMobileCustomerData.address)
            binding.zipCodeEditText.setText(currentMobileCustomerData.zipCode)
            binding.cityEditText.setText(currentMobileCustomerData.city)
        }

        adapter = EntitiesListAdapter(this, listItems)
        binding.listView.adapter = adapter
        // The position indexes listItems directly, which is valid because the adapter was built
        // over that same list.
        binding.listView.setOnItemClickListener { _, _, position, _ ->
            selectedCustomer(listItems[position])
        }
        binding.vatEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                searchtext = binding.vatEditText.text.toString()
                // Bumping here also discards an in-flight response when the field is cleared and
                // no new search starts.
                queryGeneration++
                if (searchtext!!.isNotEmpty()) {
                    // Old rows are cleared at once, so results for previous text are not shown
                    // while the delayed search waits.
                    listItems.clear()
                    adapter.notifyDataSetChanged()
                    binding.listView.visibility = View.VISIBLE
                    binding.selectCustomerButton.visibility = View.GONE
                    // Debounce: search only after typing has paused
                    handler.removeCallbacks(workRunnable)
                    // Removing first means only the last of several quick edits fires, 500 ms
                    // after it.
                    handler.postDelayed(workRunnable, 500)
                } else {
                    // A pending workRunnable may still fire, but it does nothing because the text
                    // is now empty.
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
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Defaults to true, so the keyboard opens unless the preference was turned off.
        val callkeyboard = sharedPreferences.getBoolean("pref_key_callkeyboard3", true)
        if (callkeyboard) {
            Device.callKeyboard(this, binding.vatEditText)
            window
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    private fun selectedCustomer(entity: MobileEntity) {
        binding.vatEditText.setText(entity.vat)
        binding.nameEditText.setText(entity.name)
        // Without an address the city, address and zip fields are cleared, so no previous
        // customer's data remains.
        if (entity.address != null) {
            binding.cityEditText.setText(entity.address!!.city)
            binding.addressEditText.setText(entity.address!!.line1)
            binding.zipCodeEditText.setText(entity.address!!.postalCode)
        } else {
            binding.cityEditText.setText("")
            binding.addressEditText.setText("")
            binding.zipCodeEditText.setText("")
        }
        mobilePhoneString = entity.mobilePhone
    }

    /**
     * Bound to the main looper, so workRunnable runs on the UI thread, where the binding can be
     * read.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val workRunnable = Runnable {
        // Rereads the field when it fires, so the search uses the text as it stands after the
        // pause.
        searchtext = binding.vatEditText.text.toString()
        if (searchtext!!.isNotEmpty()) {
            refreshList(searchtext)
        }
    }

    /**
     * Builds a new object on each access from the current field contents. An empty field leaves
     * its property unset, so a cleared field is never sent as "". onClickParent reads this twice
     * and gets two separate objects.
     */
    private val mobileCustomerData: MobileCustomerData
        get() {
            val mobileCustomerData = MobileCustomerData()
            if (binding.vatEditText.text.toString().isNotEmpty()) {
                mobileCustomerData.vatNumber = binding.vatEditText.text.toString()
            }
            if (binding.nameEditText.text.toString().isNotEmpty()) {
                mobileCustomerData.name = binding.nameEditText.text.toString()
            }
            if (binding.addressEditText.text.toString().isNotEmpty()) {
                mobileCustomerData.address = binding.addressEditText.text.toString()
            }
            if (binding.zipCodeEditText.text.toString().isNotEmpty()) {
                mobileCustomerData.zipCode = binding.zipCodeEditText.text.toString()
            }
            if (binding.cityEditText.text.toString().isNotEmpty()) {
                mobileCustomerData.city = binding.cityEditText.text.toString()
            }
            if (!mobilePhoneString.isNullOrEmpty()) {
                mobileCustomerData.phone= mobilePhoneString
            }
            return mobileCustomerData
        }

    override fun onBackPressed() {
        // Back returns the current fields with RESULT_OK rather than cancelling.
        val returnIntent = Intent().putExtra(PARAMETER_CUSTOMER_DATA, mobileCustomerData as Parcelable)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Closes without calling setResult here, so the caller gets no customer data from this path.
     */
    private fun onLongClickParent(): Boolean {
        finish()
        return true
    }

    private fun onClickButton1() {
        // Returns an empty MobileCustomerData, which lets the caller clear its customer data.
        val returnIntent = Intent().putExtra(PARAMETER_CUSTOMER_DATA, MobileCustomerData() as Parcelable)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    private var alreadyClicked = false
    private fun onClickButton2() {
        // Setting the flag first makes onClickParent skip the warning toast and go straight to the
        // return path.
        alreadyClicked = true
        onClickParent()
    }

    // The first tap only warns; a second tap returns the data
    private fun onClickParent() {
        // The flag is never reset, so after the first tap every later tap takes the return path.
        // After a failed check, the next tap validates again.
        if(!alreadyClicked){
            Toast.makeText(this, R.string.ifyouclick, Toast.LENGTH_SHORT).show()
            alreadyClicked = true
        }else{
            val isCountryBR = Application[this].license.startsWith("XDBR")
            val isCountryPT = Application[this].license.startsWith("XDPT")
            // Only sets the result. finish happens once, after both branches.
            val runReturn = {
                val returnIntent = Intent()
                returnIntent.putExtra(PARAMETER_CUSTOMER_DATA, mobileCustomerData as Parcelable)
                setResult(RESULT_OK, returnIntent)
                returnIntent
            }
            if(isCountryBR || isCountryPT) {
                val vatNumber = mobileCustomerData.vatNumber
                // An empty VAT field leaves vatNumber null, so validation is skipped and the data
                // is returned without it.
                if(vatNumber != null){
                    // The label is inserted into both the warning title and the summary.
                    val identityLabel = if(isCountryBR) "CPF/CNPJ" else "NIF"
                    val validator = IdentityDocumentValidatorFactory.create()
                    val isValid = validator.isValid(vatNumber)
                    if(!isValid){
                        FeedbackMessageDialog(Enumerator.MessageType.WARNING,
                                String.format(getString(pt.xd.xdmapi.R.string.invalidVatNumber), identityLabel),
                                String.format(getString(pt.xd.xdmapi.R.string.invalidVatNumberSummary), identityLabel), this).showFeedbackMessageDialog()
                        // Returning here keeps the dialog open with no result, so the user can
                        // correct the number.
                        return
                    }
                }
                runReturn()
            }else{
                runReturn()
            }
            finish()
        }
    }

    private fun onSelectCustomer() {
        val activityIntent = Intent(applicationContext, SelectCustomerActivity::class.java)
        // The chosen customer comes back in onActivityResult.
        startActivityForResult(activityIntent, SelectCustomerActivity.REQUEST_CODE)
    }

    private fun loadData(searchText: String?, page: Int): Boolean {
        val application = applicationContext as Application
        // searchText!! requires a non-null value. workRunnable only calls with non-empty text, and
        // refreshList always asks for page 0.
        val model: DeliverableMessage = GetCustomerInfoMessage(searchText!!, page, Application.employee, application.token).makeDeliverable()
        ++SyncVars.neededRuns
        // Captured for the callback below, so this request's response can later be compared
        // against newer queries.
        val generation = ++queryGeneration
        // Every callback is delegated to this activity except transferList, which is forwarded
        // only while its generation is still current.
        GetLocalDataAsyncTask(this, object : SendDataFromAsyncTaskToActivity by this@CustomerDataDialog {
            override fun transferList(list: ArrayList<Any>) {
                if (generation == queryGeneration) this@CustomerDataDialog.transferList(list)
            }
        })
                .executeOnExecutor(
                        AsyncTask.SERIAL_EXECUTOR,
                        model.prepMessage
                )
        return true
    }

    private fun refreshList(searchText: String?) {
        loadData(searchText, 0)
    }

    /**
     * Exceptions and other payloads are ignored, so a failed search leaves the list as the text
     * watcher left it.
     */
    override fun transferBoardInfo(boardInfo: BoardInfo?) {}
    override fun transferInt(integer: Int) {}
    override fun transferException(exception: MobileException) {}
    /**
     * Finishes without setting a result. Its View parameter matches a click-handler signature.
     */
    fun finish(v: View) {
        super.finish()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SelectCustomerActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if(data!=null){
                    val gson = Gson()
                    // The entity arrives as a JSON string under "entity" and is parsed with Gson.
                    val mobileEntity = gson.fromJson(data.getStringExtra("entity"), MobileEntity::class.java)
                    selectedCustomer(mobileEntity)
                }
            }
        }
    }

    override fun transferList(list: ArrayList<Any>) {
        // Only the first element's class is checked. An empty list is ignored, and since the
        // watcher already cleared the rows, a search with no matches shows an empty list.
        if (list.size != 0 && list[0].javaClass == MobileEntity::class.java) {
            listItems.clear()
            listItems.addAll(list as Collection<MobileEntity>)
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        const val REQUEST_CODE = 4
        /**
         * The same key carries the prefill data in and the result data out.
         */
        const val PARAMETER_CUSTOMER_DATA = "CUSTOMER_DATA"
    }
}
