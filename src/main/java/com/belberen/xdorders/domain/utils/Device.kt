/*
 * Extends the library device helper with two app-level operations. checkSettings passes at once in
 * demo mode. Otherwise it requires the library check and, when a comma-separated SSID list is
 * configured, a current Wi-Fi network on that list; it warns with a dialog, or a toast if the
 * dialog fails. showNotification either opens the action dialog directly with a vibration or posts
 * a high-priority notification whose tap target depends on the style.
 */
package com.belberen.xdorders.domain.utils

import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Vibrator
import android.preference.PreferenceManager
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.belberen.xdorders.R
import com.belberen.xdorders.ui.action_logs.ActionDialogActivity
import com.belberen.xdorders.ui.list_messages.ListMessagesActivity

import pt.xd.xdmapi.entities.MobileException

/**
 * Provides Device functions utilities
 */
class Device private constructor() : pt.xd.xdmapi.utils.Device() {

    companion object {
        fun checkSettings(cxt: Context) : Boolean
        {
            if (Application.getMobileSettings(cxt).isDemo)
                return true

            // If the library check fails, the method returns false without showing any warning.
            var b = pt.xd.xdmapi.utils.Device.checkSettings(cxt);
            if (b)
            {
                val app = Application.get(cxt);
                val wifiManager = cxt.getSystemService(Context.WIFI_SERVICE) as WifiManager;

                val wifiInfo = wifiManager.getConnectionInfo();
                // The system reports the SSID wrapped in quotes, so they are stripped before
                // comparing with the list entries.
                val ssid = wifiInfo.getSSID().replace("\"", "");

                // Throws if the app has no SSID setting at all.
                val id = app.ssid!!
                // An empty list means no restriction. "<unknown ssid>", which the system reports
                // when the SSID cannot be read, also passes rather than blocking.
                if (id.isEmpty() || ssid == "<unknown ssid>")
                    return true;

                // Should we check for the SSID?
                for (n in id.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                    // Entries are compared exactly and not trimmed: with "Bar,Kitchen" the network
                    // "Kitchen" passes, but with "Bar, Kitchen" it would have to be " Kitchen".
                    if (ssid == n)
                        return true;
                }

                // Showing a dialog can throw, for example with a context that cannot host a
                // window, so a toast carries the same message instead.
                try {
                    AlertDialog.Builder(cxt)
                            .setIcon(R.drawable.ic_network_wifi_black_36dp)
                            .setTitle(R.string.ssid2)
                            .setMessage(R.string.ssidunknown)
                            .setPositiveButton(android.R.string.ok, null)
                            .setCancelable(true)
                            .show();
                } catch (e: Exception) {
                    Toast.makeText(cxt, R.string.ssidunknown, Toast.LENGTH_SHORT).show();
                    e.printStackTrace()
                }

            }
            return false;
        }

        fun showNotification(cxt: Context, ex: MobileException, id: Int, style: Int) {
            // The exception is rendered to text with the context and handed to the string
            // overload.
            showNotification(cxt, ex.toString(cxt), id, style)
        }

        /**
         * id serves as the action id extra, the notification id and, for style 1, the pending
         * intent request code; style 1 targets the action dialog, style 2 the message list, and
         * other styles get no tap target.
         */
        fun showNotification(cxt: Context, text: String?, id: Int, style: Int) {

            // Opens the action dialog directly only if enabled, the id is not negative and the style is an action
            if (PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("pref_key_openwindow", true) && id >= 0 && style == 1) {
                val i = Intent(cxt, ActionDialogActivity::class.java).putExtra("ACTION_ID", id).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(i);

                val vibrator = cxt.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator;
                // A repeat index of -1 plays the vibration pattern once.
                vibrator.vibrate(pt.xd.xdmapi.utils.Device.getVibratePattern(), -1);
            } else {

                // From API Level 26 onwards, notification channels are required
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    // The builder below is used on every API level; the channel is created only
                    // where the platform requires one.
                    pt.xd.xdmapi.utils.Device.createNotificationChannel(cxt);

                val mBuilder = NotificationCompat.Builder(cxt)
                        .setSmallIcon(pt.xd.xdmapi.utils.Device.notificationIcon())
                        .setContentTitle(cxt.getString(R.string.app_name))
                        .setContentText(text)
                        .setChannelId("my_channel_01")
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(pt.xd.xdmapi.utils.Device.getVibratePattern())
                        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                        .setColor(cxt.getResources().getColor(R.color.actionbar))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // Only id -1 skips the tap target; other negative ids still build one.
                if (id != -1) {
                    val addressResultIntent: Intent
                    when(style){
                        1-> {
                            addressResultIntent = Intent(cxt, ActionDialogActivity::class.java).putExtra("ACTION_ID", id)
                            // Using id as the request code gives each action its own pending
                            // intent, and FLAG_UPDATE_CURRENT refreshes its extras when the same
                            // id is posted again.
                            mBuilder.setContentIntent(PendingIntent.getActivity(cxt, id, addressResultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE));
                        }
                        2-> {
                            addressResultIntent = Intent(cxt, ListMessagesActivity::class.java)
                            // Request code 0 means all message notifications share one pending
                            // intent.
                            mBuilder.setContentIntent(PendingIntent.getActivity(cxt, 0, addressResultIntent, PendingIntent.FLAG_IMMUTABLE));
                        }
                    }
                }

                val mNotifyMgr = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
                // Posting with an id already shown replaces that notification.
                mNotifyMgr.notify(id, mBuilder.build());
            }
        }
    }
}
