/*
 * Lets the user search customers and hand one back to the calling screen. Each edit of the search
 * bar clears the shown list, bumps queryGeneration and reschedules workRunnable on the main-thread
 * handler 500 ms later, so a lookup starts only after typing pauses. The lookup sends a
 * GetCustomerInfoMessage through GetLocalDataAsyncTask on the serial executor, and results come
 * back through transferList, which refills listItems and refreshes the adapter. Tapping a row ends
 * the activity with RESULT_OK and the entity as JSON, while every back path ends it with
 * RESULT_CANCELED.
 */
package com.belberen.xdorders.ui.select_customer

import android.app.Activity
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
import android.widget.AdapterView
import android.widget.Toast
import com.google.gson.Gson
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.data.network_client.GetLocalDataAsyncTask
import com.belberen.xdorders.databinding.ListItemsActivityBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.adapters.EntitiesListAdapter
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileEntity
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.GetCustomerInfoMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.CustomActivity

class SelectCustomerActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {

    private lateinit var binding: ListItemsActivityBinding
    private lateinit var adapter: EntitiesListAdapter
    /**
     * Passed to the adapter at creation and only changed in place, never reassigned; each change
     * is followed by notifyDataSetChanged.
     */
    private val listItems: ArrayList<MobileEntity> = ArrayList()
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var searchText: String
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Tags each lookup so a result is shown only if no text edit or newer lookup has bumped the
     * counter since that lookup started.
     */
    private var queryGeneration = 0
    private lateinit var application: Application

    /**
     * Reads the text as it is when the delay expires, not when it was scheduled; empty text skips
     * the lookup and leaves the list that afterTextChanged already cleared.
     */
    private val workRunnable: Runnable = Runnable {
        searchText = binding.searchBarTxt.text.toString()
        if (searchText.isNotEmpty()) {
            refreshList(searchText)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ListItemsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        application = Application.get(this)
        // statusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(application.backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(application.backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(application.backgroundColor3))

        dataProvider = OfflineDataProvider(this)

        binding.customActionBar.title.setText(R.string.customers)
        adapter = EntitiesListAdapter(this@SelectCustomerActivity, listItems)
        binding.listView.setAdapter(adapter)

        binding.listView.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            val intent = Intent()
            // Position i indexes listItems directly, so row order must match listItems; the entity
            // goes back as a Gson JSON string under PARAMETER_ENTITY.
            intent.putExtra(PARAMETER_ENTITY, Gson().toJson(listItems[i]))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        binding.searchBarTxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                listItems.clear()
                adapter.notifyDataSetChanged()
                // Makes any lookup still in flight stale, so its late result cannot refill the
                // list that was just cleared.
                queryGeneration++
                // Removes any pending runnable from the message queue and posts it again with a delay
                handler.removeCallbacks(workRunnable)
                handler.postDelayed(workRunnable, 500L)
            }
        })

        binding.searchBarImg.setOnClickListener { focusSearch() }
        binding.button1.setOnClickListener { back() }
    }

    private fun loadData(searchText: String?, page: Int): Boolean {

        val application = applicationContext as Application

        GetCustomerInfoMessage(searchText ?: "", page, Application.employee, application.token)
            .makeDeliverable()
            .run {
                // Increments a shared counter in SyncVars before the task is launched.
                SyncVars.neededRuns++
                val generation = ++queryGeneration
                // SERIAL_EXECUTOR runs lookups one at a time, in the order they were started.
                GetLocalDataAsyncTask(this@SelectCustomerActivity,
                    object : SendDataFromAsyncTaskToActivity by this@SelectCustomerActivity {
                        override fun transferList(list: ArrayList<Any>) {
                            if (generation == queryGeneration) this@SelectCustomerActivity.transferList(list)
                        }
                    })
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, prepMessage)
            }

        // Always true; refreshList ignores the value.
        return true
    }

    private fun refreshList(searchText: String?) {
        // Always asks for page 0; this activity never requests later pages.
        loadData(searchText, 0)
    }

    private fun focusSearch() {
        binding.searchBarTxt.requestFocus()
        Device.callKeyboard(this, binding.searchBarTxt)
    }

    private fun back() {
        val intent = Intent(this, OrderActivity::class.java)
        // The intent names OrderActivity but is only returned as result data along with
        // RESULT_CANCELED; no activity is started here.
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * The View parameter lets layout XML bind this as an onClick handler; it ends the screen the
     * same way as back.
     */
    fun finish(v: View) {
        back()
    }

    override fun transferInt(id: Int) {
        TODO()
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        TODO()
    }

    override fun transferList(list: ArrayList<Any>) {
        // Empty lists, and lists whose first element is not exactly MobileEntity (subclasses fail
        // this javaClass test), are ignored. Only the first element is checked before the cast
        // below.
        if (list.isEmpty() || list[0].javaClass != MobileEntity::class.java) return

        listItems.apply {
            clear()
            addAll(list as MutableCollection<out MobileEntity>)
        }
        adapter.notifyDataSetChanged()
    }

    override fun transferException(exception: MobileException) {
        // Shows the error as a long toast; listItems is left as it was.
        Toast.makeText(this, exception.toString(this), Toast.LENGTH_LONG).show()
    }

    companion object {
        const val REQUEST_CODE = 3
        const val PARAMETER_ENTITY = "entity"
    }

}
