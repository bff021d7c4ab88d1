/*
 * Shows a searchable customer list and returns the tapped customer to the calling screen. Each
 * edit of the search bar empties the list and restarts a 500 ms timer. When the timer fires with
 * non-empty text, a page-0 customer query goes through GetLocalDataAsyncTask on AsyncTask's serial
 * executor. Results come back through the SendDataFromAsyncTaskToActivity callbacks, where
 * counters discard replies to queries sent before the latest edit. Back and the first button end
 * the screen with RESULT_CANCELED.
 */
package com.belberen.xdorders.use_cases.select_customer

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.google.gson.Gson
import com.belberen.xdorders.GetLocalDataAsyncTask
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.adapters.EntitiesListAdapter
import com.belberen.xdorders.databinding.ListItemsActivityBinding
import com.belberen.xdorders.use_cases.order.OrderActivity
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileEntity
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.DeliverableMessage
import pt.xd.xdmapi.networkmessages.GetCustomerInfoMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.CustomActivity

class SelectCustomerActivity() : CustomActivity() , SendDataFromAsyncTaskToActivity {

    /**
     * PARAMETER_ENTITY is the result extra key; the chosen MobileEntity travels under it as a Gson
     * JSON string.
     */
    companion object {
        //region const internals
        const val REQUEST_CODE = 3
        //endregion

        //region const in-outs
        const val PARAMETER_ENTITY = "entity"
        //endregion
    }

    //region module internals
    private lateinit var binding: ListItemsActivityBinding
    private lateinit var application: Application
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var searchText: String
    private val listItems = ArrayList<MobileEntity>()
    private lateinit var adapter: EntitiesListAdapter
    private val handler = Handler(Looper.getMainLooper())
    /**
     * requestsSent and responsesReceived count queries and their replies, with results and
     * exceptions counted alike; lastStaleRequest records how many queries had been sent before the
     * latest edit. The check assumes exactly one reply per request, arriving in send order.
     */
    private var requestsSent = 0
    private var responsesReceived = 0
    private var lastStaleRequest = 0
    //endregion

    //region Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ListItemsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        application = Application.get(this)

        // statusBarColor exists only from API 21; older devices keep the default bar color.
        if (Build.VERSION.SDK_INT >= 21)
            window.statusBarColor = Color.parseColor(application.backgroundColor1)

        binding.buttons.setBackgroundColor(Color.parseColor(application.backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(application.backgroundColor3))

        //cria dataprovider
        dataProvider = OfflineDataProvider(this)

        //título da view
        binding.customActionBar.title.setText(R.string.customers)

        adapter = EntitiesListAdapter(this, listItems)
        binding.listView.adapter = adapter
        //region Events
        binding.listView.setOnItemClickListener { _, _, position, _ ->
            val returnIntent = Intent()
            returnIntent.putExtra(PARAMETER_ENTITY, Gson().toJson(listItems[position]))
            setResult(RESULT_OK, returnIntent)
            finish()
        }

        binding.searchBarTxt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, i: Int, i2: Int, i3: Int) { }
            override fun beforeTextChanged(s: CharSequence, i: Int, i2: Int, i3: Int) { }
            // Each edit clears the shown results, marks every request sent so far as stale and
            // replaces any pending search, so only the last edit within 500 ms queries. For
            // example, three letters typed 200 ms apart send one query, 500 ms after the third.
            override fun afterTextChanged(s: Editable) {
                listItems.clear()
                adapter.notifyDataSetChanged()
                lastStaleRequest = requestsSent
                handler.removeCallbacks(workRunnable)
                handler.postDelayed(workRunnable, 500)
            }
        })

        binding.searchBarImg.setOnClickListener { focusSearch() }
        binding.button1.setOnClickListener { back() }
        //endregion
    }

    override fun onBackPressed() {
        back()
    }
    //endregion

    //region Back
    fun finish(v: View) = back()
    /**
     * The OrderActivity intent is only result data returned with RESULT_CANCELED; it starts
     * nothing.
     */
    private fun back() {
        val intent = Intent(this, OrderActivity::class.java)
        setResult(RESULT_CANCELED, intent)
        finish()
    }
    //endregion

    //region loadData
    private fun loadData(searchText: String, page: Int) : Boolean{
        // The serial executor runs these tasks one at a time in submission order, which the reply
        // counting relies on.
        val data: DeliverableMessage = GetCustomerInfoMessage(searchText, page, Application.employee, (applicationContext as Application).token).makeDeliverable()
        SyncVars.neededRuns++
        requestsSent++
        GetLocalDataAsyncTask(this, this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data.prepMessage)
        return true
    }

    private val workRunnable = Runnable {
        searchText = binding.searchBarTxt.text.toString()
        // Empty text sends no query, so clearing the search bar leaves the list empty.
        if (searchText.length > 0)
            refreshList(searchText)
    }

    private fun refreshList(searchText: String) {
        loadData(searchText, 0)
    }
    //endregion

    //region DataTransfer
    override fun transferBoardInfo(boardInfo: BoardInfo){
        throw NotImplementedError()
    }
    override fun transferInt(id: Int) {
        throw NotImplementedError()
    }
    override fun transferList(list: ArrayList<Any>) {
        // Example: two queries are sent, then an edit sets lastStaleRequest to 2; replies one and
        // two are dropped and the third fills the list. Exceptions also advance the count, so
        // later replies stay matched to their requests.
        responsesReceived++
        // Responses to requests sent before the last keystroke belong to an older query.
        if (responsesReceived <= lastStaleRequest)
            return
        // An empty result, or one whose first element is not exactly MobileEntity, leaves the list
        // as the last edit cleared it.
        if (list.size != 0) {
            if (list[0].javaClass == MobileEntity::class.java) {
                listItems.clear()
                @Suppress("UNCHECKED_CAST")
                listItems.addAll(list as MutableList<MobileEntity>)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun transferException(exception: MobileException) {
        responsesReceived++
        Toast.makeText(this, exception.toString(this), Toast.LENGTH_LONG).show()
    }
    //endregion

    //region other
    private fun focusSearch() {
        binding.searchBarTxt.requestFocus()
        Device.callKeyboard(this, binding.searchBarTxt)
    }
    //endregion
}
