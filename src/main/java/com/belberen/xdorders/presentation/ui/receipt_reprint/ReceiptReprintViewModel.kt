/*
 * Builds the three receipt reprint options and runs the chosen reprint through the injected
 * controller on a background coroutine, reporting progress through one LiveData. Each option's
 * callback calls reprintReceipt, which prints one receipt or hands BOTH to reprintBothReceipts for
 * a merchant-then-client sequence. Observers see a WaitingResponse before each print, then the
 * controller's result, the first Error, or a Success carrying BOTH.
 */
package com.belberen.xdorders.presentation.ui.receipt_reprint

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.InsetDrawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belberen.xdorders.data.ReceiptReprintFunctionResponse
import com.belberen.xdorders.data.ReceiptReprintOption
import com.belberen.xdorders.di.dependency.IReceiptReprintController
import com.belberen.xdorders.domain.utils.Application
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pt.xd.xdmapi.R
import pt.xd.xdmapi.function_response.FunctionResponseData
import pt.xd.xdmapi.utils.Enumerator

class ReceiptReprintViewModel @Inject constructor(@ApplicationContext private val context: Context, private val receiptReprintController: IReceiptReprintController): ViewModel() {

    /**
     * Runs on Dispatchers.IO, so results go out with postValue rather than setValue.
     */
    private fun reprintReceipt(reprintReceiptType: Enumerator.ReprintReceiptType){
        CoroutineScope(Dispatchers.IO).launch {
            // BOTH is never passed to the controller; it is split into two separate prints.
            if(reprintReceiptType == Enumerator.ReprintReceiptType.BOTH){
                reprintBothReceipts()
                return@launch
            }

            _reprintResult.postValue(ReceiptReprintFunctionResponse.WaitingResponse(reprintReceiptType))
            val result = receiptReprintController.reprintReceipt(reprintReceiptType)
            _reprintResult.postValue(result)
        }
    }
    /**
     * Launches its own coroutine, so the caller's coroutine finishes right after starting it.
     */
    private fun reprintBothReceipts() {
        CoroutineScope(Dispatchers.IO).launch {
            var reprintReceiptType = Enumerator.ReprintReceiptType.MERCHANT
            _reprintResult.postValue(ReceiptReprintFunctionResponse.WaitingResponse(reprintReceiptType))
            var response = receiptReprintController.reprintReceipt(reprintReceiptType)

            // A failed merchant print stops the sequence, and the client receipt is not attempted.
            if (response is FunctionResponseData.Error) {
                _reprintResult.postValue(response)
                return@launch
            }

            reprintReceiptType = Enumerator.ReprintReceiptType.CLIENT
            _reprintResult.postValue(ReceiptReprintFunctionResponse.WaitingResponse(reprintReceiptType))
            response = receiptReprintController.reprintReceipt(reprintReceiptType)

            if (response is FunctionResponseData.Error) {
                _reprintResult.postValue(response)
                return@launch
            }

            // Reached only when neither print returned an Error; the two individual results are
            // not posted.
            _reprintResult.postValue(FunctionResponseData.Success(Enumerator.ReprintReceiptType.BOTH))
        }
    }

    /**
     * Shared by both reprint paths; with postValue, several values posted before the main thread
     * runs can collapse so that only the last is delivered.
     */
    private val _reprintResult = MutableLiveData<FunctionResponseData<Enumerator.ReprintReceiptType>>()
    val reprintResult: LiveData<FunctionResponseData<Enumerator.ReprintReceiptType>> = _reprintResult

    fun getReceiptReprintOptions(): List<ReceiptReprintOption> {
        val clientIcon = context.resources.getDrawable(R.drawable.ic_client)
        val storeIcon = context.resources.getDrawable(R.drawable.ic_store)
        val bothIcon = context.resources.getDrawable(R.drawable.ic_store_and_client)
        // Insets the combined icon by 12 pixels on each side, so it draws smaller than the other
        // two within the same bounds.
        val bothIconTint = InsetDrawable(bothIcon, 12)

        val backgroundColor3 = Application.instance.backgroundColor3
        // Without a configured color the icons keep their own colors; parseColor throws on a
        // string it cannot parse.
        if (backgroundColor3 != null) {
            val color = Color.parseColor(backgroundColor3)
            clientIcon.setTint(color)
            storeIcon.setTint(color)
            bothIconTint.setTint(color)
        }

        return listOf(
            ReceiptReprintOption(storeIcon, "Reimprimir via do lojista", Enumerator.ReprintReceiptType.MERCHANT) {
                reprintReceipt(Enumerator.ReprintReceiptType.MERCHANT) },
            ReceiptReprintOption(clientIcon, "Reimprimir via do cliente", Enumerator.ReprintReceiptType.CLIENT) {
                reprintReceipt(Enumerator.ReprintReceiptType.CLIENT) },
            ReceiptReprintOption(bothIconTint, "Reimprimir ambas as vias", Enumerator.ReprintReceiptType.BOTH) {
                reprintReceipt(Enumerator.ReprintReceiptType.BOTH) }
        )
    }
}
