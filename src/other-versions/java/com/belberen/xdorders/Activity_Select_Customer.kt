/*
 * Lets the user search customers and returns the chosen one to the calling activity as JSON. Each
 * edit of the search box clears the list and schedules a lookup 500 ms later on the main thread.
 * The lookup builds a GetCustomerInfoMessage and runs it on AsyncTask_GetLocalData, passing this
 * activity, which implements the callbacks that take the results. transferList fills the shared
 * listItems and transferException shows a toast. Tapping a row returns it with RESULT_OK, and
 * every back path returns RESULT_CANCELED.
 */
package com.belberen.xdorders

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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.google.gson.Gson
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileEntity
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.GetCustomerInfoMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

/**
 * Shows list of entities and return the selected entity
 */
class Activity_Select_Customer : CustomActivity(), SendDataFromAsyncTaskToActivity {

    //vars
    private var dataProvider: OfflineDataProvider? = null
    private lateinit var application: Application
    private lateinit var searchtext: String
    private val listItems = ArrayList<MobileEntity>()
    private lateinit var adapter: Adapter_List_Entities
    /**
     * Bound to the main looper so the delayed search runs on the UI thread, where views and the
     * adapter may be touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reads the box when it fires, not when it was scheduled, so only the latest text is searched;
     * an empty box starts no search and leaves the list cleared.
     */
    private val workRunnable = Runnable {
        searchtext = findViewById<EditText>(R.id.searchBar_txt).text.toString()
        if (searchtext.isNotEmpty()) {
            refreshList(searchtext)
        }
    }

    companion object {
        val REQUEST_CODE = 3
        /**
         * Extra key under which the chosen MobileEntity is returned, serialised with Gson.
         */
        val PARAMETER_ENTITY = "entity"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_items)

        application = Application.Get(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(application.backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(application.backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(application.backgroundColor3))
        dataProvider = OfflineDataProvider(this)
        findViewById<ActionBar>(R.id.customActionBar).title.setText(R.string.customers)

        adapter = Adapter_List_Entities(this, listItems)
        findViewById<ListView>(R.id.listView).adapter = adapter
        findViewById<ListView>(R.id.listView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent()
                // position indexes listItems directly because the adapter was built over this same
                // list object.
                intent.putExtra(PARAMETER_ENTITY, Gson().toJson(listItems[position]))
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        findViewById<EditText>(R.id.searchBar_txt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clearing at once hides results for the previous text while the new search is
                // still waiting.
                listItems.clear()
                adapter.notifyDataSetChanged()

                // Removing the pending runnable before reposting debounces typing: entering "abc"
                // quickly schedules three times, but only the run 500 ms after "c" searches.
                handler.removeCallbacks(workRunnable)
                handler.postDelayed(workRunnable, 500)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<AppCompatImageView>(R.id.searchBar_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                focusSearch()
            }
        })

        this.findViewById<LinearLayout>(R.id.button1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                back()
            }
        })
    }

    private fun loadData(searchTxt: String, lastIndex: Int): Boolean {
        val application = applicationContext as Application
        val msg = GetCustomerInfoMessage(searchTxt, lastIndex, Application.employee, application.token).MakeDeliverable()
        // Counts one more pending run in the shared SyncVars.neededRuns before the task is queued
        // on the serial executor, so lookups run one after another.
        SyncVars.neededRuns++
        AsyncTask_GetLocalData(this, this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, msg.prepMessage)
        return true
    }

    fun refreshList(searchTxt: String) {
        // A new search always starts at index 0.
        loadData(searchTxt, 0)
    }

    fun focusSearch() {
        findViewById<EditText>(R.id.searchBar_txt).requestFocus()
        Device.CallKeyboard(this, findViewById<EditText>(R.id.searchBar_txt))
    }

    fun back() {
        // The cancel result carries an intent that names Activity_Orders.
        setResult(Activity.RESULT_CANCELED, Intent(this, Activity_Orders::class.java))
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Takes a View so it can serve as a click handler, and follows the same cancel path as the
     * back button.
     */
    fun finish(v: View) {
        back()
    }

    override fun transferInt(value: Int) {
        TODO()
    }

    override fun transferBoardInfo(value: BoardInfo) {
        TODO()
    }

    override fun transferList(list: ArrayList<Any>) {
        // An empty result, or one whose first element is not a MobileEntity, leaves the current
        // items unchanged; only the first element's class is checked before the whole list is
        // cast.
        if (list.size != 0) {
            if (list[0]?.javaClass == MobileEntity::class.java) {
                listItems.clear()
                listItems.addAll(list as ArrayList<MobileEntity>)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun transferException(value: MobileException) {
        // The error is shown as a long toast, and the list keeps whatever it held.
        Toast.makeText(this, value.toString(this), Toast.LENGTH_LONG).show()
    }
}
