package pt.xd.xdmapi.entities

import java.io.Serializable
import java.util.ArrayList

data class MobileOrder(
	var id: Int = 0,
	var itemId: String? = null,
	var itemType: Int = 0,
	/**
	 * Specifies which line this order belongs to.
	 * The default value [NO_PARENT] indicates that this order has no parent.
	 */
	var parentPosition: Int = NO_PARENT,
	var quantity: Double = 0.0,
	var price: Double = 0.0,
	var additionalInfo: String? = null,
	var guid: String? = null,
	val parentGuid: String? = null,
	var employee: Int = 0,
	var time: Long = 0,
	var lineLevel: Int = 0,
	var ratio: Int = 1,
	var total: Double = 0.0,
	var lineDiscount: Double = 0.0,
	var completed: Boolean = false,
	var isServiceTaxFree: Boolean = false,
	var serviceTaxValue: Double = 0.0,
	var cancellationReason: CancellationReason? = null
) : Serializable {

	class Pizza {
		companion object {
			fun getPart(lineLevel: Int, numberOfParts: Int): Int {
				// Levels up to numberOfParts all map to part 1; higher levels count on from there,
				// e.g. with 2 parts, level 3 gives 3 + 1 - 2 = 2 and level 2 gives 1.
				return if (lineLevel > numberOfParts) {lineLevel + 1 - numberOfParts} else 1
			}
		}
	}

	/**
	 * This functions checks if item is a component of a pack or not
	 * @param item that we want to check if is component of a pack
	 * @param tableList with mobileorders in table
	 * @return true if it's a component of a pack or false if it's not
	 * */
	fun isComponent(item: MobileOrder, tableList: ArrayList<MobileOrder>?) : Boolean {

		// Uses only the arguments, not this order; a null or empty list gives false.
		tableList?.forEach {
			// The null check keeps an order with no parentGuid from matching a table entry whose
			// guid is also null.
			if (it.guid == item.parentGuid && item.parentGuid != null) {
				// 18 is the pack item type
				if (it.itemType == 18) {
					return true
				}
			}
		}
		return false
	}


	companion object {
		const val NO_PARENT = -1
		/**
		 * Shares the value -1 with NO_PARENT, so the two cannot be told apart by value.
		 */
		const val NOT_FOUND = -1
	}
}
