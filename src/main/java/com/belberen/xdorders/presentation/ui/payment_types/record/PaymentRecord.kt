/*
 * One amount in a currency, with index, group position and an editable flag that defaults to true.
 */
package com.belberen.xdorders.presentation.ui.payment_types.record

data class PaymentRecord(
    var index: Int,
    val currency: String,
    var value: Double,
    val groupPosition: Int,
    var editable: Boolean = true
)
