/*
 * Shows a modal progress dialog when the task is constructed and keeps it open while
 * doInBackground polls a dismiss flag every 50 ms on a worker thread. Callers change the text
 * through setMessage, addMessage and setTemporaryMessage, and each of these calls publishProgress
 * so onProgressUpdate rebuilds the HTML text on the UI thread. Calling dismiss() sets the flag,
 * which ends the loop, and onPostExecute then closes the dialog and any DismissibleActivity. The
 * dialog is shown even if the task is never executed, but only execution lets dismiss() close it.
 */
package pt.xd.xdmapi

import android.app.Activity
import android.app.AlertDialog
import android.os.AsyncTask
import android.os.Build
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import pt.xd.xdmapi.utils.Enumerator
import pt.xd.xdmapi.utils.Utils

class ProgressDialogAsyncTask : AsyncTask<Void?, Void?, Void?> {
    private var dismissibleActivity: DismissibleActivity? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Shown after message on the next update; setMessage clears it, but addMessage keeps it.
     */
    var temporaryMessage: String = ""
        private set
    private var message: String = ""
    /**
     * Set by dismiss() and read by the background loop; once it is true, the loop exits and the
     * task finishes.
     */
    private var dismiss = false
    private val dialogType: Enumerator.ProgressDialogType

    constructor(parentActivity: Activity, dialogType: Enumerator.ProgressDialogType) {
        this.dialogType = dialogType

        parentActivity.also { act ->
            alertDialog = with(AlertDialog.Builder(act, R.style.ProgressDialog)) {
                setCancelable(false)

                // Choose layout type
                val progressDialogLayoutId = when (this@ProgressDialogAsyncTask.dialogType) {
                    Enumerator.ProgressDialogType.SIMPLE -> R.layout.simple_progress_dialog
                    Enumerator.ProgressDialogType.COMPLETE -> R.layout.complete_progress_dialog
                }

                // Inflate
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and up, the builder inflates the layout from its id; older
                    // versions inflate it with the activity's inflater.
                    setView(progressDialogLayoutId)
                } else {
                    val inflater: LayoutInflater = act.layoutInflater
                    setView(inflater.inflate(progressDialogLayoutId, null))
                }

                create()
            }
            // Showing the dialog here lets the secondary constructors find the inflated views with
            // findViewById straight after delegating.
            alertDialog!!.show()
        }
    }

    // Simple progress dialog constructor
    @Suppress("unused")
    constructor(activity: Activity, dActivity: DismissibleActivity) : this(activity, Enumerator.ProgressDialogType.SIMPLE) {
        this.dismissibleActivity = dActivity
    }

    // Complete progress dialog
    @Suppress("unused")
    constructor(
        parentActivity: Activity,
        title: String,
        subtitle: String,
        buttonContent: String,
        onButtonClicked: () -> Unit
    ) : this(parentActivity, Enumerator.ProgressDialogType.COMPLETE) {
        // A view missing from the layout is skipped by the safe calls instead of failing.
        alertDialog?.apply {
            // Set texts and listener
            findViewById<TextView>(R.id.title_text_view)?.also { it.text = title }
            findViewById<TextView>(R.id.subtitle_text_view)?.also { it.text = subtitle }
            findViewById<TextView>(R.id.progress_button)?.also {
                it.text = buttonContent
                it.setOnClickListener {
                    onButtonClicked()
                }
            }
        }
    }

    // Complete progress dialog with no title
    @Suppress("unused")
    constructor(
        parentActivity: Activity,
        subtitle: String
    ) : this(parentActivity, Enumerator.ProgressDialogType.COMPLETE) {
        alertDialog?.apply {
            // Set subtitle, hide title and button
            var titleTopMargin = 0
            // The title is hidden with GONE, and its top margin is saved so the subtitle can take
            // it over.
            findViewById<TextView>(R.id.title_text_view)?.also {
                it.visibility = View.GONE

                (it.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
                    titleTopMargin = layoutParams.topMargin
                }
            }

            findViewById<TextView>(R.id.subtitle_text_view)?.let { subtitleTextView ->
                subtitleTextView.text = subtitle
                addTitleTopMarginToSubtitleView(parentActivity, subtitleTextView, titleTopMargin)
            }
        }
        // Valid here because this constructor always builds a COMPLETE dialog.
        setButtonVisibility(View.GONE)
    }

    // Add explicit title view top margin to subtitle TextView, since it's title isn't visible
    private fun addTitleTopMarginToSubtitleView(activity: Activity, subtitleTextView: TextView, margin: Int) {
        // This cast throws if the subtitle's layout params are not MarginLayoutParams.
        val sub = subtitleTextView.layoutParams as ViewGroup.MarginLayoutParams
        // The saved title margin is passed through Utils.getDpSize before it becomes the
        // subtitle's top margin.
        sub.topMargin = Utils.getDpSize(activity, margin)
        subtitleTextView.layoutParams = sub
    }

    // Complete progress dialog without button
    @Suppress("unused")
    constructor(
        parentActivity: Activity,
        title: String,
        subtitle: String
    ) : this(parentActivity, Enumerator.ProgressDialogType.COMPLETE) {
        alertDialog?.apply {
            // Set titles and hide button
            findViewById<TextView>(R.id.title_text_view)?.also { it.text = title }
            findViewById<TextView>(R.id.subtitle_text_view)?.also { it.text = subtitle }
        }
        setButtonVisibility(View.GONE)
    }

    fun dismiss() {
        dismiss = true
        // Refreshes the text once more, and the background loop sees the flag within about 50 ms.
        publishProgress()
    }

    override fun doInBackground(vararg params: Void?): Void? {
        while (!dismiss) {
            try {
                // An interrupt is only logged, and the loop keeps polling until dismiss is set.
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        try {
            // The dialog and the DismissibleActivity are closed only if the dialog is still
            // showing; errors are printed, not rethrown.
            if (alertDialog != null && (alertDialog?.isShowing == true)) {
                alertDialog?.dismiss()
                dismissibleActivity?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onProgressUpdate(vararg values: Void?) {
        // Example: message "A<br>B" with temporaryMessage "C" gives "A<br>B<br>C"; an empty
        // message gives just "C".
        var msgToShow = message

        if (temporaryMessage.isNotEmpty()) {
            if (msgToShow.isNotEmpty())
                msgToShow += "<br>"

            msgToShow += temporaryMessage
        }

        alertDialog?.also {
            // The SIMPLE and COMPLETE layouts use different ids for the message view.
            val progressMessageTextView: TextView = when (dialogType) {
                Enumerator.ProgressDialogType.SIMPLE -> it.findViewById(R.id.progressMessage)
                Enumerator.ProgressDialogType.COMPLETE -> it.findViewById(R.id.progress_message_text_view)
            }

            // Html.fromHtml turns the <br> separators into line breaks.
            progressMessageTextView.text = Html.fromHtml(msgToShow)
        }

        super.onProgressUpdate(*values)
    }

    fun setTemporaryMessage(msg: String) {
        this.temporaryMessage = msg
        publishProgress()
    }

    fun setMessage(msg: String) {
        this.message = msg
        // Replacing the message also drops any temporary message.
        this.temporaryMessage = ""

        publishProgress()
    }

    fun addMessage(msg: String) {
        // The <br> is added only after existing text, so the first message has no leading break.
        if (this.message.isNotEmpty()) {
            this.message += "<br>"
        }

        this.message += msg
        publishProgress()
    }

    @Suppress("unused")
    fun setOnBackPressedAction(action: () -> Unit) {
        with(alertDialog) {
            this?.setOnKeyListener { _, keyCode, event ->
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP)) {
                    action()
                    return@setOnKeyListener true
                }

                false
            }
        }
    }

    // Only COMPLETE dialogs have a button
    @Suppress("unused")
    fun setButtonVisibility(visibility: Int) {
        // SIMPLE layouts have no button view, so this throws for SIMPLE dialogs.
        if (dialogType != Enumerator.ProgressDialogType.COMPLETE) {
            throw UnsupportedOperationException("This method is only available for COMPLETE ProgressDialogs, SIMPLE dialog type do not have button component.")
        }

        alertDialog?.findViewById<TextView?>(R.id.progress_button)?.also {
            it.visibility = visibility
        }
    }
}
