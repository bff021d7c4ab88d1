package pt.xd.xdmapi.entities_editors

import android.app.Activity
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.R
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.networkmessages.PostMobileUserMessage
import pt.xd.xdmapi.socket_tasks.SendToXDorGCAsyncTask
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Enumerator
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.views.ActionBar

/**
 * Activity for allow editing the user information
 */
class UserEditorActivity : Activity() {

    /*************************************************************************************************
     * CONSTANTS DEFINITION
     */
    companion object {
        const val INTENT_PARAMETER_USER_ID : String = "userId"
        const val INTENT_PARAMETER_USER : String = "user"
    }

    /*************************************************************************************************
     * ATTRIBUTES DECLARATION
     */
    private var originalUser : MobileUser? = null

    /*************************************************************************************************
     * LIFECYCLE HANDLERS
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setLocale(this)
        setContentView(R.layout.user_editor_activity)

        // get the application reference
        val app = applicationContext as Application

        // gets the activity UI controls
        val actionBar : ActionBar = findViewById(R.id.actionBar2)
        val userIdValue : EditText = findViewById(R.id.idValue)
        val nameValue : EditText = findViewById(R.id.nameValue)
        val phoneValue : EditText = findViewById(R.id.phoneValue)
        val mobilePhoneValue : EditText = findViewById(R.id.mobilePhoneValue)
        val saveButton : LinearLayout = findViewById(R.id.button1)

        // get the parameters from the intent
        val userId = intent.getIntExtra(INTENT_PARAMETER_USER_ID, 0)
        // A missing or wrong-typed "user" extra leaves originalUser null; the form then stays
        // empty and the save button has no handler.
        originalUser =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(INTENT_PARAMETER_USER, MobileUser::class.java)
                }
                else {
                    // Before Android 13 only the untyped getParcelableExtra is available, so the
                    // result is cast; a missing extra gives null here.
                    intent.getParcelableExtra(INTENT_PARAMETER_USER) as MobileUser?
                }

        // check if the original user object exists (no null)
        if (originalUser != null) {
            // sets the actionbar title with the original user name
            actionBar.title.text = originalUser!!.name

            // get the original user data and load it into the UI
            userIdValue.setText(originalUser!!.id.toString())
            nameValue.setText(originalUser!!.name)
            phoneValue.setText(originalUser!!.phone)
            mobilePhoneValue.setText(originalUser!!.mobilePhone)

            // sets the button click handler
            saveButton.setOnClickListener {
                // build the mobile user from the UI values
                val editedUser = MobileUser(originalUser!!.id, nameValue.text.toString(),originalUser!!.password,
                        mobilePhoneValue.text.toString(),phoneValue.text.toString(), isSupervisor = originalUser!!.isSupervisor,
                        canVoidOrders = originalUser!!.canVoidOrders, canCloseAccount = originalUser!!.canCloseAccount,
                        canTransfer = originalUser!!.canTransfer, canMakeDiscounts = originalUser!!.canMakeDiscounts,
                        canMakePartialPayments = originalUser!!.canMakePartialPayments, canChangeSettings = originalUser!!.canChangeSettings)

                // invoke the async task for makes the user update on the server
                val asyncTask = ProgressDialogAsyncTask(this, Enumerator.ProgressDialogType.SIMPLE)
                // The dialog task starts on the thread pool before the message is built, and the
                // send task runs on the serial executor.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                // The user id from the intent is sent apart from the user's own id and defaults to
                // 0 when the "userId" extra is missing.
                val message = (PostMobileUserMessage(editedUser, userId, app.token)).makeDeliverable()
                // The application context is passed here, while the item editor passes the
                // activity itself.
                SendToXDorGCAsyncTask(this.applicationContext, asyncTask, getString(R.string.updatedsuccesfully), 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage)
            }
        }
    }

    /*************************************************************************************************
     * UI HANDLERS
     */
    fun finish(v : View) { finish() }

}
