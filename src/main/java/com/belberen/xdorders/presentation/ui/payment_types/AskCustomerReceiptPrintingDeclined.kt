/*
 * Wraps a Boolean dialog callback as a no-argument action that always reports false.
 */
package com.belberen.xdorders.presentation.ui.payment_types

internal class AskCustomerReceiptPrintingDeclined(private val onDialogButtonClicked: (Boolean) -> Unit): () -> Unit {
    override fun invoke() = onDialogButtonClicked(false)
}
