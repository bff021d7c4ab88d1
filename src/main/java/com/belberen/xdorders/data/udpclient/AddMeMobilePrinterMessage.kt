/*
 * Builds and parses the mobile printer add-me message. A sender labels its MobileServerIdentifier
 * as a mobile printer. A receiver reads the SERVERIDENTIFIER parameter, which holds Base64-encoded
 * UTF-8 JSON of that identifier. Parsing fills in this instance's identifier and returns the same
 * instance.
 */
package com.belberen.xdorders.data.udpclient

import android.util.Base64

import com.google.gson.Gson

import kotlin.text.Charsets

import pt.xd.xdmapi.entities.MobileServerIdentifier
import pt.xd.xdmapi.networkmessages.INetworkMessage
import pt.xd.xdmapi.networkutils.NetworkMessageUtils
import pt.xd.xdmapi.udpclient.AddMeMessage

class AddMeMobilePrinterMessage : AddMeMessage {
    object Grammar {
        const val IDENTIFIER = "MOBILEPRINTERADDME"
    }

    private var messageString: String? = null

    override fun getIdentifier(): String {
        return Grammar.IDENTIFIER
    }

    constructor(identifier: MobileServerIdentifier) : super() {
        this.identifier = identifier
        // This changes the caller's own identifier object, setting its device type to the same
        // text as DEVICE_TYPE.
        identifier.deviceType = "Mobile Printer"
    }

    constructor() {}

    override fun parseMessage(messageToParse: String): INetworkMessage {
        val messageParameters = NetworkMessageUtils.getMessageParameters(messageToParse)
        var serverIdentifier = ""
        // A parameter that cannot be split into key and value is skipped, and a repeated
        // SERVERIDENTIFIER keeps its last value.
        for (messageParam in messageParameters) {
            try {
                val keyValue = NetworkMessageUtils.getMessageKeyValue(messageParam)
                when (keyValue.first) {
                    "SERVERIDENTIFIER" -> {
                        serverIdentifier = keyValue.second
                    }
                }
            } catch (e: Exception) {
                continue
            }
        }
        // With no identifier parameter, the message comes back with its identifier unchanged.
        if (serverIdentifier.isEmpty()) {
            return this
        } else {
            try {
                // Decoding runs from Base64 to bytes, then to UTF-8 text, then to a JSON object;
                // any failure is printed and leaves the identifier as it was.
                val identifierBase64 = Base64.decode(serverIdentifier, Base64.DEFAULT)
                val identifierString = String(identifierBase64, Charsets.UTF_8)
                val mobileServerIdentifier =
                    Gson().fromJson(identifierString, MobileServerIdentifier::class.java)
                this.identifier = mobileServerIdentifier
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return this
    }

    companion object {
        public const val DEVICE_TYPE = "Mobile Printer"

        fun parse(networkMessage: String): AddMeMobilePrinterMessage {
            val message = AddMeMobilePrinterMessage()
            // The cast holds because parseMessage returns this.
            return message.parseMessage(networkMessage) as AddMeMobilePrinterMessage
        }
    }
}
