/*
 * Shows the complements of one menu item as a full-screen list and returns the chosen ones to the
 * caller. It requires the ITEM_ID and LINE_LEVEL extras, loads the complements and the item name
 * from OfflineDataProvider, and hands selectedListItems to MenuItemComplementsListAdapter.
 * Confirming sends that same list back with the item id and line level under the companion keys.
 */
package com.belberen.xdorders.ui.menu_combo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.MenuItemComplementDialogBinding
import com.belberen.xdorders.presentation.adapters.MenuItemComplementsListAdapter

import pt.xd.xdmapi.entities.MobileItem

class MenuItemComplementDialog : Activity() {
    private lateinit var binding: MenuItemComplementDialogBinding
    lateinit var itemId: String
    lateinit var dataProvider: OfflineDataProvider
    lateinit var listItems: ArrayList<MobileItem>
    lateinit var adapter: MenuItemComplementsListAdapter
    /**
     * Shared with the adapter and put into the result intent, so the result holds whatever the
     * list contains at confirm time.
     */
    private val selectedListItems: ArrayList<MobileItem> = ArrayList()
    /**
     * -1 marks a missing line level, which ends the activity in onCreate.
     */
    var lineLevel: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MenuItemComplementDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        dataProvider = OfflineDataProvider(this)

        // Stretches the window to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        itemId = intent.getStringExtra(PARAMETER_ITEM_ID).orEmpty()
        lineLevel = intent.getIntExtra(PARAMETER_LINE_LEVEL, -1)
        // If either extra is missing, the screen closes before any data is loaded, so listItems
        // and adapter stay unset.
        if (itemId.isEmpty() || lineLevel == -1) {
            finish()
            return
        }

        listItems = dataProvider.getComplements(itemId)!!
        val item = dataProvider.getItem(itemId)
        binding.label2.text = item?.name
        adapter = MenuItemComplementsListAdapter(this, listItems, selectedListItems)
        binding.listView.setAdapter(adapter)

        binding.parentView.setOnLongClickListener { onLongClickParent() }
        binding.parentView.setOnClickListener { onClickParent() }
        binding.button1.setOnClickListener { onClickButton1() }
    }

    /**
     * Back returns RESULT_CANCELED with an empty intent.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * A long press finishes without setting a result, so the caller gets the Activity default of
     * RESULT_CANCELED.
     */
    private fun onLongClickParent(): Boolean {
        finish()
        return true
    }

    /**
     * The result carries itemId and lineLevel back alongside the selected complements.
     */
    private fun onClickButton1() {
        setResult(
            RESULT_OK,
            Intent().putExtra(PARAMETER_COMPLEMENTS, selectedListItems)
                .putExtra(PARAMETER_ITEM_ID, itemId).putExtra(PARAMETER_LINE_LEVEL, lineLevel)
        )
        finish()
    }

    /**
     * Never reset, so after the first tap every later tap confirms.
     */
    private var alreadyClicked = false

    // The first tap only shows a hint; a second tap confirms the selection.
    private fun onClickParent() {
        if (alreadyClicked) onClickButton1()
        else {
            Toast.makeText(this, R.string.ifyouclick, Toast.LENGTH_SHORT).show()
            alreadyClicked = true
        }
    }

    companion object {
        const val REQUEST_CODE: Int = 5
        const val PARAMETER_ITEM_ID: String = "ITEM_ID"
        const val PARAMETER_LINE_LEVEL: String = "LINE_LEVEL"
        const val PARAMETER_COMPLEMENTS: String = "COMPLEMENTS"
    }
}
