/*
 * Pulls the discovered tag out of an NFC intent, then connects to it as NDEF and returns the
 * decoded payload text. Null means the intent has the wrong action, the tag has no NDEF support,
 * or reading failed with an I/O or format error.
 */
package com.belberen.xdorders.ui.nfc_reader

import android.content.Intent
import android.nfc.FormatException
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.os.Build
import android.util.Log
import java.io.IOException
import java.nio.charset.Charset

class NfcRepository : INfcRepository {
    override fun readTag(intent: Intent): Tag? {
        // Only ACTION_TAG_DISCOVERED is accepted, so NDEF_DISCOVERED or TECH_DISCOVERED intents
        // yield null here.
        if (intent.action != NfcAdapter.ACTION_TAG_DISCOVERED) {
            return null
        }
        // From API 33 the typed overload is used; older releases fall back to the untyped getter.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
        else
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            ?: return null
    }

    override fun retrieveNdefData(tag: Tag): String? {
        return try {
            var content = ""
            val ndef = Ndef.get(tag)
            if (ndef != null) {
                ndef.connect()
                val ndefMessage = ndef.ndefMessage
                if (ndefMessage != null) {
                    // Each record overwrites content, so only the last record's text is returned;
                    // a null or empty message leaves it as "".
                    for (record in ndefMessage.records) {
                        var payload = record.payload
                        val textEncoding = Charset.forName("UTF-8")
                        content = String(payload, textEncoding)
                        content = content.drop(3)  //skip the first three characters of the payload
                        Log.d("NFC", "Read content: $content")
                    }
                }
                ndef.close()
            } else {
                return null
            }
            content
        } catch (e: IOException) {
            null
        } catch (e: FormatException) {
            null
        }
    }
}
