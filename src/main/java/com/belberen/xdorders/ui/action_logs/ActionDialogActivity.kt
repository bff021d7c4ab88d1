/*
 * Shows one MobileAction in a full-width dialog window, with its details in a list and two
 * buttons: one closes the dialog, the other queues the action to be sent again and then closes.
 * The action, its adapter and the data provider are shared with the parent ActionActivity;
 * onCreate only wires them into the dialog layout. refreshList reloads the action from the
 * provider and rebuilds the adapter so the list shows the stored record.
 */
package com.belberen.xdorders.ui.action_logs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.ActionDialogBinding
import com.belberen.xdorders.domain.entities.tryToDeliverAll
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.presentation.ui.action_logs.ActionActivity
import com.belberen.xdorders.presentation.ui.action_logs.ActionAdapter
import pt.xd.xdmapi.entities.MobileAction

class ActionDialogActivity : ActionActivity() {
    private lateinit var dialogActionBinding: ActionDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogActionBinding = ActionDialogBinding.inflate(layoutInflater)
        setContentView(dialogActionBinding.root)

        val context = this
        PreferenceManager.getDefaultSharedPreferences(context)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The provider is assigned before the null check, so it exists even when there is no
        // action to show.
        dataProvider = OfflineDataProvider(context)
        // With no action, the layout stays empty and neither button gets a listener.
        if (action == null) return
        dialogActionBinding.listView.adapter = adapter
        // Actions that must not be resent lose the resend button entirely instead of getting a
        // disabled one.
        if (action!!.shouldNotBeResent()) dialogActionBinding.button2.visibility = View.GONE
        dialogActionBinding.button1.setOnClickListener { finish() }
        dialogActionBinding.button2.setOnClickListener { onClickButton2() }
        dialogActionBinding.customActionBar.title.text =
            MobileConstants.parseAction(context, action!!.type)

        dialogActionBinding.listView.adapter = adapter
    }

    override fun refreshList() {
        super.refreshList()
        val newAction = dataProvider.getAction(action!!.id, true)
        // If the stored record cannot be found, the old action and adapter stay in place.
        if (newAction != null) {
            action = newAction
            adapter = ActionAdapter(this, action!!)
            dialogActionBinding.listView.adapter = adapter
        }
    }

    private fun onClickButton2() {
        // Resets the record before delivery: current time, current employee, error cleared, and
        // status set to 1 last.
        dataProvider.updateActionTime(action!!.id, System.currentTimeMillis())
        dataProvider.updateActionEmployee(action!!.id, Application.employee)
        dataProvider.updateActionError(action!!.id, null)
        val sync = 1.toShort()
        dataProvider.updateActionStatus(action!!.id, sync)
        // Delivery runs only after the status update, so it sees the reset record.
        MobileAction.tryToDeliverAll(this)
        finish()
    }
}
