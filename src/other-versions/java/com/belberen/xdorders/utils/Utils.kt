package com.belberen.xdorders.utils

import android.app.Activity
import com.google.zxing.integration.android.IntentIntegrator
import com.belberen.xdorders.R
import java.util.regex.Pattern

class Utils : pt.xd.xdmapi.utils.Utils() {
    companion object {
        @Suppress("DEPRECATION")
        fun openScanner(act: Activity, beepEnabled: Boolean) {
            val integrator = IntentIntegrator(act)
            integrator.setPrompt(act.getString(R.string.cameraprompt))
            integrator.setBeepEnabled(beepEnabled)
            integrator.initiateScan()
        }
        fun validateBoardEmployeePatternString(patternString: String?, employeeId: Int): Boolean {
            if (patternString == null)
                return true // If this setting is missing then we allow to board this employee
            // A blank or whitespace-only pattern imposes no restriction, the same as a missing
            // one.
            if (patternString.trim { it <= ' ' }.isEmpty())
                return true  // If this setting is empty then we allow to board this employee

            var tmp = patternString.replace("\\s+".toRegex(), "")  // remove all spaces

            // split by comma
            var arrayList = tmp.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // if nothing remains after splitting then use the string itself
            if (arrayList.isEmpty())
                // An input made only of commas, such as ",,", splits to nothing and is checked
                // as-is, so it fails the number parse and returns false.
                arrayList = arrayOf(tmp)

            for (element in arrayList) {

                tmp = element

                // search for 2 dots
                if (tmp.contains("..")) {  // e.g. 101..200
                    // split by 2 dots
                    val arrayList2 = tmp.split(Pattern.quote("..").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Ranges that do not split into exactly two parts, such as "1..2..3", are
                    // ignored rather than rejected.
                    if (arrayList2.size == 2) {
                        try {
                            val from = arrayList2[0].toInt()
                            val to = arrayList2[1].toInt()
                            // Bounds are inclusive, so "101..200" admits both 101 and 200; if from
                            // is greater than to, nothing matches.
                            if(from <= employeeId && employeeId <= to)
                                return true
                        } catch (ex: Exception) {
                            // One malformed entry rejects the employee even if a later entry would
                            // match.
                            return false
                        }
                    }
                } else {
                    try {
                        if(element.toInt() == employeeId) // if entered employee does exists in the list then is valid
                            return true
                    } catch (ex: Exception) {
                        return false
                    }
                }
            }
            return false
        }
        fun validatePTVAT(vatNumber: String): Boolean { // Portuguese VAT
            // The input must be exactly nine characters that parse as an Int.
            if (vatNumber.toIntOrNull() == null || vatNumber.length != 9)
                return false

            var sum = 0
            for (i in 0 until 8) {
                sum += (vatNumber[i].code - '0'.code) * (9 - i)
            }

            // Example: for 123456789 the weights run 9 down to 2, giving a sum of 156. Then 156 %
            // 11 = 2, so check = 9, which matches the last digit.
            var check = 11 - (sum % 11)
            // A result of 10 or 11 maps to check digit 0.
            if (check >= 10)
                check = 0

            return check == (vatNumber[8].code - '0'.code)
        }
    }
}
