/*
 * Lets the user pick an item from the offline item list, filtered as they type in the search bar,
 * and returns the item's id to the calling activity. The adapter and refreshList share one
 * listItems instance, so filtering clears and refills that list in place rather than replacing it.
 * Tapping a row finishes with RESULT_OK and the id under PARAMETER_ITEM_ID. The on-screen back
 * button and system back both finish with RESULT_CANCELED.
 */
package com.belberen.xdorders.use_cases.list_items

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.ListItemsActivityBinding
import com.belberen.xdorders.use_cases.order.OrderActivity
import com.belberen.xdorders.utils.Application
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.CustomActivity

class ListItemsActivity() : CustomActivity() {
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var adapter: ItemsListAdapter
    private var listItems = ArrayList<MobileItem>()
    private lateinit var binding: ListItemsActivityBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListItemsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        //INIT COLORS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        //END COLORS

        //INIT CONTROLS
        dataProvider = OfflineDataProvider(this)

        with(binding.customActionBar) {
            title.setText(R.string.items)
        }
        // listItems must be reassigned before the adapter is built. After that only its contents
        // may change, or the adapter and the click handler would read different lists.
        listItems = dataProvider.items
        adapter = ItemsListAdapter(this, listItems)
        binding.listView.setAdapter(adapter)
        binding.listView.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent()
            // position indexes the filtered list, which is the same list the adapter shows, so the
            // id matches the tapped row.
            intent.putExtra(PARAMETER_ITEM_ID, listItems[position].id)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        with(binding) {
            searchBarTxt.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // This runs after every edit, so clearing the field restores the full list.
                    refreshList(searchBarTxt.text.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            searchBar.setOnClickListener { v -> onFocusSearch() }
            button1.setOnClickListener { v -> onBack() }
        }


    }


    fun refreshList(searchText: String) {
        listItems.clear()
        // An empty search shows every item from dataProvider.items, and any other text goes to
        // searchItems.
        if (searchText.isEmpty())
            listItems.addAll(dataProvider.items)
        else
            listItems.addAll(dataProvider.searchItems(searchText))
        adapter.notifyDataSetChanged()
    }


    private fun onFocusSearch() {
        binding.searchBarTxt.requestFocus()
        Device.callKeyboard(this, binding.searchBarTxt)
    }

    private fun onBack() {
        // The intent names OrderActivity but carries no extras, so only the cancelled result code
        // signals that nothing was picked.
        setResult(Activity.RESULT_CANCELED, Intent(this, OrderActivity::class.java))
        finish()
    }

    /**
     * System back follows the same cancel path as the on-screen back button.
     */
    override fun onBackPressed() {
        onBack()
    }
    fun finish(v : View){
        finish()
    }

    companion object {
        const val REQUEST_CODE = 3
        const val PARAMETER_ITEM_ID = "itemId"
    }

}
