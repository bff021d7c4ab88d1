/*
 * Fetches the online order confirmations in the background through TryToGet and shows them in an
 * expandable list. The results come back through the SendDataFromAsyncTaskToActivity callbacks.
 * refresh runs on every onResume and when action bar button1 is pressed, and only when
 * Device.CheckSettings passes. It shows a loading footer and empties the list. transferList hides
 * the footer and appends the results, while transferException puts the error text in priceLabel.
 */
package com.belberen.xdorders

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.belberen.xdorders.entities.TryToGet
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

class Activity_List_Online_Order_Confirmations : CustomActivity(), SendDataFromAsyncTaskToActivity {
    companion object {
        var BOARD_ID = "BOARDID"
            private set
        var REQUEST_TYPE = "REQUESTTYPE"
            private set
        var GROUP_SIMILIAR = "GROUPSIMILAR"
            private set
    }

    private val listItems = ArrayList<OnlineOrderConfirmationInfo>()

    private lateinit var adapter: Adapter_List_Online_Order_Confirmations

    /**
     * Set in onCreate and read in refresh; onResume always follows onCreate, so it is set before
     * the first refresh.
     */
    private lateinit var mtc: MobileTranslateConfigLang

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the messages layout, which supplies the listView, footer and priceLabel views
        // used below.
        setContentView(R.layout.activity_list_messages)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        mtc = Application.getMobileSettings(this).translateSettings

        findViewById<ActionBar>(R.id.customActionBar).title.setText(getString(R.string.onlineorderconfirmations))

        adapter = Adapter_List_Online_Order_Confirmations(this, listItems)
        findViewById<ExpandableListView>(R.id.listView).setGroupIndicator(null)
        findViewById<ExpandableListView>(R.id.listView).setAdapter(this.adapter);

        findViewById<ActionBar>(R.id.customActionBar).button1.setOnClickListener {
            refresh()
        }
    }

    override fun onResume() {
        super.onResume()

        refresh()
    }

    fun refresh() {
        if (Device.CheckSettings(this)) {
            // Starts the fetch, with this activity as both the context and the callback receiver.
            TryToGet(OnlineOrderConfirmationInfo.Companion, this, this)

            // The loading text fills in the lower-cased translated phrase from the translate
            // settings.
            findViewById<TextView>(R.id.priceLabel).setText(getString(R.string.contentloading2, mtc.originalPhrase.toLowerCase()))
            findViewById<LinearLayout>(R.id.footer).visibility = View.VISIBLE

            // Emptied so that the results appended by transferList replace the previous ones
            // rather than adding to them.
            listItems.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo) {
        throw NotImplementedError()
    }

    override fun transferInt(i: Int) {
    }

    override fun transferList(list: ArrayList<Any>) {
        findViewById<LinearLayout>(R.id.footer).visibility = View.GONE

        // Appends rather than replaces; the previous results were already cleared by refresh.
        listItems.addAll(list as ArrayList<OnlineOrderConfirmationInfo>)
        adapter.notifyDataSetChanged()
    }

    override fun transferException(exception: MobileException) {
        // The footer is left visible here, so the error text stays where the loading message was
        // shown.
        findViewById<TextView>(R.id.priceLabel).setText(exception.toString(this))
    }

    //Method to return to parent activity
    fun finish(v: View) {
        finish()
    }

}
