/*
 * Supplies fallback values for server settings and turns numeric action codes into localized
 * labels, using companion functions that read string resources through the given Context. Neither
 * function keeps state, so they can be called in any order.
 */
package com.belberen.xdorders.utils

import android.content.Context
import com.belberen.xdorders.R

class MobileConstants private constructor() : pt.xd.xdmapi.utils.MobileConstants() {
    companion object {
        /**
         * Any key not listed here yields "1". Colour keys give hex strings and "is_demo" gives
         * "false", so callers must parse each value by its key; for example, "currencysymbol"
         * gives "€" and an unknown key gives "1".
         */
        fun getDefaultServerSetting(cxt: Context, key: String): String {
            return when(key) {
                "limitsettingsaccess" -> "0"
                "asknumberpersons" -> "0"
                "translateconfigoriginalphrase" -> cxt.getString(R.string.table)
                "translateconfigsecondphraserequired" -> "0"
                "translateconfigreplaceoriginalphrase" -> "0"
                "currencysymbol" -> "€"
                "useshortdescription" -> "0"
                "allowunknowntables" -> "0"
                "customerorderondigitalmenuconfirmation" -> "0"
                "usemessagesystem" -> "0"
                "translateconfigfirstphraserequired" -> "0"
                "alwaysaskalternativetable" -> "0"
                "is_demo" -> "false"
                "color1" -> "#203A43"
                "color2" -> "#2C5364"
                "color3" -> "#325F73"
                "color4" -> "#000000"
                "color5" -> "#325F73"
                else -> "1"
            }

        }
        /**
         * Codes 1 to 7 map to string resources, so 4 gives R.string.bill. Any other code,
         * including 0 or a negative one, yields an empty string.
         */
        fun parseAction(cxt: Context, action: Int) : String {
            return when(action) {
                1 -> cxt.getString(R.string.ordered)
                2 -> cxt.getString(R.string.annulment)
                3 -> cxt.getString(R.string.subtotal)
                4 -> cxt.getString(R.string.bill)
                5 -> cxt.getString(R.string.transfer)
                6 -> cxt.getString(R.string.partialpay2)
                7 -> cxt.getString(R.string.discount)
                else -> ""
            }
        }
    }
}
