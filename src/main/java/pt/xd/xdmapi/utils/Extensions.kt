/*
 * Provides extension functions that parse, round and format doubles with a dot as the decimal
 * separator, convert amounts to cents, and load and tint ImageView drawables. Each image helper
 * has two branches: one for Lollipop and above, and one older-API branch that uses
 * AppCompatDrawableManager. The tint helpers that take a resource id treat -1 as white, 0 as no
 * tint, and any other value as a color resource id.
 */
package pt.xd.xdmapi.utils

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.core.graphics.drawable.DrawableCompat
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Parses a string to double, accepting a comma as decimal separator.
 * @return the parsed value, or 0.0 if the string can't be parsed.
 */
fun String.transformToDouble(): Double {
    return try {
        replace(",", ".").toDouble()
    } catch (e: Exception) {
        0.0
    }
}

/**
 * Rounds a double to place decimal places.
 * @return the parameter double value with a number of place decimal places.
 */
fun Double.round(places: Int): Double {
    // Uses half-up rounding on the scaled value, so 1.236 with 2 places becomes 123.6, then 124,
    // then 1.24.
    val factor = Math.pow(10.0, places.toDouble())
    return Math.round(this * factor) / factor
}

fun Double.round(scale: Int, roundingMode: RoundingMode): Double {
    // Builds the BigDecimal from the decimal text rather than the binary value, so the chosen
    // rounding mode works on the digits as printed.
    return BigDecimal(this.toString()).setScale(scale, roundingMode).toDouble()
}

/**
 * Formats a double to string with specific places decimals
 * @return the String format of a double value, passed as parameter,
 * with number of decimals places.
 */
fun Double.toString(places: Int, forceZeros: Boolean): String {
    if (places < 0) throw IllegalArgumentException()

    // With zero places the value is rounded to the nearest whole number.
    if (places == 0) return this.round(places).roundToInt().toString().replace(",", ".")

    var formatterValue = ""

    if (forceZeros) {
        // Builds one zero for each place, so 3 places give "000" and the pattern "#0.000", which
        // always shows three decimals.
        val defaultValue = String.format("%0$places" + "d", 0)
        formatterValue = "#0.$defaultValue"
        val df = DecimalFormat(formatterValue)
        return df.format(this).replace(",", ".")
    }

    val defaultValue = String.format("%0$places" + "d", 0)
    // Without forceZeros the pattern becomes "#0.###", which drops trailing zeros.
    formatterValue = "#0." + defaultValue.replace("0", "#")
    val df = DecimalFormat(formatterValue)
    // DecimalFormat uses the default locale's separator, so a comma is replaced with a dot.
    return df.format(this).replace(",", ".")
}

fun Double.toTwoDecimalPlacesString(): String {
    return toString(2, true)
}

fun Double.toLongCents(): Long {
    // Rounds to the nearest cent, where toStringCents truncates instead.
    return (this * 100.0).roundToLong()
}
fun Double.toStringCents(): String {
    val df = DecimalFormat("#")
    // FLOOR truncates the decimal form of the double, so 0.29 gives "29" like toLongCents.
    df.roundingMode = RoundingMode.FLOOR
    return df.format(BigDecimal.valueOf(this).movePointRight(2))
}

fun Context.getColorInt(resourceId: Int): Int {
    // API 23 and above use Context.getColor, while older APIs use the resources method.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getColor(resourceId)
    } else resources.getColor(resourceId)
}

fun Drawable.setTint(cxt: Context, resourceId: Int) {
    DrawableCompat.setTint(this, cxt.getColorInt(resourceId))
}

fun ImageView.setImageAndTint(cxt: Context, imageResourceId: Int, tintColorResourceId: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val drawable = AppCompatResources.getDrawable(cxt, imageResourceId) ?: return
        // -1 tints the image white, 0 leaves it untinted, and any other value is a color resource
        // id.
        if (tintColorResourceId == -1)
            drawable.setTint(cxt, android.R.color.white)
        else
            if (tintColorResourceId != 0) drawable.setTint(cxt, tintColorResourceId)
        setImageDrawable(drawable)
    } else {
        val drawable = AppCompatDrawableManager.get().getDrawable(cxt, imageResourceId)
        if (tintColorResourceId == -1)
            drawable.setTint(cxt, android.R.color.white)
        else
            if (tintColorResourceId != 0) drawable.setTint(cxt, tintColorResourceId)
        setImageDrawable(drawable)
    }
}

/**
 * Unlike setImageAndTint, tintColor is a color value applied with SRC_IN, not a resource id.
 */
fun ImageView.setImageAndTintColor(cxt: Context, imageResourceId: Int, tintColor: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val drawable = AppCompatResources.getDrawable(cxt, imageResourceId) ?: return
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        setImageDrawable(drawable)
    } else {
        val drawable = AppCompatDrawableManager.get().getDrawable(cxt, imageResourceId)
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        setImageDrawable(drawable)
    }
}

/**
 * resourceId is the index of an attribute in the TypedArray, and tintColor follows the -1/0
 * resource-id rule.
 */
fun ImageView.setImageAndTint(a: TypedArray, cxt: Context, resourceId: Int, tintColor: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (a.getDrawable(resourceId) != null) {
            val drawable = a.getDrawable(resourceId)!!
            if (tintColor == -1)
                drawable.setTint(cxt, android.R.color.white)
            else
                if (tintColor != 0) drawable.setTint(cxt, tintColor)
            setImageDrawable(drawable)
        }
    } else {
        val imageId = a.getResourceId(resourceId, -1)
        // -1 means the attribute is absent, in which case no image is set.
        if (imageId != -1) {
            val drawable = AppCompatDrawableManager.get().getDrawable(cxt, imageId)
            if (tintColor == -1)
                drawable.setTint(cxt, android.R.color.white)
            else
                if (tintColor != 0) drawable.setTint(cxt, tintColor)
            setImageDrawable(drawable)
        }
    }
}

fun String.stripQuotes(): String {
    return replace("'","").replace("\"","")
}

fun Int.toDensityPixels(context: Context): Int {
    val scale = context.resources.displayMetrics.density
    // The result is truncated toward zero, so 10 at density 1.5 gives 15.
    return (this * scale).toInt()
}
