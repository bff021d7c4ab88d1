/*
 * Checks whether the device may talk to the server and tells the user about actions. checkSettings
 * lets a demo database through, otherwise applies the base checks and then matches the current
 * Wi-Fi network against the SSID list in preferences. showNotification either opens the action
 * dialog straight away, with vibration, or posts a system notification. The notification's tap
 * target depends on the action and kitchen ids.
 */
package com.belberen.xdorders.utils

import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.wifi.WifiManager
import android.os.Build
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.use_cases.action_logs.ActionDialogActivity
import com.belberen.xdorders.use_cases.list_messages.ListMessagesActivity
import pt.xd.xdmapi.entities.MobileException

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
class Device private constructor() : pt.xd.xdmapi.utils.Device() {
    companion object {
        fun checkSettings(cxt: Context): Boolean {
            // A demo database skips both the base checks and the Wi-Fi check, but only when the
            // setting is the exact string "true".
            if ("true" == OfflineDataProvider(cxt).getServerSetting("is_demo")) {
                //demo database, no check
                return true
            }

            if (!pt.xd.xdmapi.utils.Device.checkSettings(cxt)) {
                return false
            }

            //only check this shit on regular apps
            val clientSSID = Application[cxt].ssid
            val wifiManager = cxt.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Android reports the SSID wrapped in double quotes, so they are stripped before
            // comparing.
            val ssid = wifiManager.connectionInfo.ssid.replace("\"", "")
            // The check is skipped when no SSIDs are configured, or when Android reports "<unknown
            // ssid>" because the name cannot be read.
            if (clientSSID!!.isNotEmpty() && ssid != "<unknown ssid>") {
                var correctSSID = false
                // Splits on commas and drops trailing empty entries. "Cafe,Kitchen," gives
                // ["Cafe","Kitchen"], and the current network must equal one entry exactly,
                // including case.
                for (ssidRead in clientSSID.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                    if (ssid == ssidRead) {
                        correctSSID = true
                        break
                    }
                }
                if (!correctSSID) {
                    // Showing a dialog can fail, for example with a non-Activity context. The
                    // toast is the fallback so the user still learns why the check failed.
                    try {
                        AlertDialog.Builder(cxt)
                                .setIcon(R.drawable.ic_network_wifi_black_36dp)
                                .setTitle(R.string.ssid2)
                                .setMessage(R.string.ssidunknown)
                                .setPositiveButton(android.R.string.ok, null)
                                .setCancelable(true)
                                .show()
                    } catch (e: Exception) {
                        Toast.makeText(cxt, R.string.ssidunknown, Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }

                    return false
                }
            }
            return true
        }

        fun showNotification(cxt: Context, ex: MobileException, actionId: Int, kitchenId: Int) {
            showNotification(cxt, ex.toString(cxt), actionId, kitchenId)
        }

        fun showNotification(cxt: Context, description: String?, actionId: Int, kitchenId: Int) {
            // The popup path runs only when the preference is on (the default), actionId is 0 or
            // more, and kitchenId is 1. Every other case posts a notification.
            if (PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("pref_key_openwindow", true) && actionId >= 0 && kitchenId == 1) {
                val popup = Intent(cxt, ActionDialogActivity::class.java)
                        .putExtra("ACTION_ID", actionId)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                cxt.startActivity(popup)
                val v = cxt.getSystemService(android.content.Context.VIBRATOR_SERVICE) as android.os.Vibrator
                // A repeat index of -1 plays the vibration pattern once.
                v.vibrate(pt.xd.xdmapi.utils.Device.vibratePattern, -1)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    pt.xd.xdmapi.utils.Device.createNotificationChannel(cxt)
                }
                var mBuilder = NotificationCompat.Builder(cxt)
                        .setSmallIcon(pt.xd.xdmapi.utils.Device.notificationIcon())
                        .setContentTitle(cxt.getString(R.string.app_name))
                        .setContentText(description)
                        .setChannelId("my_channel_01")
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(pt.xd.xdmapi.utils.Device.vibratePattern)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(description))
                        .setColor(cxt.resources.getColor(R.color.actionbar))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

                // With actionId -1 the notification has no tap action. Kitchen 1 opens the action
                // dialog. Kitchen 2 opens the message list. Any other kitchen id also gets no tap
                // action.
                if (actionId != -1) {
                    if (kitchenId == 1) {
                        val intent = Intent(cxt, ActionDialogActivity::class.java).putExtra("ACTION_ID", actionId)
                        // Using actionId as the request code keeps one PendingIntent per action.
                        // FLAG_UPDATE_CURRENT refreshes its extras when the same action is
                        // notified again.
                        mBuilder = mBuilder.setContentIntent(PendingIntent.getActivity(cxt, actionId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                    } else if (kitchenId == 2) {
                        val intent = Intent(cxt, ListMessagesActivity::class.java)
                        mBuilder = mBuilder.setContentIntent(PendingIntent.getActivity(cxt, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                    }
                }
                val mNotifyMgr = cxt.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                // The notification id is actionId, so a later notification for the same action
                // replaces the earlier one. All notifications with actionId -1 also replace each
                // other.
                mNotifyMgr.notify(actionId, mBuilder.build())
            }
        }
    }
}
