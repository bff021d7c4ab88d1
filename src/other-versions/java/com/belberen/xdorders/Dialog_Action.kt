/*
 * Shows a stored action as a full-width dialog with a close button and a resend button. The resend
 * button is hidden for actions that report they should not be resent. Resending resets the
 * action's time, employee, error and status before it asks for every pending action to be
 * delivered again.
 */
package com.belberen.xdorders

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.belberen.xdorders.entities.TryToDeliverAll
import com.belberen.xdorders.utils.Application
import pt.xd.xdmapi.entities.MobileAction

class Dialog_Action : Activity_Action() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.dataProvider = OfflineDataProvider(this)

        // Without an action, neither button gets a listener.
        if (action == null) return

        if (action!!.shouldntBeResent())
            findViewById<Button>(R.id.button2).visibility = View.GONE

        val button1 = findViewById<Button>(R.id.button1) as Button
        button1.setOnClickListener { finish() }

        val button2 = findViewById<Button>(R.id.button2) as Button
        button2.setOnClickListener { ClickButton2() }
    }

    fun ClickButton2() {
        val dataProvider = dataProvider
        // The action's fields are reset so that it is queued like a new action at status 1 with no
        // error. Then every pending action is delivered again, not only this one.
        dataProvider.updateActionTime(action!!.id, System.currentTimeMillis())
        dataProvider.updateActionEmployee(action!!.id, Application.employee)
        dataProvider.updateActionError(action!!.id, null)
        dataProvider.updateActionStatus(action!!.id, 1)
        MobileAction.TryToDeliverAll(this)
        finish()
    }
}
