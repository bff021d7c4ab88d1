/*
 * Keeps the preference's value in storage as an Int while the dialog still works with text,
 * converting at each read and write.
 */
package pt.xd.xdmapi.views

import android.content.Context
import android.preference.EditTextPreference
import android.util.AttributeSet

/**
 * EditTextPreference that stores its value as an Int (port, terminal); text that is not a number is
 * not stored.
 */
class IntEditTextPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditTextPreference(context, attrs) {

    /**
     * A default that is not a number reads as 0 when nothing is stored yet.
     */
    override fun getPersistedString(defaultReturnValue: String?): String =
        getPersistedInt(defaultReturnValue?.toIntOrNull() ?: 0).toString()

    /**
     * Returning false for null or non-numeric text leaves the stored value unchanged, e.g. "80a"
     * is not saved.
     */
    override fun persistString(value: String?): Boolean =
        value?.toIntOrNull()?.let { persistInt(it) } ?: false
}
