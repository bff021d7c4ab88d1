/*
 * Splits NFC reading into two steps: extract the tag from an intent, then read its NDEF data as
 * text.
 */
package com.belberen.xdorders.ui.nfc_reader

import android.content.Intent
import android.nfc.Tag

interface INfcRepository {
    fun readTag(intent: Intent): Tag?
    fun retrieveNdefData(tag: Tag): String?
}
