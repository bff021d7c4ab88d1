/*
 * Click handler that passes the device settings fragment's activity to Utils.SupportReverted and
 * always consumes the click.
 */
package com.belberen.xdorders

import android.preference.Preference

import pt.xd.xdmapi.utils.Utils

internal class SupportRevertedListener(private val settings: Activity_Settings.DeviceSettings) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        Utils.SupportReverted(settings.activity)

        return true
    }
}
