/*
 * A predicate object for filter calls that keeps only payment records whose editable flag is true.
 */
package com.belberen.xdorders.presentation.ui.payment_types

import com.belberen.xdorders.presentation.ui.payment_types.record.PaymentRecord

internal object EditablePaymentRecordFilter: (PaymentRecord) -> Boolean {
    override fun invoke(paymentRecord: PaymentRecord) = paymentRecord.editable
}
