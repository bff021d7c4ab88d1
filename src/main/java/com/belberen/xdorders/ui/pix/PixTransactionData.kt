/*
 * Serializable holder of a Pix payment's amount, QR code file name and expiry time.
 */
package com.belberen.xdorders.ui.pix

import java.io.Serializable

data class PixTransactionData(
    val amount: Double,
    val qrCodeFileName: String,
    val expirationTimeInMilliseconds: Long,
) : Serializable
