/*
 * Shows a non-cancelable progress dialog as soon as it is constructed. Once executed, it keeps a
 * background thread waiting until dismiss() is called. onPostExecute then closes the dialog on the
 * UI thread and notifies the optional DismissableActivity. Text is built from a persistent message
 * that grows with <br> separators, followed by a temporary line. Every setter calls
 * publishProgress so onProgressUpdate re-renders the text as HTML.
 */
package pt.xd.xdmapi

import android.app.Activity
import android.app.AlertDialog
import android.os.AsyncTask
import android.text.Html
import android.widget.TextView

class ProgressDialog_AsyncTask : AsyncTask<Void, Void, Void> {
    /**
     * Set by dismiss(); ends the polling loop in doInBackground.
     */
    private var dismiss: Boolean = false
    private var temporaryMessage: String = ""
    private var message: String = ""
    private val alertDialog: AlertDialog?
    private var dismissableActivity: DismissableActivity? = null

    constructor(activity: Activity) {
        val dialogBuilder = AlertDialog.Builder(activity, R.style.ProgressDialog)
                .setCancelable(false)
        // The setView(int) overload exists only from API 21, so older versions inflate the layout
        // by hand.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder.setView(R.layout.progress_dialog_view)
        } else {
            dialogBuilder.setView(activity.getLayoutInflater().inflate(R.layout.progress_dialog_view, null))
        }

        alertDialog = dialogBuilder.create()
        // Shown here, so the dialog is visible even before execute() is called.
        alertDialog!!.show()
    }

    constructor(activity: Activity, dActivity: DismissableActivity) : this(activity) {
        this.dismissableActivity = dActivity
    }

    fun dismiss() {
        this.dismiss = true
        this.publishProgress()
    }

    override fun doInBackground(vararg params: Void?): Void? {
        // Wait for dismissing
        while (!dismiss) {
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        try {
            // The DismissableActivity is notified only if the dialog was still showing.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss()
                dismissableActivity?.dismiss()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onProgressUpdate(vararg values: Void?) {
        // For example, message "A" with temporary "B" renders "A<br>B"; with an empty message it
        // renders just "B".
        var msg: String = message
        if (!temporaryMessage.isEmpty()) {
            if (!msg.isEmpty())
                msg += "<br>"

            msg += this.temporaryMessage
        }

        // The lookup succeeds because the constructor already showed the dialog and inflated its
        // view.
        val progressTextView: TextView = alertDialog!!.findViewById(R.id.progressMessage)
        progressTextView.text = Html.fromHtml(msg)
        super.onProgressUpdate(*values)
    }

    fun setTemporaryMessage(msg: String) {
        this.temporaryMessage = msg
        this.publishProgress()
    }

    /**
     * Replaces the persistent text and drops any temporary line.
     */
    fun setMessage(msg: String) {
        this.message = msg
        this.temporaryMessage = ""
        this.publishProgress()
    }

    /**
     * For example, "" plus "x" gives "x", and "x" plus "y" gives "x<br>y"; the temporary line is
     * kept.
     */
    fun addMessage(msg: String) {
        if (!message!!.isEmpty())
            message += "<br>"

        message += msg
        this.publishProgress()
    }

    fun getTemporaryMessage() : String {return this.temporaryMessage}
}
