/*
 * Contract for a printer controller that prints the given text.
 */
package com.belberen.xdorders.di.dependency

interface IMobilePrinterController {
    fun startPrinting(messageToPrint: String)
}
