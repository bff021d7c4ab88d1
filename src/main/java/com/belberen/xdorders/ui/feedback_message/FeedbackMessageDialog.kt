/*
 * Shows a modal alert whose header colour and icon follow the message type and the running
 * application's settings. The constructor inflates the view, styles the header and wraps it in one
 * AlertDialog. Each public show call then fills in the title, body and buttons through
 * createFeedbackMessageDialog, which returns this same instance so that its private show can
 * display the stored dialog. Callers get results only through the button callbacks.
 */
package com.belberen.xdorders.ui.feedback_message

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Enumerator.MessageType

class FeedbackMessageDialog(
    private val messageType: MessageType,
    private val title: String,
    private val messageBodyContent: String,
    private val parentActivity: Activity,
) {
    /**
     * Inflated with a null parent, so the view is attached only through the AlertDialog below.
     */
    private var feedbackMessageDialogView: View = parentActivity.layoutInflater.inflate(R.layout.feedback_message_dialog,null)
    private var  alertDialog: AlertDialog

    init {
        with(feedbackMessageDialogView){
            // If Application.get reports id 1, the header uses that application's backgroundColor1
            // string parsed as a colour. Any other id falls back to the default header colour
            // resource.
            val headerLayoutBgColor = if (Application.get(parentActivity).id == 1) {Color.parseColor(Application.get(parentActivity).backgroundColor1)} else {parentActivity.resources.getColor(R.color.iconed_header_default_color)}
            findViewById<LinearLayout>(R.id.headerBackground).setBackgroundColor(headerLayoutBgColor)
            setHeaderIcon(messageType)
        }

        // Every later show reuses this dialog and view, so they keep whatever texts and listeners
        // the last call set.
        alertDialog = AlertDialog.Builder(parentActivity).create()
        alertDialog.setView(feedbackMessageDialogView)
    }

    /**
     * WARNING and ERROR get the confirm label, while SUCCESS and QUESTION get the abbreviated okay
     * label.
     */
    private fun getDefaultConfirmationButtonText() = if(messageType == MessageType.WARNING || messageType == MessageType.ERROR) parentActivity.getString(R.string.confirm) else parentActivity.getString(R.string.abbreviatedUpperOkay)

    fun showFeedbackMessageDialog() {
        // A null denial label hides the denial button, so only a confirmation button is shown, and
        // tapping it just dismisses the dialog.
        createFeedbackMessageDialog({}, getDefaultConfirmationButtonText(), {}, null, false).show()
    }

    fun showFeedbackMessageDialog(confirmationButtonOnClickAction: () -> Unit, confirmationButtonContent: String? = null, denialButtonOnClickAction: () -> Unit = {}, denialButtonContent: String? = null, cancelClickingOutside: Boolean = false) {
        // A null or empty label is replaced by the type-based default: for example, an ERROR
        // dialog given "" shows the confirm string.
        val confirmationBtnContent: String = if(confirmationButtonContent.isNullOrEmpty()) getDefaultConfirmationButtonText() else confirmationButtonContent
        createFeedbackMessageDialog(confirmationButtonOnClickAction, confirmationBtnContent, denialButtonOnClickAction, denialButtonContent, cancelClickingOutside).show()
    }

    private fun show(){
        alertDialog.show()
    }

    private fun setHeaderIcon(messageType : MessageType){
        feedbackMessageDialogView.findViewById<AppCompatImageView>(R.id.headerIcon).setImageResource(
            when(messageType){
                MessageType.ERROR -> R.drawable.ic_rounded_error
                MessageType.SUCCESS -> R.drawable.ic_rounded_white_check
                MessageType.WARNING -> R.drawable.ic_triangular_warning
                MessageType.QUESTION -> R.drawable.ic_question
            }
        )
    }

    private fun createFeedbackMessageDialog(confirmationButtonOnClickAction: () -> Unit, confirmationButtonContent: String? = null, denialButtonOnClickAction: () -> Unit = {}, denialButtonContent: String? = null, cancelClickingOutside: Boolean = false): FeedbackMessageDialog {

        // Empty strings leave the layout's current text in place instead of blanking it.
        if (title.isNotEmpty()) feedbackMessageDialogView.findViewById<TextView>(R.id.headerTitle).text = title
        if (messageBodyContent.isNotEmpty()) feedbackMessageDialogView.findViewById<TextView>(R.id.messageBody).text = messageBodyContent

        feedbackMessageDialogView.findViewById<Button>(R.id.confirmationButton).run {
            setOnClickListener{
                // This listener dismisses before running the caller's action, while the denial
                // listener below runs its action first and dismisses afterwards.
                alertDialog.dismiss()
                confirmationButtonOnClickAction()
            }
            this.text = confirmationButtonContent
        }
        feedbackMessageDialogView.findViewById<Button>(R.id.denialButton).run {
            if(denialButtonContent.isNullOrEmpty()){
                this.visibility = View.GONE
            }else{
                setOnClickListener {
                    denialButtonOnClickAction()
                    alertDialog.dismiss()
                }
                text = denialButtonContent
            }
        }

        alertDialog.setCanceledOnTouchOutside(cancelClickingOutside)
        return this
    }
}
