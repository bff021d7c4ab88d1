/*
 * Static helpers for locale, screen units, network address, list views, printable text and the
 * support e-mail. The two locale functions share the pref_key_language setting. setLocale only
 * changes anything when that setting is non-empty.
 */
package pt.xd.xdmapi.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.View
import android.widget.ListView
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.entities_editors.ItemEditorActivity
import pt.xd.xdmapi.entities_editors.UserEditorActivity
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.Normalizer
import java.util.Locale

/**
 * Helpers shared by the library and the app (the app's Utils extends this class).
 */
open class Utils {

    companion object {

        /**
         * The language chosen in settings (pref_key_language: "" for the system's, "pt", "pt-br", ...).
         */
        fun getLocaleFromSettings(cxt: Context): Locale {
            // A missing key and a stored null both end up as "", meaning the system language.
            val language = PreferenceManager.getDefaultSharedPreferences(cxt).getString("pref_key_language", "") ?: ""
            if (language.isEmpty()) return Locale.getDefault()
            val parts = language.split("-")
            // For example, "pt-br" splits into "pt" and "br" and becomes Locale("pt", "BR"), while
            // "pt" alone becomes Locale("pt").
            return if (parts.size > 1) Locale(parts[0], parts[1].uppercase(Locale.ROOT)) else Locale(parts[0])
        }

        /**
         * Applies the language chosen in settings to the context's resources; with no choice the
         * system's language stays.
         */
        fun setLocale(cxt: Context) {
            val language = PreferenceManager.getDefaultSharedPreferences(cxt).getString("pref_key_language", "") ?: ""
            // Returning here leaves Locale.getDefault() and the resources as the system set them.
            if (language.isEmpty()) return
            val locale = getLocaleFromSettings(cxt)
            Locale.setDefault(locale)
            // The configuration is copied so the context's own Configuration object is not mutated
            // before updateConfiguration applies it.
            val conf = Configuration(cxt.resources.configuration)
            conf.setLocale(locale)
            cxt.resources.updateConfiguration(conf, cxt.resources.displayMetrics)
        }

        /**
         * Converts dp to pixels with this screen's density, truncating; for example, 10 dp at
         * density 1.5 gives 15.
         */
        fun getDpSize(cxt: Context, dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), cxt.resources.displayMetrics).toInt()

        /**
         * The device's address on the Wi-Fi network, else that of its first other interface up.
         */
        fun getLocalIPAddress(cxt: Context, useIPv4: Boolean): String {
            // The Wi-Fi address is an int in little-endian byte order; 0 means not connected or
            // unknown, and then interfaces are scanned.
            val wifi = cxt.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            val wifiIp = wifi?.connectionInfo?.ipAddress ?: 0
            if (wifiIp != 0 && useIPv4) {
                return "${wifiIp and 0xff}.${wifiIp shr 8 and 0xff}.${wifiIp shr 16 and 0xff}.${wifiIp shr 24 and 0xff}"
            }
            for (networkInterface in NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList()) {
                if (!networkInterface.isUp || networkInterface.isLoopback) continue
                for (address in networkInterface.inetAddresses.toList()) {
                    // Only addresses of the requested family are kept: IPv4 when useIPv4 is true,
                    // otherwise IPv6.
                    if (address.isLoopbackAddress || (address is Inet4Address) != useIPv4) continue
                    // Drops any IPv6 zone suffix after '%'; an address without a host string is
                    // skipped.
                    return address.hostAddress?.substringBefore('%') ?: continue
                }
            }
            // With no usable interface the result is an empty string, never null.
            return ""
        }

        fun getViewByPosition(pos: Int, listView: ListView): View {
            val firstListItemPosition = listView.firstVisiblePosition
            val lastListItemPosition = firstListItemPosition + listView.childCount - 1
            // Rows outside the visible range have no child view, so the adapter builds a fresh,
            // unattached one.
            return if (pos < firstListItemPosition || pos > lastListItemPosition) {
                listView.adapter.getView(pos, null, listView)
            } else {
                listView.getChildAt(pos - firstListItemPosition)
            }
        }

        /**
         * Opens the item or user editor for the given entity.
         */
        fun getXDEditorIntent(activity: Activity, entity: Any): Intent =
            Intent(activity, if (entity is MobileUser) UserEditorActivity::class.java else ItemEditorActivity::class.java)

        fun scrollListViewToBottom(listView: ListView) {
            // This is posted so it runs after the pending layout. With an empty adapter the
            // selection is -1, and with no adapter it is 0.
            listView.post { listView.setSelection((listView.adapter?.count ?: 1) - 1) }
        }

        /**
         * Makes a list inside a scrolling parent as tall as all its rows.
         */
        fun setListViewHeightBasedOnChildren(listView: ListView) {
            val adapter = listView.adapter ?: return
            // The list's current width is passed with UNSPECIFIED mode, so rows measure at their
            // natural size.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.UNSPECIFIED)
            var totalHeight = 0
            for (i in 0 until adapter.count) {
                val item = adapter.getView(i, null, listView)
                item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED)
                totalHeight += item.measuredHeight
            }
            val params = listView.layoutParams
            // Dividers fall only between rows. For example, three rows of 40 px with 2 px dividers
            // give 124; an empty list gives 0.
            params.height = totalHeight + listView.dividerHeight * (adapter.count - 1).coerceAtLeast(0)
            listView.layoutParams = params
            listView.requestLayout()
        }

        /**
         * Text a printer without code pages can print: accents removed, other non-ASCII dropped.
         */
        fun getClearString(text: String): String =
            Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").replace(Regex("[^\\x00-\\x7F]"), "")

        /**
         * Lets the user send the error log to support with any e-mail app.
         */
        fun sendSupportEmail(activity: Activity) {
            // A missing log file sends an empty body rather than failing.
            val logFile = Application.get(activity).errorLogFile
            val log = if (logFile.exists()) logFile.readText() else ""
            val intent = Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, Application.get(activity).name)
                .putExtra(Intent.EXTRA_TEXT, log)
            // The chooser lets the user pick which app sends the message.
            activity.startActivity(Intent.createChooser(intent, null))
        }

        /**
         * This does the same as sendSupportEmail.
         */
        fun supportReverted(activity: Activity) {
            sendSupportEmail(activity)
        }
    }
}
