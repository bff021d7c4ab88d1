package pt.xd.xdmapi.entities

import java.io.Serializable

/**
 * Represents the detail of an external payment.
 */
data class ExternalPaymentDetail(
        var isPaid: Boolean
) : Serializable {
        /**
         * These stay null until set after construction; only isPaid is required.
         */
        var totalPaid: Double? = null
        var typeOfTransaction: String? = null
        var instalment: Int? = null
        var transactionKey: String? = null
}
