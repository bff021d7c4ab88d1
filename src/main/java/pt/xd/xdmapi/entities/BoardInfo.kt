package pt.xd.xdmapi.entities

import java.io.Serializable

/**
 * A table's current bill as the server sends it (BOARDINFO of GetBoardInfoMessage).
 * The ratios are percentages.
 */
class BoardInfo(
    var content: ArrayList<MobileOrder> = ArrayList(),
    var total: Double = 0.0,
    var globalDiscount: Double = 0.0,
    var tableLocation: LongArray? = null,
    var headerDiscountRatio: Double = 0.0,
    var serviceTaxRatio: Double = 0.0
) : Serializable
