/*
 * Gives the app its fixed identity values and settings that live for the whole process, all
 * reached from the Application subclass. A companion object holds global state: the logged-in
 * employee, a single shared MobileSettings instance and the list of entity types to download.
 * MobileSettings reads server settings through OfflineDataProvider and keeps the results until
 * forceToRecreate clears them. The instance's own properties keep sync and update flags in the
 * default SharedPreferences, creating the prefs handle on first use. downloadFromServer logs the
 * user out, clears the pending queue and queues one data request per supported entity type.
 */
package com.belberen.xdorders.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.preference.ListPreference
import android.preference.PreferenceManager
import com.belberen.xdorders.GetLocalDataAsyncTask
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardStatus
import pt.xd.xdmapi.entities.MobileBoardZone
import pt.xd.xdmapi.entities.MobileCurrency
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemBarcode
import pt.xd.xdmapi.entities.MobileItemComplement
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.entities.MobileItemFamilyComplement
import pt.xd.xdmapi.entities.MobileMenuComposition
import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.entities.MobilePizzaConfig
import pt.xd.xdmapi.entities.MobilePizzaConfigItem
import pt.xd.xdmapi.entities.MobileServerSettings
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.entities.myxd.DeviceConfiguration
import pt.xd.xdmapi.networkmessages.GetDataListMessage
import pt.xd.xdmapi.networkmessages.SyncVars

/**
 * The app's Application class. The base-class getters for id, name, database, port and colours
 * return this app's values.
 */
class Application: pt.xd.xdmapi.utils.Application() {
    companion object {
        const val NAME = "XD Orders"
        const val ID = 1
        const val DATABASE_NAME = "XDOrders.db"
        const val DEFAULT_PORT = 8978

        /**
         * Holds the id of the logged-in employee. Zero means nobody is logged in, and the logout
         * paths below set it back to 0.
         */
        var employee: Int = 0

        fun loggedInWithUser(user: Int) {
            employee = user
        }

        @JvmStatic
        operator fun get(cxt: Context): Application {
            return cxt.applicationContext as Application
        }

        /**
         * Builds the settings object on the first call and hands back that same instance on every
         * later call. Its caches are therefore shared by the whole process.
         */
        fun getMobileSettings(cxt: Context): MobileSettings {
            if (mobileSettings == null) {
                mobileSettings = MobileSettings(get(cxt))
            }
            return mobileSettings!!
        }

        private var mobileSettings: MobileSettings? = null

        var tryToDeliverActions: Boolean = false

        /**
         * Builds a new list on each read. Its order is the order in which downloadFromServer
         * queues its 14 requests on the serial executor.
         */
        val supportedEntities: ArrayList<Class<*>>
            get() {
                val supportedEntities = ArrayList<Class<*>>()
                supportedEntities.add(MobileItem::class.java)
                supportedEntities.add(MobileItemFamily::class.java)
                supportedEntities.add(MobileItemComplement::class.java)
                supportedEntities.add(MobileItemFamilyComplement::class.java)
                supportedEntities.add(MobileItemBarcode::class.java)
                supportedEntities.add(MobileMenuComposition::class.java)
                supportedEntities.add(MobilePizzaConfig::class.java)
                supportedEntities.add(MobilePizzaConfigItem::class.java)
                supportedEntities.add(MobileBoard::class.java)
                supportedEntities.add(MobileBoardZone::class.java)
                supportedEntities.add(MobileBoardStatus::class.java)
                supportedEntities.add(MobilePaymentType::class.java)
                supportedEntities.add(MobileServerSettings::class.java)
                supportedEntities.add(MobileUser::class.java)
                return supportedEntities
            }
    }

    /**
     * Caches server settings that are read from the offline database, so repeated UI lookups do
     * not hit storage again.
     */
    class MobileSettings(private val application: Application) {
        private var _translateSettings: MobileTranslateConfigLang? = null

        /**
         * Built from five server settings on the first read and then reused. The two "required"
         * flags must be numeric strings: "0" gives false and "2" gives true. A non-numeric value
         * makes toInt throw.
         */
        val translateSettings: MobileTranslateConfigLang
            get() {
                if (_translateSettings != null) {
                    return _translateSettings!!
                }

                val dp = OfflineDataProvider(application)
                _translateSettings = MobileTranslateConfigLang(application,
                        dp.getServerSetting("translateconfigoriginalphrase"),
                        dp.getServerSetting("translateconfigfirstphrase"),
                        dp.getServerSetting("translateconfigsecondphrase"),
                        (dp.getServerSetting("translateconfigfirstphraserequired").toInt() != 0),
                        (dp.getServerSetting("translateconfigsecondphraserequired").toInt() != 0))
                return _translateSettings!!
            }
        private var _currencyInfo: MobileCurrency? = null
        /**
         * Symbol and position are read once. Position must parse as an Int, or toInt throws.
         */
        val currencyInfo: MobileCurrency
            get() {
                if (_currencyInfo != null) {
                    return _currencyInfo!!
                }
                val dp = OfflineDataProvider(application)
                _currencyInfo = MobileCurrency(dp.getServerSetting("currencysymbol"),
                        dp.getServerSetting("currencyposition").toInt())
                return _currencyInfo!!
            }
        private var _allowUnlimitedTables: Boolean = false

        /**
         * Reads the setting again on every call, so it is never served from cache. Only the exact
         * string "1" enables it, so "true" or "01" give false.
         */
        fun shouldAllowUnlimitedTable(): Boolean {
            _allowUnlimitedTables = "1" == OfflineDataProvider(application).getServerSetting("allowunknowntables")
            return _allowUnlimitedTables
        }

        private var color1: String? = null
        private var color2: String? = null
        private var color3: String? = null
        private var color4: String? = null
        private var color5: String? = null

        /**
         * Slots 1 to 5 map to settings "color1" to "color5". Any other id, such as 0 or 6, returns
         * null without touching storage. A slot counts as cached only once it holds a non-null
         * value.
         */
        fun getColor(colorId: Int): String? {
            when (colorId) {
                1 -> {
                    if (color1 == null) {
                        color1 = OfflineDataProvider(application).getServerSetting("color1")
                    }
                    return color1
                }
                2 -> {
                    if (color2 == null) {
                        color2 = OfflineDataProvider(application).getServerSetting("color2")
                    }
                    return color2
                }
                3 -> {
                    if (color3 == null) {
                        color3 = OfflineDataProvider(application).getServerSetting("color3")
                    }
                    return color3
                }
                4 -> {
                    if (color4 == null) {
                        color4 = OfflineDataProvider(application).getServerSetting("color4")
                    }
                    return color4
                }
                5 -> {
                    if (color5 == null) {
                        color5 = OfflineDataProvider(application).getServerSetting("color5")
                    }
                    return color5
                }
                else -> {
                    return null
                }
            }
        }

        /**
         * Clears every cache, so the next read of each value goes back to the offline data
         * provider.
         */
        fun forceToRecreate() {
            _currencyInfo = null
            _translateSettings = null
            _allowUnlimitedTables = false
            color1 = null
            color2 = null
            color3 = null
            color4 = null
            color5 = null
        }
    }

    class Settings: pt.xd.xdmapi.utils.Application.Settings() {
        companion object {
            /**
             * The base implementation runs first. Only when active is true does the dialog appear.
             * Both answers relaunch the app's launcher intent with CLEAR_TOP so the new locale
             * applies. "Yes" loads the demo database before relaunching. The !! throws if the
             * package has no launch intent.
             */
            fun languageSet(cxt: Context, pref: ListPreference, key: String, active: Boolean) {
                pt.xd.xdmapi.utils.Application.Settings.languageSet(cxt, pref, key, active)

                if (active) {
                    //ask if we as to download demo db
                    val builder = AlertDialog.Builder(cxt)
                            .setIcon(R.drawable.ic_report_problem_black_36dp)
                            .setTitle(R.string.loaddemodb2)
                            .setMessage(R.string.loaddemodbdesc2)
                            .setPositiveButton(R.string.yes) { _, _ ->
                                OfflineDataProvider.loadDemoDB(cxt)

                                //refresh activity to refresh locale too
                                val intent = cxt.packageManager.getLaunchIntentForPackage(cxt.packageName)!!
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                cxt.startActivity(intent)
                            }
                            .setNegativeButton(R.string.no) { _, _ ->
                                //refresh activity to refresh locale too
                                val intent = cxt.packageManager.getLaunchIntentForPackage(cxt.packageName)!!
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                cxt.startActivity(intent)
                            }
                    builder.show()
                }
            }
        }
    }

    override fun getId(): Int {
        return ID
    }

    override fun getName(): String {
        return NAME
    }

    override fun getDatabaseName(): String {
        return DATABASE_NAME
    }

    override fun getDefaultPort(): Int {
        return DEFAULT_PORT
    }

    override fun getAccentColor(cxt: Context): Int {
        // The accent follows colour slot 2. Color.parseColor expects a form such as "#FF5722" and
        // throws IllegalArgumentException on an unknown format.
        return Color.parseColor(backgroundColor2)
    }

    override fun getBackgroundColor1(): String? {
        return getMobileSettings(this).getColor(1)
    }

    override fun getBackgroundColor2(): String? {
        return getMobileSettings(this).getColor(2)
    }

    override fun getBackgroundColor3(): String? {
        return getMobileSettings(this).getColor(3)
    }

    override fun getBackgroundColor4(): String? {
        return getMobileSettings(this).getColor(4)
    }

    override fun getBackgroundColor5(): String? {
        return getMobileSettings(this).getColor(5)
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, and the !! then
     * throws.
     */
    val usersImagePath: String
        get() = getExternalFilesDir("users_images")!!.absolutePath

    val itemsImagePath: String
        get() = getExternalFilesDir("items_images")!!.absolutePath

    /**
     * Reads 0 when no version has been stored yet. The setter uses apply(), which writes to disk
     * asynchronously, but later reads see the new value at once.
     */
    var lastSyncVersion: Int
        get() {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            return prefs!!.getInt("lastsyncversion", 0)
        }
        set(version) {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            prefs!!.edit()
                    .putInt("lastsyncversion", version)
                    .apply()
        }

    /**
     * True only when the "pref_key_allowholdorders" preference and the stored "holdingqueue" flag
     * are both true. The setter writes only "holdingqueue", so setting true while holding is
     * disallowed still reads back false.
     */
    var isHoldingQueue: Boolean
        get() {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            return (prefs!!.getBoolean("pref_key_allowholdorders", false) &&
                    prefs!!.getBoolean("holdingqueue", false))
        }
        set(value) {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            prefs!!.edit()
                    .putBoolean("holdingqueue", value)
                    .apply()
        }

    /**
     * A licence different from the current one logs the user out, tells listeners through the
     * "UserChanged" broadcast, and wipes stored users and server settings. The comparison uses the
     * license value held before the base save runs.
     */
    override fun saveDeviceConfiguration(deviceConfiguration: DeviceConfiguration) {
        if (deviceConfiguration.licence != license) {
            //reset users, and log out
            employee = 0
            sendBroadcast(Intent("UserChanged"))

            OfflineDataProvider(this).apply {
                this.resetUsers()
                this.resetServerSettings()
            }
        }

        super.saveDeviceConfiguration(deviceConfiguration)
    }

    /**
     * Logs out and clears the pending queue before any download starts. The progress task runs on
     * the thread pool. Each entity adds 1 to SyncVars.neededRuns before its request is queued, so
     * 14 entities raise the count by 14. The requests share that progress task and run one after
     * another on the serial executor.
     */
    fun downloadFromServer(activity: Activity) {
        //log out
        employee = 0
        sendBroadcast(Intent("UserChanged"))

        OfflineDataProvider(activity).resetPendingQueue()

        val pddat = ProgressDialogAsyncTask(activity)
        pddat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        for (entity: Class<*> in supportedEntities) {
            SyncVars.neededRuns++
            val msg = GetDataListMessage(entity, token)
            GetLocalDataAsyncTask(activity, pddat)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, msg.makeDeliverable().prepMessage)
        }
    }

    /**
     * Returns "" when unset. The value may be a comma-separated list, which Device.checkSettings
     * splits.
     */
    val ssid: String?
        get() {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            return prefs!!.getString("pref_key_ssid", "")
        }

    /**
     * Stored flag that defaults to false; the setter writes it asynchronously with apply().
     */
    var needsToUpdate: Boolean
        get() {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            return prefs!!.getBoolean("needsupdate", false)
        }
        set(value) {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            prefs!!.edit()
                    .putBoolean("needsupdate", value)
                    .apply()
        }

    /**
     * Same pattern as needsToUpdate, under the "acceptedtoupdate" key.
     */
    var userAcceptedToUpdate: Boolean
        get() {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            return prefs!!.getBoolean("acceptedtoupdate", false)
        }
        set(value) {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this)
            }
            prefs!!.edit()
                    .putBoolean("acceptedtoupdate", value)
                    .apply()
        }
}
