/*
 * Turns an NFC tag delivered in an intent into a numeric barcode string. readNfc gets the tag from
 * the repository and prefers its NDEF payload. It falls back to the tag id written as hex. Each
 * candidate goes through applyMask, which checks it against barcode masks from offline data.
 * Results and failures come back as FunctionResponseData with localized messages.
 */
package com.belberen.xdorders.presentation.ui.nfc_reader

import android.content.Context
import android.content.Intent
import android.nfc.Tag
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.ui.nfc_reader.INfcReader
import com.belberen.xdorders.ui.nfc_reader.INfcRepository
import pt.xd.xdmapi.entities.BarcodeMaskBE
import pt.xd.xdmapi.entities.BarcodeMaskResult
import pt.xd.xdmapi.function_response.FunctionResponseData

class NfcReader(
    private val nfcRepository: INfcRepository,
    private val offlineDataProvider: OfflineDataProvider,
    private val context: Context
) : INfcReader {

    /**
     * Loaded once, when the reader is built; if this list is empty, applyMask fails every read.
     */
    private val barcodeMaskList: ArrayList<BarcodeMaskBE> = offlineDataProvider.getBarcodeMaskList()

    override fun readNfc(intent: Intent): FunctionResponseData<String> {
        val tag: Tag? = nfcRepository.readTag(intent)

        if (tag != null) {
            // A mask error on the NDEF text leads to one retry on the hex id, and that retry's
            // result is returned as it is, success or error.
            val nfcBarcode = nfcRepository.retrieveNdefData(tag)?.let {
                applyMask(it).let { result ->
                    if (result is FunctionResponseData.Error)
                        applyMask(tag.id.toHexString())
                    else
                        result
                }
            }
                ?: applyMask(tag.id.toHexString()) //If the NDEF tag is empty return hex id
            return nfcBarcode
        }
        return FunctionResponseData.Error(context.getString(R.string.no_tag_found))
    }

    /**
     * On success the masked text itself is returned, not the parsed number, so leading zeros such
     * as in 0012 are kept.
     */
    private fun applyMask(original: String): FunctionResponseData<String> {
        var responseData: FunctionResponseData<String>
        if (barcodeMaskList.isNotEmpty()) {
            val result: BarcodeMaskResult = Utils.applyBarcodeMask(original, barcodeMaskList)

            if (result.success) {
                try {
                    // Text such as 12A, or digits beyond the Long range, throws here and yields
                    // the explicit-value error instead.
                    val value = result.result.toLong() //Test if the Mask produces a number
                    responseData = FunctionResponseData.Success(result.result)
                } catch (e: Exception) {
                    responseData = FunctionResponseData.Error(context.getString(R.string.select_explicit_value))
                }
            } else {
                responseData = FunctionResponseData.Error(context.getString(R.string.barcode_mask_error))
            }
        } else {
            responseData = FunctionResponseData.Error(context.getString(R.string.empty_barcode_mask_list))
        }
        return responseData
    }


    /**
     * Each byte becomes two uppercase hex digits, and masking with 0x0f removes sign extension:
     * byte 0xA5 is -91 as an Int, -91 shr 4 is -6, and -6 and 0x0f is 10, giving A; -91 and 0x0f
     * is 5, giving A5.
     */
    private fun ByteArray.toHexString(): String {
        val hexChars = "0123456789ABCDEF:"
        val result = StringBuilder(size * 2)
        map {
            val i = it.toInt()
            val firstIndex = (i shr 4) and 0x0f
            val secondIndex = i and 0x0f
            result.append(hexChars[firstIndex]).append(hexChars[secondIndex])
        }
        return result.toString()
    }

}
