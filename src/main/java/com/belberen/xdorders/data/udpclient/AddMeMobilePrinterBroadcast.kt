/*
 * Builds an add-me broadcaster on the given port whose every send uses the mobile printer message
 * fixed at construction.
 */
package com.belberen.xdorders.data.udpclient

import android.content.Context

import pt.xd.xdmapi.udpclient.AddMeBroadcast
import pt.xd.xdmapi.udpclient.AddMeMessage

class AddMeMobilePrinterBroadcast(ctx: Context, port: Int, private var addMeMobilePrinterMessage: AddMeMobilePrinterMessage) :
    AddMeBroadcast(ctx, port) {
    override fun send(message: AddMeMessage) {
        // The passed message is ignored.
        super.send(addMeMobilePrinterMessage)
    }
}
