package pt.xd.xdmapi.entities

import java.io.Serializable

/**
 * Contains information about the payment made by the customers for the tendered amount.
 * @param paymentType the payment type the customer used to pay the specified amount
 * @param amount the amount tendered by the customer or returned to the customer as change
 * @param tipValue (optional) when tipping is enabled, this contains the tip per each payment detail
 * @param isChange when true, indicates that <code>amount</code> has been returned to the customer
 * @param phoneNumber the customer's phone number
 */
data class MobilePaymentDetail(
	val paymentType: MobilePaymentType,
	var amount: Double,
	var tipValue: Double,
	val isChange: Boolean,
	val phoneNumber: String
): Serializable {
	/**
	 * Shorthand for a non-change payment with no tip and an empty phone number.
	 */
	constructor(paymentType: MobilePaymentType, amount: Double): this(paymentType,
		amount, 0.0, false, "")

	/**
	 * Same defaults, but lets the caller mark the amount as change returned.
	 */
	constructor(paymentType: MobilePaymentType, amount: Double, isChange: Boolean): this(
		paymentType, amount, 0.0, isChange, "")
}
