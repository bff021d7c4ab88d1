/*
 * Shows the offline items from OfflineDataProvider in a list that is filtered as the user types in
 * the search box. Tapping a row returns that item's id to the caller as a RESULT_OK extra under
 * PARAMETER_ITEM_ID. Both the back button and button1 return RESULT_CANCELED instead. The adapter
 * holds the same list object as listItems, so the search refill clears and refills it in place and
 * then notifies the adapter.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

class Activity_List_Items : CustomActivity() {
    companion object {
        var REQUEST_CODE = 3
            private set
        var PARAMETER_ITEM_ID = "itemId"
            private set
    }

    private var listItems = ArrayList<MobileItem>()

    private lateinit var dataProvider: OfflineDataProvider

    private lateinit var adapter: Adapter_List_Items

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_items)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        dataProvider = OfflineDataProvider(this)

        findViewById<ActionBar>(R.id.customActionBar).title.setText(R.string.items)

        // The adapter is built on this same object, so from here on the list is changed only
        // through clear and addAll, never reassigned.
        listItems = dataProvider.items
        adapter = Adapter_List_Items(this, listItems)

        findViewById<ListView>(R.id.listView).adapter = this.adapter
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, view, position, id ->
            val i = Intent()
            // The position indexes listItems directly, which matches what the adapter shows
            // because both share one list.
            i.putExtra(PARAMETER_ITEM_ID, listItems[position].id)
            setResult(Activity.RESULT_OK, i)
            finish()
        }

        findViewById<EditText>(R.id.searchBar_txt).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit reloads from the data provider; clearing the box gives the empty-text
                // branch and the full list again.
                refreshList(findViewById<EditText>(R.id.searchBar_txt).text.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<RelativeLayout>(R.id.searchBar).setOnClickListener {
            focusSearch()
        }

        findViewById<LinearLayout>(R.id.button1).setOnClickListener {
            back()
        }
    }

    //Method to clear old information before inserting the new one.
	fun refreshList(searchtext : String) {
		// Clears first so results from the previous search are not kept alongside the new ones.
		listItems.clear()
			
		if (searchtext.length == 0) {
            listItems.addAll(dataProvider.items)
		} else {
            listItems.addAll(dataProvider.searchItems(searchtext))
		}
		
		// Without this notify the ListView keeps drawing rows from the old contents.
		adapter.notifyDataSetChanged()
	}
	
	//Method to focus on search text box and open keyboard
    fun focusSearch() {
		findViewById<EditText>(R.id.searchBar_txt).requestFocus()
		Device.CallKeyboard(this, findViewById<EditText>(R.id.searchBar_txt));
    }

	fun back() {
		// The cancel result still carries an intent, but it has no item id extra.
		setResult(Activity.RESULT_CANCELED , Intent(this, Activity_Orders::class.java))
		finish()
	}

    override fun onBackPressed() {
        back()
    }
	
	//Method to return to parent activity
    fun finish(v: View) {
        finish()
    }
}
