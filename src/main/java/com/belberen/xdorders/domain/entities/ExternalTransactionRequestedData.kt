/*
 * Holds the requested total and payment type for an external transaction.
 */
package com.belberen.xdorders.domain.entities

import pt.xd.xdmapi.entities.MobilePaymentType

data class ExternalTransactionRequestedData(
    val total: Double,
    val paymentType: MobilePaymentType
)
