/*
 * Declares a single operation that turns an NFC intent into a response wrapping a string.
 */
package com.belberen.xdorders.ui.nfc_reader

import android.content.Intent
import pt.xd.xdmapi.function_response.FunctionResponseData

interface INfcReader {
    fun readNfc(intent: Intent): FunctionResponseData<String>
}
