/*
 * Wraps a Boolean dialog callback as a no-argument action that always reports true.
 */
package com.belberen.xdorders.presentation.ui.payment_types

internal class AskCustomerReceiptPrintingAccepted(private val onDialogButtonClicked: (Boolean) -> Unit): () -> Unit {
    override fun invoke() = onDialogButtonClicked(true)
}
