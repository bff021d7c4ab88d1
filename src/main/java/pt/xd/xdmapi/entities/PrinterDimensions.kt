/*
 * Reads printer dpi, paper width and characters per line from the app's default shared
 * preferences. If any value is missing or unreadable, it falls back to 150, 58 and 32.
 */
package pt.xd.xdmapi.entities

import android.content.Context
import androidx.preference.PreferenceManager

data class PrinterDimensions(var printerDpi : Int,
                             var printerWidth : Float,
                             var numberOfCharacters : Int) {

    companion object
    {
        private const val defaultDpi = 150;
        private const val defaultWidth = 58f;
        private const val defaultNbrChar = 32;
        fun getDimensions(appContext: Context) : PrinterDimensions {
            try {
                val pref = PreferenceManager.getDefaultSharedPreferences(appContext)
                // The values are stored as strings, so each one is parsed below.
                val dpi = pref.getString("pref_key_printerDpi", "")!!
                val widthMm = pref.getString("pref_key_printerWidth", "")!!
                val nchar = pref.getString("pref_key_charNbr", "")!!

                // All three must be set. If only some are set, none of the stored values are used.
                return if (dpi.isNotEmpty() && widthMm.isNotEmpty() && nchar.isNotEmpty())
                    PrinterDimensions(dpi.toInt(), widthMm.toFloat(), nchar.toInt())
                else
                    PrinterDimensions(defaultDpi, defaultWidth, defaultNbrChar)
            } catch (ex : Exception){
                return  PrinterDimensions(defaultDpi, defaultWidth, defaultNbrChar)
            }
        }
    }
}
