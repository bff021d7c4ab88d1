package com.belberen.xdorders.domain.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.preference.PreferenceManager

import com.belberen.xdorders.domain.entities.tryToDeliverAll

import pt.xd.xdmapi.entities.MobileAction

/**
 * Defines action to be done when the network state changes. It checks if it should deliver the actions for the new network
 * and tries to deliver them if needed
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    /**
     * Delivery is attempted only on an available, connected network whose SSID is in the
     * configured list. With an empty list nothing is delivered from here, whereas checkSettings
     * accepts any network in that case.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;
        val activeNetInfo = connectivityManager.activeNetworkInfo

        if (activeNetInfo != null && activeNetInfo.isAvailable) {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager;
            if (activeNetInfo.state == NetworkInfo.State.CONNECTED) {
                val id = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_ssid", "")!!
                if (id.length > 0) {
                    // Should we check for the SSID?
                    for (n in id.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        // Connection info is read again for each candidate name, and its quotes
                        // are stripped as Android reports them.
                        if (wifiManager.getConnectionInfo() != null) {
                            val ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                            if (ssid == n) {
                                // Will only try to deliver the actions to the server if the network's ssid matches the setting
                                MobileAction.tryToDeliverAll(context);
                                // Stops after the first match, so delivery runs at most once per
                                // broadcast.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
