/*
 * Shows a MobileUser passed in through the launching intent and lets the name, phone and mobile
 * phone be edited. On a press of the change button it builds a new MobileUser from those three
 * fields plus the original's other values. It then starts a progress task on the thread pool and
 * sends a PostMobileUserMessage through AsyncTask_SendToXDorGC on the serial executor.
 * originalUser is set once in onCreate and read again inside the click listener.
 */
package pt.xd.xdmapi

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.networkmessages.PostMobileUserMessage
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.views.ActionBar

class Activity_User_Editor : Activity() {

    /**
     * Source of every field the form does not edit; it is read again each time the change button
     * is clicked.
     */
    private var originalUser : MobileUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.SetLocale(this)

        setContentView(R.layout.activity_user_editor)

        val gv = applicationContext as Application


        val actionBar = findViewById<ActionBar>(R.id.actionBar2)
        val idValue = findViewById<EditText>(R.id.idValue)
        val nameValue = findViewById<EditText>(R.id.nameValue)
        val phoneValue = findViewById<EditText>(R.id.phoneValue)
        val mobilePhoneValue = findViewById<EditText>(R.id.mobilePhoneValue)
        val changeButton = findViewById<LinearLayout>(R.id.button1)

        val i = intent

        // Defaults to 0 when the intent carries no "userId"; it is only passed on to
        // PostMobileUserMessage.
        val employeeId = i.getIntExtra("userId", 0)
        originalUser = i.getSerializableExtra("user") as MobileUser

        actionBar.title.text = originalUser!!.name

        // The id field is only displayed, because the update always uses originalUser's id.
        idValue.setText(originalUser!!.id.toString())
        nameValue.setText(originalUser!!.name)
        phoneValue.setText(originalUser!!.phone)
        mobilePhoneValue.setText(originalUser!!.mobilePhone)

        changeButton.setOnClickListener {

            // Only name, mobile phone and phone come from the form. Note the constructor order
            // here: mobile phone comes before phone.
            val newUser = MobileUser(originalUser!!.id, nameValue.text.toString(),
                originalUser!!.password, mobilePhoneValue.text.toString(), phoneValue.text.toString(),
                originalUser!!.isSupervisor, originalUser!!.canVoidOrders, originalUser!!.canCloseAccount,
                originalUser!!.canTransfer, originalUser!!.canMakeDiscounts, originalUser!!.canMakePartialPayments,
                originalUser!!.canChangeSettings)
            // The progress task runs on the thread pool, so the serial-executor send does not wait
            // behind it.
            val PD = ProgressDialog_AsyncTask(this@Activity_User_Editor)
            PD.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            val putMessage = PostMobileUserMessage(newUser, employeeId, gv.token).MakeDeliverable()
            AsyncTask_SendToXDorGC(applicationContext, PD, getString(R.string.updatedsuccesfully), 1)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, putMessage.prepMessage)

        }

    }

    /**
     * The View parameter lets this be wired as a layout click handler; it just closes the
     * activity.
     */
    fun finish(v: View) {
        finish()
    }
}
