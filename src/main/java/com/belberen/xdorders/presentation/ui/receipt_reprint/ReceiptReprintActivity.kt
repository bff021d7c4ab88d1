/*
 * Lists reprint options from the view model and reacts to the reprint results it publishes through
 * LiveData. A waiting result opens a progress dialog, or updates the message of the one already
 * open. Any other result closes that dialog and then either shows an error dialog or finishes the
 * screen. The dialog task is kept in a field so repeated waiting results reuse one dialog.
 */
package com.belberen.xdorders.presentation.ui.receipt_reprint

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belberen.xdorders.data.ReceiptReprintFunctionResponse
import com.belberen.xdorders.databinding.ReceiptReprintActivityBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.presentation.adapters.ReceiptReprintOptionsAdapter
import com.belberen.xdorders.ui.feedback_message.FeedbackMessageDialog
import dagger.hilt.android.AndroidEntryPoint
import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.function_response.FunctionResponseData
import pt.xd.xdmapi.utils.Enumerator

@AndroidEntryPoint
class ReceiptReprintActivity : Hilt_ReceiptReprintActivity() {

    private val receiptReprintViewModel : ReceiptReprintViewModel by viewModels()
    /**
     * Null while no reprint is pending. Set on the first waiting result and cleared on any other
     * result.
     */
    private var progressDialogAsyncTask: ProgressDialogAsyncTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ReceiptReprintActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.receiptReprintRecyclerView.apply {
            adapter = ReceiptReprintOptionsAdapter(receiptReprintViewModel.getReceiptReprintOptions())

            layoutManager = LinearLayoutManager(this@ReceiptReprintActivity).apply {
                stackFromEnd = false
                reverseLayout = false
            }
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // The warning text is replaced only when this variant check is true. Otherwise the
        // layout's own text stays.
        if(Utils.isPagBankVariant())
            binding.receiptReprintWarningBodyTextView.text = getString(pt.xd.xdmapi.R.string.last_transaction_warning_message)

        binding.receiptReprintActionBar.finishArea.setOnClickListener{
            finish()
        }

        // With the activity as owner, results are delivered only while it is started, and
        // observation ends on destroy.
        receiptReprintViewModel.reprintResult.observe(this) { response ->
            handleReprintResponse(response)
        }
    }

    private fun handleReprintResponse(response: FunctionResponseData<Enumerator.ReprintReceiptType>) {
        when {
            response is ReceiptReprintFunctionResponse.WaitingResponse -> {
                // responseData is asserted non-null, so a waiting result without data throws here.
                val message = "Iniciando impressão do(e) ${response.responseData!!.translatedName}, aguarde..."

                // Reuse the open progress dialog while printing is still pending
                if (progressDialogAsyncTask != null)
                    progressDialogAsyncTask!!.setTemporaryMessage(message)
                else {
                    // The dialog is attached to the application's recorded active activity, which
                    // need not be this one. The assertion throws if none is recorded.
                    val activity = Application.instance.activeActivity!!
                    progressDialogAsyncTask = ProgressDialogAsyncTask(activity, "Reimpressão de comprovante").also {
                        // The task is started on the thread pool rather than the serial default
                        // executor, and its message is set after starting.
                        it.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        it.setTemporaryMessage(message)
                        it.setButtonVisibility(View.GONE)

                    }
                }
            }
            else -> {
                progressDialogAsyncTask?.dismiss()
                // Clearing the field makes the next waiting result create a fresh dialog.
                progressDialogAsyncTask = null

                // Error results keep this screen open with its option list. Every other
                // non-waiting result finishes the activity.
                if(response is FunctionResponseData.Error)
                    FeedbackMessageDialog(Enumerator.MessageType.ERROR, "Falha na reimpressão", response.indexedErrorMessages, this).showFeedbackMessageDialog()
                else finish()
            }
        }
    }
}
