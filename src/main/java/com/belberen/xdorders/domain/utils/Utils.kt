/*
 * Gathers stateless helpers in a companion object: barcode mask matching, scanner launch, employee
 * number checks, money formatting, build variant flags, preference and protocol version checks,
 * and hex image decoding. applyBarcodeMask turns each table mask into an anchored regex through
 * getRegexFromMask and keeps the first one that matches. The scaled bitmap overload resizes
 * whatever the one-argument version decodes. No state is kept between calls; the preference and
 * payment helpers create a new Dagger component on each call.
 */
package com.belberen.xdorders.domain.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import com.google.zxing.integration.android.IntentIntegrator
import com.belberen.xdorders.R
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.di.component.DaggerPaymentComponent
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Pattern
import pt.xd.xdmapi.entities.BarcodeMaskBE
import pt.xd.xdmapi.entities.BarcodeMaskResult
import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.networkmessages.ClosingStructureVersionHandler
import pt.xd.xdmapi.utils.Enumerator

class Utils: pt.xd.xdmapi.utils.Utils() {

    companion object {
        /**
         * Only masks of the TABLE type are tried, in list order. An explicit mask succeeds on a
         * case-insensitive exact match and yields its maskOrder as text; otherwise the first regex
         * mask to match wins. Example: mask "M*" becomes "^M(.+)\b", so "m42" yields "42"; mask
         * "M##" has no capture group, so "M12" comes back unchanged. With no match, or on any
         * exception, the result is unsuccessful with the original text and the NOT_SPECIFIED
         * ordinal.
         */
        fun applyBarcodeMask(original: String, barcodeMaskList: ArrayList<BarcodeMaskBE> ): BarcodeMaskResult{

            var result : String = original
            var mgroups : MatchGroupCollection? = null
            var matchedMask : BarcodeMaskBE? = null

            var oType: Int = Enumerator.MaskTypes.NOT_SPECIFIED.ordinal

            try {
                for (mask in barcodeMaskList) {
                    if (mask.maskType == Enumerator.MaskTypes.TABLE.ordinal)
                    {
                        if(mask.explicitValue)
                        {
                            if (original.equals(mask.mask,true))
                            {
                                result = mask.maskOrder.toString()
                                oType = mask.maskType
                                return BarcodeMaskResult(true,result,oType)
                            }
                        }
                        else
                        {
                            val m = getRegexFromMask(mask.mask)
                            val r = m.toRegex(RegexOption.IGNORE_CASE)
                            val rm = r.find(original)

                            // A successful find always has group 0, so this test only rules out
                            // the case where nothing matched.
                            if(rm != null && rm.groups.isNotEmpty())
                            {
                                matchedMask = mask
                                mgroups = rm.groups
                                break
                            }
                        }
                    }
                }
                val groups = mgroups
                val foundMask = matchedMask
                if (groups == null || foundMask == null)
                    return BarcodeMaskResult(false, original, oType)
                // without capture groups the original value is kept as is
                if (groups.size > 1) {
                    // Capture groups 1 and up are joined in order; a group that took no part in
                    // the match adds nothing.
                    result=""
                    try {
                        val count = groups.size
                        for (x in 1 until count) {
                            val c = groups[x]
                            val cResult = c?.value ?: ""
                            result = "$result$cResult"
                        }
                    }
                    catch (e: Exception) {
                        return BarcodeMaskResult(false,result,oType)
                    }
                }
                oType = foundMask.maskType
                return BarcodeMaskResult(true, result, oType)
            }
            catch (ee: Exception){
                return BarcodeMaskResult(false,original,oType)
            }
        }

        /**
         * ? becomes one captured character, * one or more captured characters, # a digit, A a
         * non-digit and % a hex escape. The replacements run over the whole mask, so any letter A
         * in it becomes the non-digit class, and other regex symbols keep their regex meaning.
         */
        private fun getRegexFromMask(mask:String): String {
            val m = mask.replace("?", "(.)").replace("*", "(.+)").replace("#", "\\d").replace("A", "[^0-9]").replace("%", "\\x25")
            return "^$m\\b" // ^ => match from the start / \b => word boundary after the matched text
        }

        /**
         * Starts the ZXing scan screen from act with a prompt taken from resources; the scan
         * result comes back through that activity's onActivityResult.
         */
        fun openScanner(act: Activity, beepEnabled: Boolean)
        {
            val integrator = IntentIntegrator(act)
            integrator.setPrompt(act.getString(R.string.cameraprompt))
            integrator.setBeepEnabled(beepEnabled)
            integrator.initiateScan()
        }

        /**
         * A null or blank pattern allows everyone. Otherwise whitespace is removed and each
         * comma-separated group is either a number or an inclusive "a..b" range. Example: "1..5,
         * 9" allows 3 and 9 but not 7.
         */
        fun validateBoardEmployeePatternString(patternString: String?, employeeId: Int): Boolean{

            if (patternString == null)
                return true
            else
            {
                if (patternString.trim { it <= ' ' }.isEmpty())
                    return true
                else
                {
                    val pattern = patternString.replace("\\s+".toRegex(), "")
                    var validPattern = pattern.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Reached only when the text is nothing but commas, such as ",,". The whole
                    // text then becomes the single group, fails to parse, and the method returns
                    // false.
                    if(validPattern.isEmpty())
                    {
                        validPattern = arrayOf("")
                        validPattern[0] = pattern
                    }
                    for(group in validPattern) {
                        if (group.contains(".."))
                        {
                            val range = group.split(Pattern.quote("..").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            // A group such as "1..2..3" splits into three parts and is skipped
                            // without failing.
                            if(range.size==2)
                            {
                                try
                                {
                                    val initValue = range[0].toInt()
                                    val finalValue = range[1].toInt()
                                    if(initValue<=employeeId && employeeId<=finalValue)
                                        return true
                                }
                                catch (ee: Exception)
                                {
                                    // A range end that does not parse stops the search at once
                                    // with false, even if a later group would match.
                                    return false
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                if(group.toInt()==employeeId)
                                    return true
                            }
                            catch (ee: Exception)
                            {
                                // Likewise "x,5" with 5 gives false, because "x" fails before 5 is
                                // reached.
                                return false
                            }
                        }
                    }
                    return false
                }
            }
        }

        /**
         * Rounds down to whole cents, so 12.349 gives "1234". The decimal form of the double is
         * used, so 0.29 gives "29".
         */
        fun getCents(value: Double): String
        {
            val df = DecimalFormat("#")
            df.roundingMode = RoundingMode.FLOOR
            return df.format(BigDecimal.valueOf(value).movePointRight(2))
        }

        fun getTwoDecimalPlacesFormatted(value: Double): String {
            // Locale.ROOT gives comma grouping and a period for decimals, so 1234.5 gives
            // "1,234.50".
            return "%,.2f".format(Locale.ROOT, value)
        }

        /**
         * These flags are fixed for this build; of the four, only the original variant returns
         * true.
         */
        fun isOriginalVariant(): Boolean = true
        fun isPagBankVariant(): Boolean = false
        fun isRedeVariant(): Boolean = false
        fun isStoneVariant(): Boolean = false

        /**
         * For example, 5 gives 5000.
         */
        fun getMilliseconds(seconds: Int) = (seconds*1000).toLong()

        /**
         * The resource value applies only until the user has stored this preference.
         */
        fun needToAskCouponPrinting(): Boolean {
            val context: Context = DaggerContextComponent.create().provideContext()
            val defaultValue: Boolean = context.resources.getBoolean(R.bool.ask_coupon_printing_default_value)
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            return sharedPreferences.getBoolean("pref_key_askCouponPrinting", defaultValue)
        }

        fun isTerminalClosingStructureUpdated() = ClosingStructureVersionHandler.protocolVersion == 2
        fun isPaymentTypeTransactionQualified(mobilePaymentType: MobilePaymentType): Boolean
        {
            // Because isOriginalVariant returns true here, check throws IllegalStateException on
            // every call, before the provider is created.
            check(!isOriginalVariant()) { "This method only can be called on build variants that executes external payment processes!" }

            val mobilePaymentTypeProvider = DaggerPaymentComponent.create().mobilePaymentTypeProvider
            return mobilePaymentType in mobilePaymentTypeProvider.getTransactionQualifiedMobilePaymentTypes()
        }

        fun convertHexadecimalToBitmap(hexadecimalImage: String): Bitmap {
            // Each pair of hex digits becomes one byte: "FF" gives 255, stored as -1. An odd
            // length leaves a final one-digit chunk, and a pair that is not hex throws
            // NumberFormatException.
            val byteArray = hexadecimalImage.chunked(size = 2).map { it.toInt(radix = 16).toByte() }.toByteArray()
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }

        fun convertHexadecimalToBitmap(hexadecimalImage: String, width: Int, height: Int): Bitmap {
            // The full image is decoded first; passing true filters the bitmap as it is resized.
            return Bitmap.createScaledBitmap(convertHexadecimalToBitmap(hexadecimalImage), width, height, true)
        }
    }
}
