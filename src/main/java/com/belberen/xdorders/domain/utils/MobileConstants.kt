/*
 * Supplies local fallbacks for values otherwise tied to server data. It maps numeric action codes
 * to localized labels and gives default values for server settings by key. Unknown action codes
 * give an empty string, and unknown setting keys fall back to "1".
 */
package com.belberen.xdorders.domain.utils

import android.content.Context

import com.belberen.xdorders.R

/**
 * Provides Constants and utilities
 */
class MobileConstants private constructor() : pt.xd.xdmapi.utils.MobileConstants() {
    companion object {
        /**
         * Codes 1 to 7 map to labels; 4 gives the bill string, while 0 or 8 give "".
         */
        fun parseAction(cxt: Context, action: Int): String {
            when (action) {
                (1) -> return cxt.getString(R.string.ordered);
                (2) -> return cxt.getString(R.string.annulment);
                (3) -> return cxt.getString(R.string.subtotal);
                (4) -> return cxt.getString(R.string.bill);
                (5) -> return cxt.getString(R.string.transfer);
                (6) -> return cxt.getString(R.string.partialpay2);
                (7) -> return cxt.getString(R.string.discount);

                else -> return "";
            }
        }

        /**
         * Every default is a string that callers must parse. The keys listed below get "0", and
         * any key not listed, including a misspelled one, gets "1".
         */
        fun getDefaultServerSetting(cxt: Context, key: String): String {
            // "usemessagesystem" gives "0", "translateconfigoriginalphrase" gives the localized
            // table word, and the color keys give hex colors.
            return when (key) {
                "useshortdescription", "translateconfigfirstphraserequired", "translateconfigsecondtphraserequired", "limitsettingsaccess",
                "canusesuggestedtip", "assigntomenu", "allowunknowntables", "asknumberpersons",
                "customerorderondigitalmenuconfirmation", "usemessagesystem", "suggestedtipvalue",
                "alwaysaskalternativetable" -> "0"
                "translateconfigoriginalphrase" -> cxt.getString(R.string.table)
                "is_demo" -> "false"
                "currencysymbol" -> "€"
                "cancellationreasons" -> "[]"
                "color1" -> "#203A43" // Full menu
                "color2" -> "#2C5364" // Normal menu
                "color3" -> "#325F73" // Row background color
                "color4" -> "#000000" // Row title
                "color5" -> "#325F73" // Row detail
                else -> "1"
            }
        }
    }
}
