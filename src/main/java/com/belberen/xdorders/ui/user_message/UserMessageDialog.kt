/*
 * Full-screen activity where the user picks a recipient from the locally stored users and types a
 * message. onCreate loads users from OfflineDataProvider into ListUsersAdapter. A tap records the
 * position and marks the matching visible row, and scrolling re-applies that mark because rows are
 * recycled. button2 builds an InboxBE from the chosen user and the text and sends it, or finishes
 * if no user is chosen. button1, back, dismiss and finish(View) close without sending.
 */
package com.belberen.xdorders.ui.user_message

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.UserMessageDialogBinding
import com.belberen.xdorders.domain.entities.send
import com.belberen.xdorders.domain.utils.Application

import java.util.Date

import pt.xd.xdmapi.DismissibleActivity
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileUser

class UserMessageDialog : Activity(), DismissibleActivity {

    private lateinit var binding: UserMessageDialogBinding
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * -1 means no user is chosen; close(true) sends only when this is above -1.
     */
    private var selectedItemPosition = -1
    /**
     * The same list the adapter shows, so selectedItemPosition indexes both.
     */
    private var listItems: ArrayList<MobileUser> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = UserMessageDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.inputTextHolder.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        // Drawable alpha runs from 0 to 255, so 100 leaves the input area's background partly
        // transparent.
        binding.inputTextHolder.background.alpha = 100
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        dataProvider = OfflineDataProvider(this)
        listItems = dataProvider.users
        val listUsersAdapter = ListUsersAdapter(this, listItems)
        binding.listView.adapter = listUsersAdapter
        binding.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> selectedPaymentType(parent, view, position, id) }
        // Recycled rows keep their old selected state, so it is recomputed on every scroll
        // callback to stay on the right user.
        binding.listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                refreshSelection()
            }
        })
        binding.button1.setOnClickListener { close() }
        binding.button2.setOnClickListener { onButton2Click() }
    }

    private fun selectedPaymentType(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        selectedItemPosition = position
        refreshSelection()
    }

    private fun refreshSelection() {
        for (i in 0 until binding.listView.childCount) {
            val row = binding.listView.getChildAt(i)
            // Example: with firstVisiblePosition 10, child 2 is list position 12 and is selected
            // only if selectedItemPosition is 12.
            val selected = binding.listView.firstVisiblePosition + i == selectedItemPosition
            row.isSelected = selected
            // The name view is marked too, so its selected-state styling follows the row; the safe
            // call covers rows without that view.
            row.findViewById<View>(R.id.userName)?.isSelected = selected
        }
    }

    /**
     * With setResult false, or with no user chosen, this only finishes the activity.
     */
    private fun close(setResult: Boolean) {
        if (setResult && selectedItemPosition > -1) {
            val bID = InboxBE()
            bID.creationDate = Date(System.currentTimeMillis())
            bID.message = binding.inputText.text.toString()
            bID.sender = Application.employee
            bID.userId = listItems[selectedItemPosition].id
            // The receiver is the chosen user's id in text form.
            bID.receiver = bID.userId.toString()
            bID.priority = 3
            bID.messageType = 3
            bID.send(this)
        } else
            finish()
    }

    fun close() {
        close(false)
    }

    private fun onButton2Click() {
        close(true)
    }

    /**
     * Routes the back key through close(), so back behaves like button1.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        close()
    }

    /**
     * Called through DismissibleActivity; it finishes without sending.
     */
    override fun dismiss() {
        finish()
    }

    /**
     * The View parameter matches the signature Android needs for an XML onClick handler, and it is
     * ignored.
     */
    @Suppress("UNUSED_PARAMETER")
    fun finish(v: View) {
        close(false)
    }
}
