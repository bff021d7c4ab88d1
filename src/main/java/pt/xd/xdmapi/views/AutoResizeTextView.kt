/*
 * Turns on uniform auto-sizing at construction: text shrinks in 1 px steps to fit, between 8 px
 * and the size it was inflated with.
 */
package pt.xd.xdmapi.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/**
 * TextView that shrinks its text to fit its bounds.
 */
class AutoResizeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {
    init {
        // The upper bound is kept at least 9 px so it stays above the 8 px minimum. For example,
        // an inflated size of 42 px allows 8–42.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, textSize.toInt().coerceAtLeast(9), 1, TypedValue.COMPLEX_UNIT_PX)
    }
}
