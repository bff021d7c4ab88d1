/*
 * Gives the table picker two ways to get a table number. readNfc reads a tag in the background and
 * sends the result through a buffered channel that the screen collects as nfcStatus.
 * handleBoardSelection maps a typed or scanned code through the barcode masks and returns the
 * number directly.
 */
package com.belberen.xdorders.ui.pick_board

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.ui.nfc_reader.INfcReader
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import pt.xd.xdmapi.function_response.FunctionResponseData

/**
 * Turns NFC tags and typed or scanned table codes into table numbers for the table picker.
 */
@HiltViewModel
class PickBoardViewModel @Inject constructor(
    private val nfcReader: INfcReader,
    private val offlineDataProvider: OfflineDataProvider
) : ViewModel() {

    /**
     * Success holds the table number; Failure holds the reader's error messages as one text.
     */
    sealed class NfcEventStatus {
        class Success(val tableNumber: Long) : NfcEventStatus()
        class Failure(val error: String) : NfcEventStatus()
    }

    /**
     * Each read is delivered once; a result that arrives before the screen collects (a tag read
     * in onCreate) waits in the channel.
     */
    private val nfcEvents = Channel<NfcEventStatus>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector, so a second collector would split the
     * events with the first rather than see them all.
     */
    val nfcStatus: Flow<NfcEventStatus> = nfcEvents.receiveAsFlow()

    /**
     * The tag is read off the main thread (NDEF reads block). The reader has already applied the
     * table masks, so a success carries the table number itself.
     */
    fun readNfc(intent: Intent) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = nfcReader.readNfc(intent)
            nfcEvents.send(
                if (response is FunctionResponseData.Success) NfcEventStatus.Success(response.responseData!!.toLong())
                else NfcEventStatus.Failure(response.indexedErrorMessages)
            )
        }
    }

    /**
     * Passes a typed or scanned code through the table masks, as NFC tags are; a code that no mask
     * turns into a number is taken as the table number itself.
     */
    fun handleBoardSelection(tableNumber: Long): Long {
        val result = Utils.applyBarcodeMask(tableNumber.toString(), offlineDataProvider.getBarcodeMaskList())
        // Example: if no mask matches 42, success is false and 42 is returned. If a mask yields
        // text that is not a number, toLongOrNull gives null and 42 is kept.
        return if (result.success) result.result.toLongOrNull() ?: tableNumber else tableNumber
    }
}
