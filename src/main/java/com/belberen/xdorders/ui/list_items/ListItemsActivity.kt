/*
 * Lets the user pick one stored item and returns its id to the calling screen as an activity
 * result. The list is loaded once in onCreate, and the same ArrayList object is handed to the
 * adapter, so refreshList refills it in place and then only has to notify the adapter. Typing in
 * the search bar filters the list. Picking a row returns RESULT_OK with the id, while the back
 * button or the back key returns RESULT_CANCELED.
 */
package com.belberen.xdorders.ui.list_items

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.ListItemsActivityBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.order.OrderActivity

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.CustomActivity

class ListItemsActivity : CustomActivity() {

    private lateinit var binding: ListItemsActivityBinding
    private var listItems = ArrayList<MobileItem>()
    private lateinit var adapter: ItemsListAdapter
    private lateinit var dataProvider: OfflineDataProvider


    companion object{
        /**
         * The chosen item's id is put in the result intent under this key, and callers read it
         * back with the same constant.
         */
        const val PARAMETER_ITEM_ID = "itemId"
        const val REQUEST_CODE = 3
    }

    override fun
            onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListItemsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= 21)
            // Each colour string from Application goes through Color.parseColor, which throws if
            // the string is not a valid colour.
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)

        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))


        dataProvider = OfflineDataProvider(this)

        binding.customActionBar.title.setText(R.string.items)
        listItems = dataProvider.getItems()
        // The adapter keeps this exact list reference, so later code must change listItems in
        // place rather than assign a new list.
        adapter = ItemsListAdapter(this, listItems)
        binding.listView.setAdapter(adapter)
        binding.listView.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->

            val i = Intent()
            // The position indexes listItems directly, which matches the row shown because the
            // adapter reads the same list.
            i.putExtra(PARAMETER_ITEM_ID, listItems[position].id)
            setResult(Activity.RESULT_OK, i)
            finish() }
        binding.searchBarTxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // This runs after every edit, so each keystroke starts a new query against the
                // data provider.
                refreshList(binding.searchBarTxt.text.toString())
            }
        })

        binding.searchBar.setOnClickListener { onFocusSearch() }
        binding.button1.setOnClickListener { onBack() }
    }

    fun refreshList(searchText: String) {
        // Clearing and refilling keeps the object the adapter holds, so notifyDataSetChanged is
        // enough to redraw.
        listItems.clear()

        // Empty search text restores every item, and any other text goes through searchItems.
        if (searchText.length == 0) listItems.addAll(dataProvider.getItems()) else listItems.addAll(
            dataProvider.searchItems(
                searchText
            )
        )

        adapter.notifyDataSetChanged()
    }

    private fun onFocusSearch() {
        binding.searchBarTxt.requestFocus()
        Device.callKeyboard(this, binding.searchBarTxt)
    }

    private fun onBack() {
        val intent = Intent(this, OrderActivity::class.java)

        setResult(RESULT_CANCELED, intent)
        finish()
    }

    override fun onBackPressed() {
        onBack()
    }

    @Suppress("UNUSED_PARAMETER")
    fun finish(v: View) {
        finish()
    }
}
