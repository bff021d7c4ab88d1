/*
 * Listens for connectivity broadcasts and retries delivery of every pending mobile action through
 * MobileAction.tryToDeliverAll. The checks run in order: an available active network, then a
 * CONNECTED state, then a non-empty comma-separated SSID list stored under pref_key_ssid, then a
 * match against the current Wi-Fi SSID.
 */
package com.belberen.xdorders.networkutils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.preference.PreferenceManager
import com.belberen.xdorders.entities.tryToDeliverAll
import pt.xd.xdmapi.entities.MobileAction

class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = cm.activeNetworkInfo

        if (net != null && net.isAvailable)
        {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val state = net.state
            if (state == NetworkInfo.State.CONNECTED) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val allowedWifis = prefs.getString("pref_key_ssid", "")!!
                if (allowedWifis.isNotEmpty()) {
                    // Deliver pending actions only when connected to one of the configured networks
                    for (ssid in allowedWifis.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        if (wifiManager.connectionInfo != null) {
                            // The platform reports the SSID wrapped in double quotes, so quotes
                            // are stripped before comparing. Returning after the first match makes
                            // one delivery attempt per broadcast.
                            if (wifiManager.connectionInfo.ssid.replace("\"", "") == ssid) {
                                MobileAction.tryToDeliverAll(context)
                                return
                            }
                        }
                    }
                }
            }
        }
    }
}
