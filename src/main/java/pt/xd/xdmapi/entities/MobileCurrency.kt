/*
 * Holds a currency string paired with an integer position, without database mapping.
 */
package pt.xd.xdmapi.entities

data class MobileCurrency (
    var currency: String,
    var position: Int
)
