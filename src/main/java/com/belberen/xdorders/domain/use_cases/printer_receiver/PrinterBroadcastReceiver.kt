/*
 * Reacts to print broadcasts by reading the text to print from the intent. Missing or empty
 * content shows an error dialog. Otherwise, if the sender asked for confirmation and Utils says
 * coupon printing needs asking, a yes/no question dialog is shown on the main thread and only the
 * confirm action starts printing; in all other cases printing starts at once through a controller
 * from a Dagger component.
 */
package com.belberen.xdorders.domain.use_cases.printer_receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.belberen.xdorders.di.component.DaggerMobilePrinterControllerComponent
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.ui.feedback_message.FeedbackMessageDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.Enumerator

class PrinterBroadcastReceiver : BroadcastReceiver() {

	override fun onReceive(context: Context, intent: Intent?) {
		Log.d(
			"PrinterBroadcast", "Received broadcast with action : " + intent?.action
		)
		handlePrintCommand(context, intent)
	}


	private fun handlePrintCommand(context: Context, intent: Intent?) {
		val printContent = intent?.getStringExtra("PRINT_CONTENT_EXTRA")
		// The cast fails with ClassCastException unless the receiving context is this app's
		// Application; activeActivity must also be non-null for the dialogs below.
		val application = context as Application
		if (printContent.isNullOrEmpty()) {
			FeedbackMessageDialog(
				Enumerator.MessageType.ERROR,
				application.getString(R.string.printingError),
				application.getString(R.string.notPossibleToPrint),
				application.activeActivity!!
			).showFeedbackMessageDialog()
		} else {
			// Declared as a local function so it can be passed to the dialog as a function
			// reference and also called directly.
			fun initiatePrinting() {
				DaggerMobilePrinterControllerComponent.create().getMobilePrinterController()
					.startPrinting(printContent)
			}
			// The confirmation flag defaults to false when absent; intent cannot be null here
			// because printContent was read from it.
			if (intent!!.getBooleanExtra("CHECK_PRINTING_CONFIRMATION_EXTRA", false) && Utils.needToAskCouponPrinting()) {
				CoroutineScope(Dispatchers.Main).launch {
					// Code to run on the main thread
					FeedbackMessageDialog(
						Enumerator.MessageType.QUESTION,
						application.getString(pt.xd.xdmapi.R.string.couponPrintingQuestion),
						application.getString(pt.xd.xdmapi.R.string.couponPrintingQuestionExplication) + ".",
						application.activeActivity!!
					).showFeedbackMessageDialog(
						::initiatePrinting,
						application.getString(com.belberen.xdorders.R.string.yes),
						denialButtonContent = application.getString(com.belberen.xdorders.R.string.no)
					)
				}
			} else {
				// Without a confirmation request, printing starts on the receiver's calling
				// thread.
				initiatePrinting()
			}
		}
	}
}
