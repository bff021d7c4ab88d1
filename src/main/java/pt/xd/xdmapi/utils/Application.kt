/*
 * Base Android application class that stores device and connection settings in the default
 * SharedPreferences and exposes them as properties. Getters that read preferences fill the shared
 * prefs field on first use, and the save and clear methods write to that same store. Subclasses
 * must override id, defaultPort and databaseName, because the base getters throw. Broadcast send,
 * register and unregister calls are routed to LocalBroadcastManager. The companion maps
 * application ids to server kinds and fetches this application from any Context, and Settings
 * formats preference summaries and switches the locale.
 */
package pt.xd.xdmapi.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.util.TypedValue
import android.widget.Toast

import androidx.appcompat.R
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import java.io.File
import java.util.Locale
import java.util.UUID

import pt.xd.xdmapi.entities.myxd.DeviceConfiguration

abstract class Application : android.app.Application() {

    /**
     * These are the values getServerId matches against; XD_MOBILE_POS has no case there, so it
     * maps to Server.NONE.
     */
    class Id {
        companion object {
            const val XD_ORDERS = 1
            const val XD_ITEMS = 2
            const val KITCHEN_DISPLAY = 3
            const val XD_SAT = 5
            const val XD_MOBILE_POS = 6
        }
    }

    /**
     * SMART_CONNECT and ORDERS_SERVER share the value 8978.
     */
    open class Port {
        companion object {
            const val SMART_CONNECT = 8978
            const val DATA_SYNC_SERVICE = 8988
            const val ORDERS_SERVER = 8978
        }
    }

    /**
     * Server kinds returned by getServerId.
     */
    class Server {
        companion object {
            const val NONE = 0
            const val XD_POS = 1
            const val XD_GC = 2
        }
    }


    /**
     * Null until the first getter or method that reads preferences assigns the default
     * SharedPreferences; all later reads and writes reuse this one instance.
     */
    protected var prefs: SharedPreferences? = null

    // Each app subclass supplies its own id, default port and database name
    open val id: Int
        get() = throw UnsupportedOperationException()

    /**
     * Delegates to the companion mapping using id, so it throws UnsupportedOperationException
     * unless the subclass overrides id.
     */
    open fun getServerId(): Int = getServerId(id)

    open val name get() = ""

    /**
     * Used as the fallback value by port.
     */
    open val defaultPort: Int
        get() = throw UnsupportedOperationException()

    /**
     * Read by databasePath to resolve the file location.
     */
    open val databaseName: String
        get() = throw UnsupportedOperationException()

    open val token: String
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // Returns the stored token, or "" when none has been saved.
            return prefs!!.getString("pref_key_token", "")!!
        }

    open val license: String
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            return prefs!!.getString("pref_key_license", "")!!
        }

    open val ip: String
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // The certification-mode host replaces pref_key_ip only when the flag is true and the
            // host is not blank; with the flag on and a host of "  ", pref_key_ip is returned.
            val mServerIP = prefs!!.getString("certification_mode_config_host_address", "")
            if (prefs!!.getBoolean("is_on_certification_mode", false) && !mServerIP.isNullOrBlank())
                return mServerIP
            return prefs!!.getString("pref_key_ip", "")!!
        }

    open val port: Int
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // defaultPort is evaluated as an argument on every call, even when pref_key_port is
            // stored, so this throws unless the subclass overrides defaultPort.
            return prefs!!.getInt("pref_key_port", defaultPort)
        }

    open val terminal: Int
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // Returns 0 when no terminal has been saved.
            return prefs!!.getInt("pref_key_terminal", 0)
        }

    open val version: Int
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // Returns 0 when the key is absent, for example right after clearVersion.
            return prefs!!.getInt("version", 0)
        }

    open val errorLogFile: File
        get() {
            // getExternalFilesDir can return null, so mkdirs runs only on a non-null directory;
            // the path is recomputed on every access.
            val files = getExternalFilesDir("logs")
            files?.mkdirs()
            return File(files, "errorlog.txt")
        }

    /**
     * Null when the external files directory cannot be obtained.
     */
    open val backupFolder: File?
        get() {
            val files = getExternalFilesDir("backups")
            files?.mkdirs()
            return files
        }

    open val deviceId: String
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)

            val id = prefs!!.getString("pref_key_deviceid", "")
            // On the first call, a random UUID is generated and saved with apply; the in-memory
            // preferences see it at once, so later calls return the same id.
            return if (id!!.isEmpty()) {
                val id1 = UUID.randomUUID().toString()
                prefs!!.edit().putString("pref_key_deviceid", id1).apply()
                id1
            } else
                prefs!!.getString("pref_key_deviceid", "")!!
        }

    open val defaultPrinter: String?
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // Null when no default printer has been chosen.
            return prefs!!.getString("pref_key_defaultprinter", null)
        }

    open val databasePath: String
        get() {
            // Resolved through Context.getDatabasePath, so it depends on the subclass's
            // databaseName.
            return getDatabasePath(databaseName).absolutePath
        }

    open val databaseFile: File
        get() = File(databasePath)

    /**
     * The five background colour getters return the stored string unchanged, or a hex colour
     * default when the key is absent.
     */
    open val backgroundColor1: String?
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            return prefs!!.getString("pref_key_backgroundcolor1", "#203A43")
        }

    open val backgroundColor2: String?
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            return prefs!!.getString("pref_key_backgroundcolor2", "#2C5364")
        }

    open val backgroundColor3: String?
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            return prefs!!.getString("pref_key_backgroundcolor3", "#325F73")
        }

    open val backgroundColor4: String?
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            return prefs!!.getString("pref_key_backgroundcolor4", "#000000")
        }

    open val backgroundColor5: String?
        get() {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            return prefs!!.getString("pref_key_backgroundcolor5", "#325F73")
        }

    /**
     * After this call, version reads 0 again.
     */
    fun clearVersion() {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefs!!.edit().remove("version").apply()
    }

    /**
     * Resolves the AppCompat colorAccent attribute against the given context's theme, following
     * references; data holds the colour int when the attribute resolves to a colour.
     */
    open fun getAccentColor(cxt: Context): Int {
        val typedValue = TypedValue()
        val theme = cxt.theme
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        return typedValue.data
    }

    /**
     * Writes six keys, including pref_key_credentialsId; clearDeviceConfiguration removes the
     * other five and leaves that one in place.
     */
    open fun saveDeviceConfiguration(deviceConfiguration: DeviceConfiguration) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefs!!.edit()
                .putString("pref_key_ip", deviceConfiguration.serverIP)
                .putInt("pref_key_terminal", deviceConfiguration.terminal)
                .putString("pref_key_token", deviceConfiguration.token)
                .putInt("pref_key_port", deviceConfiguration.port)
                .putString("pref_key_license", deviceConfiguration.licence)
                .putString("pref_key_credentialsId", deviceConfiguration.credentialId)
                .apply()
    }

    open fun clearDeviceConfiguration() {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefs!!.edit()
                .remove("pref_key_ip")
                .remove("pref_key_terminal")
                .remove("pref_key_token")
                .remove("pref_key_port")
                .remove("pref_key_license").apply()
    }

    /**
     * Every broadcast sent through this application goes to LocalBroadcastManager, so only
     * receivers registered with the local manager in this process get it.
     */
    override fun sendBroadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Registration goes to LocalBroadcastManager and this always returns null, so no sticky intent
     * is ever handed back; a null receiver is ignored.
     */
    override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter): Intent? {
        Companion.registerReceiver(this, receiver, filter)
        return null
    }

    /**
     * A null receiver is ignored instead of being passed on.
     */
    override fun unregisterReceiver(receiver: BroadcastReceiver?) {
        if (receiver == null)
            return
        Companion.unregisterReceiver(this, receiver)
    }

    companion object {

        /**
         * Example: XD_SAT (5) gives XD_GC (2) and KITCHEN_DISPLAY (3) gives XD_POS (1); any id
         * without a case, such as XD_MOBILE_POS (6), gives NONE (0).
         */
        fun getServerId(applicationId: Int): Int {
            return when (applicationId) {
                Id.XD_ORDERS -> Server.XD_POS
                Id.KITCHEN_DISPLAY -> Server.XD_POS
                Id.XD_ITEMS -> Server.XD_GC
                Id.XD_SAT -> Server.XD_GC
                else -> Server.NONE
            }
        }

        /**
         * Enables Application[context] from Kotlin and a static get from Java; the cast throws
         * ClassCastException if the application context is not a subclass of this class.
         */
        @JvmStatic
        operator fun get(cxt: Context): Application {
            return cxt.applicationContext as Application
        }

        fun registerReceiver(cxt: Context, receiver: BroadcastReceiver?, filter: IntentFilter) {
            if (receiver == null)
                return
            LocalBroadcastManager.getInstance(cxt).registerReceiver(receiver, filter)
        }

        fun unregisterReceiver(cxt: Context, receiver: BroadcastReceiver) {
            LocalBroadcastManager.getInstance(cxt).unregisterReceiver(receiver)
        }
    }

    /**
     * Static helpers that preference screens call to apply values and refresh summaries.
     */
    abstract class Settings {
        companion object {

            /**
             * Integer.parseInt throws NumberFormatException on empty or non-numeric text. When
             * active, a value below 5 is raised to 5 and a toast is shown. For example, "3"
             * becomes "5" with the summary "current 5s", and exactly 8 shows the timeoutdesc text
             * instead.
             */
            fun timeoutSet(cxt: Context, pref: EditTextPreference, key: String, active: Boolean) {
                if (Integer.parseInt(pref.text) < 5 && active) {
                    pref.text = "5"
                    Toast.makeText(cxt, pt.xd.xdmapi.R.string.timeoutdescminimum, Toast.LENGTH_SHORT).show()
                }
                if (Integer.parseInt(pref.text) == 8)
                    pref.summary = cxt.getString(pt.xd.xdmapi.R.string.timeoutdesc)
                else
                    pref.summary = cxt.getString(pt.xd.xdmapi.R.string.current) + " " + pref.text + "s"
            }

            /**
             * A null value returns at once with no change. When active, the chosen language
             * becomes the JVM default locale and is applied to the context's resources. The
             * summary is updated whether or not active is set, and an unrecognised value leaves
             * the summary unchanged.
             */
            fun languageSet(cxt: Context, pref: ListPreference, key: String, active: Boolean) {
                if (pref.value == null) return
                if (active) {
                    when (pref.value) {
                        "" -> {
                            // Keeps only the system locale's language and drops its country, so a
                            // system locale of pt_BR applies plain pt.
                            val formerLocale = Resources.getSystem().configuration.locale
                            val locale = Locale(formerLocale.language)
                            Locale.setDefault(locale)
                            val config = Configuration()
                            config.locale = locale
                            cxt.resources.updateConfiguration(config, cxt.resources.displayMetrics)
                        }
                        "pt" -> {
                            val locale = Locale("pt", "pt")
                            Locale.setDefault(locale)
                            val config = Configuration()
                            config.locale = locale
                            cxt.resources.updateConfiguration(config, cxt.resources.displayMetrics)
                        }
                        "pt-br" -> {
                            val locale = Locale("pt", "br")
                            Locale.setDefault(locale)
                            val config = Configuration()
                            config.locale = locale
                            cxt.resources.updateConfiguration(config, cxt.resources.displayMetrics)
                        }
                        "es" -> {
                            val locale = Locale("es")
                            Locale.setDefault(locale)
                            val config = Configuration()
                            config.locale = locale
                            cxt.resources.updateConfiguration(config, cxt.resources.displayMetrics)
                        }
                        "fr" -> {
                            val locale = Locale("fr")
                            Locale.setDefault(locale)
                            val config = Configuration()
                            config.locale = locale
                            cxt.resources.updateConfiguration(config, cxt.resources.displayMetrics)
                        }
                        "en" -> {
                            val locale = Locale("en")
                            Locale.setDefault(locale)
                            val config = Configuration()
                            config.locale = locale
                            cxt.resources.updateConfiguration(config, cxt.resources.displayMetrics)
                        }
                    }
                }
                // The summary indexes 0 to 5 assume the languages array lists its entries in the
                // same order as the values "", pt, pt-br, es, fr and en, with at least six items.
                val entries = cxt.resources.getStringArray(pt.xd.xdmapi.R.array.languages)
                when (pref.value) {
                    "" -> pref.summary = cxt.getString(pt.xd.xdmapi.R.string.current) + " " + entries[0]
                    "pt" -> pref.summary = cxt.getString(pt.xd.xdmapi.R.string.current) + " " + entries[1]
                    "pt-br" -> pref.summary = cxt.getString(pt.xd.xdmapi.R.string.current) + " " + entries[2]
                    "es" -> pref.summary = cxt.getString(pt.xd.xdmapi.R.string.current) + " " + entries[3]
                    "fr" -> pref.summary = cxt.getString(pt.xd.xdmapi.R.string.current) + " " + entries[4]
                    "en" -> pref.summary = cxt.getString(pt.xd.xdmapi.R.string.current) + " " + entries[5]
                }
            }

            /**
             * pref_key_ssid always gets its description, whatever the value. The listed keys show
             * "current" followed by the value, or notset when the value is empty. Any other key
             * returns null.
             */
            fun getSummary(cxt: Context, key: String, value: String): String? {
                return when (key) {
                    "pref_key_ssid" -> cxt.getString(pt.xd.xdmapi.R.string.ssiddesc)
                    "pref_key_printerWidth", "pref_key_charNbr", "pref_key_printerDpi", "pref_key_port", "pref_key_ip", "pref_key_license" ->
                        if (value.isNotEmpty()) cxt.getString(pt.xd.xdmapi.R.string.current) + " " + value else cxt.getString(pt.xd.xdmapi.R.string.notset)
                    else -> null
                }
            }
        }
    }

}
