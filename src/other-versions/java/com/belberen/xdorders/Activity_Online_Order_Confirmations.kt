/*
 * Shows the detail lines of an OnlineOrderConfirmationInfo received in the intent and lets the
 * user approve or reject it. onCreate applies the app colours, hides the footer, the soft keyboard
 * and the action bar button, titles the screen with the board id and binds the details to a list
 * adapter. Each of the two buttons sets approved and calls the send extension. Neither listener
 * finishes the activity.
 */
package com.belberen.xdorders

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import com.belberen.xdorders.entities.send
import com.belberen.xdorders.utils.Application
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

class Activity_Online_Order_Confirmations : CustomActivity() {

    private lateinit var adapter: Adapter_List_Online_Order_Confirmations_Details
    private lateinit var orderConfirmation: OnlineOrderConfirmationInfo
    private lateinit var mtc: MobileTranslateConfigLang

    companion object {
        /**
         * Intent extra key under which the caller must pass the OnlineOrderConfirmationInfo.
         */
        var CONFIRMATION = "CONFIRMATION"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_order_confirmations)

        findViewById<LinearLayout>(R.id.footer).visibility = View.GONE

        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Throws if the extra is missing or is not an OnlineOrderConfirmationInfo.
        orderConfirmation = intent.getSerializableExtra(CONFIRMATION) as OnlineOrderConfirmationInfo

        mtc = Application.getMobileSettings(this).translateSettings

        findViewById<ActionBar>(R.id.customActionBar).title.text = getString(R.string.orderto, "${mtc.originalPhrase}: ${orderConfirmation.boardId}")

        adapter = Adapter_List_Online_Order_Confirmations_Details(this, orderConfirmation.details)
        findViewById<ListView>(R.id.listView).adapter = adapter

        findViewById<ActionBar>(R.id.customActionBar).button1.visibility = View.GONE

        // Reject: approved is set before send so the sent object carries the decision.
        findViewById<LinearLayout>(R.id.button2).setOnClickListener {
            orderConfirmation.approved = false
            orderConfirmation.send(this)
        }

        // Approve: same path as rejecting, with approved set to true.
        findViewById<LinearLayout>(R.id.button3).setOnClickListener {
            orderConfirmation.approved = true
            orderConfirmation.send(this)
        }
    }

    /**
     * Closes the screen from a View callback without setting a result.
     */
    fun finish(v: View) {
        finish()
    }
}
