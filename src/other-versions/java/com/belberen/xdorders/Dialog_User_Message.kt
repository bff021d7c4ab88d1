/*
 * Shows a full-screen list of users loaded from OfflineDataProvider and a text box, and lets the
 * operator send that text as an InboxBE message to the tapped user. Tapping a row only records its
 * position. Button2 goes through close(true), which builds and sends the message when a row has
 * been selected. Button1, back, finish(View) and close() all go through close(false), which
 * finishes without sending, while dismiss() calls finish() directly.
 */
package com.belberen.xdorders

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.belberen.xdorders.entities.send
import com.belberen.xdorders.utils.Application
import pt.xd.xdmapi.DismissableActivity
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileUser
import java.util.Date

class Dialog_User_Message : Activity(),  DismissableActivity {
    //region vars
    private var selectedItemPosition = -1
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * Replaced in onCreate by the provider's user list, the same list given to the adapter, so
     * list positions index straight into it.
     */
    private var listItems =  ArrayList<MobileUser>()
    //endregion

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_message)

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<LinearLayout>(R.id.inputTextHolder).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        // Alpha runs from 0 to 255, so 100 leaves the background colour set just above partly
        // transparent.
        findViewById<LinearLayout>(R.id.inputTextHolder).background.alpha = 100
        this.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dataProvider = OfflineDataProvider(this)

        // Must be loaded before the adapter is built and before close() reads
        // listItems[selectedItemPosition].
        listItems = dataProvider.getUsers()

        findViewById<ListView>(R.id.listView).adapter = Adapter_List_Users(this, listItems)
        findViewById<ListView>(R.id.listView).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> selectedPaymentType(parent, view, position, id) }

        findViewById<LinearLayout>(R.id.button1).setOnClickListener { this.close() }
        findViewById<LinearLayout>(R.id.button2).setOnClickListener { this.ClickButton2() }
    }

    //region listView select item
    //======================================================================================================================================================
    // {{{ *************************** LIST *********************************
    internal fun selectedPaymentType(parent: AdapterView<*>, view: View, position: Int, l: Long) {

        // Stays -1 until the first tap, and close(true) checks for that before sending.
        selectedItemPosition = position

        view.isSelected = true
        view.findViewById<View>(R.id.userName).isSelected = true
    }
    //======================================================================================================================================================
    //endregion

    private fun close(setResult : Boolean) {
        // With no row selected, button2 falls through to finish(), so the typed text is dropped
        // without being sent.
        if(setResult && selectedItemPosition > -1) {
            val inboxBE = InboxBE()
            inboxBE.creationDate = Date(System.currentTimeMillis()  )
            inboxBE.message = (findViewById<EditText>(R.id.inputText)).text.toString()
            inboxBE.sender = Application.getEmployee()
            inboxBE.userId = listItems[selectedItemPosition].id
            // The receiver is the selected user's id written as a string, e.g. id 7 gives "7".
            inboxBE.receiver = inboxBE.userId.toString()
            inboxBE.priority = 3
            inboxBE.messageType = 3
            // This branch does not call finish() itself.
            send(inboxBE, this@Dialog_User_Message)
        } else {
            finish()
        }
    }

    fun close() {
        close(false)
    }

    fun ClickButton2() {
        close(true)
    }

    override fun onBackPressed() {
        close(false)
    }

    /**
     * Closes without sending, the same as close().
     */
    fun finish(v: View)
    {
        close(false)
    }

    /**
     * Skips close() and finishes straight away.
     */
    override fun dismiss() {
       finish()
    }
}
