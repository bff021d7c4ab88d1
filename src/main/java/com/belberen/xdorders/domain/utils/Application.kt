/*
 * Serves as the app's Application object: it records the activity currently in the foreground,
 * registers a receiver for print commands, stores sync and update flags in the default shared
 * preferences, and starts a full download of every supported entity type from the server.
 * MobileSettings reads server settings through OfflineDataProvider on first use and keeps them
 * until forceToRecreate clears them. One MobileSettings is shared through the companion's
 * getMobileSettings. onCreate sets the static instance, so companion members that read it must run
 * only after onCreate. Settings.languageSet adds a prompt to load the demo database and then
 * relaunches the app.
 */
package com.belberen.xdorders.domain.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.preference.ListPreference
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.data.network_client.GetLocalDataAsyncTask
import com.belberen.xdorders.domain.use_cases.printer_receiver.PrinterBroadcastReceiver

import dagger.hilt.android.HiltAndroidApp

import java.io.File
import java.lang.reflect.Type

import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.entities.BarcodeMaskBE
import pt.xd.xdmapi.entities.CancellationReason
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
import pt.xd.xdmapi.utils.Enumerator

/**
 * The Hilt annotation makes this class the root of dependency injection. It also listens to its
 * own activity lifecycle callbacks so it can track the foreground activity.
 */
@HiltAndroidApp
class Application : Hilt_Application(), ActivityLifecycleCallbacks {
    /**
     * Holds the last resumed activity. It is null from that activity's pause until the next
     * resume, and also before any activity has resumed.
     */
    var activeActivity: Activity? = null

    // Kept so the same receiver instance can be unregistered
    private val printerReceiver: PrinterBroadcastReceiver = PrinterBroadcastReceiver()

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, because the companion accessors and getMobileSettings
        // depend on this instance.
        instance = this
        // Register to receive Application Life Cycle events.
        registerActivityLifecycleCallbacks(this) // ActivityLifecycleCallbacks
        // Register PrinterBroadcastReceiver to listen for print commands; MobilePrinterSyncService
        // sends them through sendBroadcast, which stays in-process (LocalBroadcastManager)
        registerReceiver(
            printerReceiver,
            IntentFilter("PRINT_COMMAND_ACTION")
        )
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on a real device this
     * cleanup does not run. The receiver then stays registered for the life of the process.
     */
    override fun onTerminate() {
        super.onTerminate()
        // Unregister the broadcast receiver
        unregisterActivityLifecycleCallbacks(this) // ActivityLifecycleCallbacks
        unregisterReceiver(printerReceiver)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        activeActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // The reference is cleared only when the pausing activity is the one on record. If another
        // activity has already resumed and replaced it, that newer reference stays in place.
        if (activeActivity === activity) {
            activeActivity = null
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * @return friendly name of Application
     */
    override val name: String
        get() = NAME

    override val databaseName: String
        get() = DATABASE_NAME

    /**
     * Gets the full path of where the users images should be placed
     *
     * @return full path
     */
    val usersImagePath: String get() {
        // getExternalFilesDir returns null when shared storage is not available, and the !! then
        // throws a NullPointerException instead of returning a path.
        val dir: File? = getExternalFilesDir("users_images")
        return dir!!.getAbsolutePath()
    }

    /**
     * Gets the full path of where the items images should be placed
     *
     * @return full path
     */
    val itemsImagePath: String get() {
        val dir: File? = getExternalFilesDir("items_images")
        return dir!!.getAbsolutePath()
    }

    /**
     * Returns the SSID stored in the preferences or blank
     *
     * @return ssid as string
     */
    val ssid: String? get() {
        // prefs is bound to the default SharedPreferences the first time it is needed, and every
        // accessor below repeats that check. An SSID that was never stored reads back as an empty
        // string.
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
        return prefs!!.getString("pref_key_ssid", "")
    }

    /**
     * All five colors go through the shared MobileSettings, so each is read from the server
     * settings only once. After that the cached value is used until forceToRecreate clears it.
     */
    override val backgroundColor1: String?
        get() = Application.Companion.getMobileSettings(this).getColor(1)

    override val backgroundColor2: String?
        get() = Application.Companion.getMobileSettings(this).getColor(2)

    override val backgroundColor3: String?
        get() = Application.Companion.getMobileSettings(this).getColor(3)

    override val backgroundColor4: String?
        get() = Application.Companion.getMobileSettings(this).getColor(4)

    override val backgroundColor5: String?
        get() = Application.Companion.getMobileSettings(this).getColor(5)

    /**
     * Reads 0 when no version has been stored. The setter uses apply, which writes to disk in the
     * background.
     */
    var lastSyncVersion: Int
        get() {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
        return prefs!!.getInt("lastsyncversion", 0)
    }

        set(version) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefs!!.edit().putInt("lastsyncversion", version).apply()
    }

    public var isHoldingQueue: Boolean
        get() {
            if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // Both preferences must be true. The setter writes only holdingqueue, so setting true
            // while pref_key_allowholdorders is false still reads back false.
            return (prefs!!.getBoolean("pref_key_allowholdorders",
                false
            ) && prefs!!.getBoolean(
                "holdingqueue",
                false
            ))
        }
        set(holding) {
            if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
            prefs!!.edit().putBoolean("holdingqueue", holding).apply()
        }

    override fun getAccentColor(cxt: Context): Int {
        // The accent color is always color2 from the server settings. A string that
        // Color.parseColor does not recognise makes it throw IllegalArgumentException.
        return Color.parseColor(this.backgroundColor2)
    }

    public var needsToUpdate: Boolean
        get() {
            if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
            return prefs!!.getBoolean("needsupdate", false)
        }
        set(needsToUpdate) {
            if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
            prefs!!.edit().putBoolean("needsupdate", needsToUpdate).apply()
        }

    public var userAcceptedToUpdate: Boolean
        get() {
            if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
            return prefs!!.getBoolean("acceptedtoupdate", false)
        }
        set(acceptedToUpdate) {
            if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this)
            prefs!!.edit().putBoolean("acceptedtoupdate", acceptedToUpdate).apply()
        }

    /**
     * Used to request data from server
     *
     * @param activity the activity requesting the data
     */
    fun downloadFromServer(activity: Activity) {
        // The logged-in employee is reset to 0 and UserChanged is broadcast before any data is
        // fetched, so listeners drop the current user first.
        employee = 0
        sendBroadcast(Intent("UserChanged"))
        // The offline pending queue is reset before the new data set is requested.
        OfflineDataProvider(activity).resetPendingQueue()
        val progressDialogAsyncTask: ProgressDialogAsyncTask = ProgressDialogAsyncTask(
            activity,
            Enumerator.ProgressDialogType.SIMPLE
        )
        // The progress task runs on the thread pool, so it runs alongside the fetch tasks, which
        // are queued on the serial executor. It receives an empty vararg array.
        progressDialogAsyncTask.executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            *arrayOfNulls<Void>(0)
        )
        // supportedEntities builds a list of 15 classes, so each call queues 15 requests and
        // raises SyncVars.neededRuns by 15. Each increment happens before its task is queued.
        for (className: Class<*> in supportedEntities) {
            SyncVars.neededRuns++
            val message: GetDataListMessage = GetDataListMessage(className, token)
            message.setSupportForCompression(true)
            // SERIAL_EXECUTOR runs these requests one at a time, in the order of the
            // supportedEntities list. Each request carries the shared token and allows
            // compression.
            GetLocalDataAsyncTask(
                activity,
                progressDialogAsyncTask
            ).executeOnExecutor(
                AsyncTask.SERIAL_EXECUTOR,
                message.makeDeliverable().prepMessage
            )
        }
    }

    override fun saveDeviceConfiguration(deviceConfiguration: DeviceConfiguration) {
        // A configuration with a different licence logs out the employee and clears the stored
        // users and server settings before the base class saves it. With the same licence, all
        // data is kept.
        if (deviceConfiguration.licence != this.license) {
            employee = 0
            sendBroadcast(Intent("UserChanged"))
            val provider = OfflineDataProvider(this)
            provider.resetUsers()
            provider.resetServerSettings()
        }
        super.saveDeviceConfiguration(deviceConfiguration)
    }

    /**
     * Gets the default port number
     *
     * @return port number
     */
    override val defaultPort: Int
        get() = DEFAULT_PORT

    override val id: Int
        get() = ID

    /**
     * Object used to get translation settings and show color strings
     *
     * @property application Calling application
     * @property color2 Accent color
     */
    class MobileSettings(private val application: Application) {
        private var currencyInfoValue: MobileCurrency?
        private var translateSettingsValue: MobileTranslateConfigLang?
        private var cancellationReasonsValue: MutableList<CancellationReason>?
        private var dataProvider: OfflineDataProvider = OfflineDataProvider(application)
        private var color1: String?
        private var color2: String?
        private var color3: String?
        private var color4: String?
        private var color5: String?

        init {
            currencyInfoValue = null
            translateSettingsValue = null
            cancellationReasonsValue = null
            color1 = null
            color2 = null
            color3 = null
            color4 = null
            color5 = null
        }

        /**
         * Gets the translation settings
         *
         * @return translation settings object
         */
        val translateSettings: MobileTranslateConfigLang get() {
            if (translateSettingsValue != null) return translateSettingsValue!!
            else {
                // Integer.parseInt throws NumberFormatException when a required flag is missing or
                // not numeric. A value of 0 means false and any other integer, such as 1, means
                // true.
                translateSettingsValue = MobileTranslateConfigLang(
                    application,
                    dataProvider.getServerSetting("translateconfigoriginalphrase"),
                    dataProvider.getServerSetting("translateconfigfirstphrase"),
                    dataProvider.getServerSetting("translateconfigsecondtphrase"),
                    Integer.parseInt(
                        dataProvider.getServerSetting("translateconfigfirstphraserequired")
                    ) != 0,
                    Integer.parseInt(
                        dataProvider.getServerSetting("translateconfigsecondtphraserequired")
                    ) != 0
                )
                return translateSettingsValue!!
            }
        }

        /**
         * Gets the currency info settings
         *
         * @return mobile currency object
         */
        val currencyInfo: MobileCurrency get() {
            if (currencyInfoValue != null) return currencyInfoValue!!
            else {
                // currencyposition must hold an integer or this getter throws. The symbol is
                // passed on exactly as stored.
                currencyInfoValue = MobileCurrency(
                    dataProvider.getServerSetting("currencysymbol"),
                    Integer.parseInt(dataProvider.getServerSetting("currencyposition"))
                )
                return currencyInfoValue!!
            }
        }

        /**
         * Gets a list of the cancellation reasons
         *
         * @return list of cancellation reasons
         */
        val cancellationReasons: MutableList<CancellationReason>? get() {
            if (cancellationReasonsValue == null) {
                val stringJSON: String? = dataProvider.getServerSetting("cancellationreasons")
                val gson: Gson = Gson()
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // CancellationReason objects rather than untyped maps.
                val type: Type = object : TypeToken<List<CancellationReason?>?>() {
                }.getType()
                // Gson returns null for null input, so when the setting is absent the field stays
                // null and the JSON is parsed again on the next call.
                cancellationReasonsValue = gson.fromJson(stringJSON, type)
            }
            return cancellationReasonsValue
        }

        /**
         * Gets the flag for when allowing unlimited tables
         *
         * @return true if allowing unlimited tables
         */
        fun shouldAllowUnlimitedTable(): Boolean {
            // Only the exact string 1 enables unlimited tables. For example, true or 01 both give
            // false.
            return dataProvider.getServerSetting("allowunknowntables").equals("1")
        }

        val isDemo: Boolean get() {
            // Unlike allowunknowntables, this flag compares against the text true, so a stored 1
            // gives false.
            return dataProvider.getServerSetting("is_demo").equals("true")
        }

        /**
         * Used to get the color for the view type
         *
         * @param type integer value that is used to select the color type
         * @return color string
         */
        fun getColor(type: Int): String? {
            // Type n reads the setting named colorn, so type 3 reads color3. Any type outside 1 to
            // 5 returns null without reading anything.
            when (type) {
                1 -> {
                    if (this.color1 == null) this.color1 = dataProvider.getServerSetting("color1")
                    return this.color1
                }

                2 -> {
                    if (this.color2 == null) this.color2 = dataProvider.getServerSetting("color2")
                    return this.color2
                }

                3 -> {
                    if (this.color3 == null) this.color3 = dataProvider.getServerSetting("color3")
                    return this.color3
                }

                4 -> {
                    if (this.color4 == null) this.color4 = dataProvider.getServerSetting("color4")
                    return this.color4
                }

                5 -> {
                    if (this.color5 == null) this.color5 = dataProvider.getServerSetting("color5")
                    return this.color5
                }

                else -> return null
            }
        }

        /**
         * Forces the data to be forcefully recreated
         */
        fun forceToRecreate() {
            // The companion always hands out the same MobileSettings instance, so this method is
            // how callers refresh it after the server settings change. Every cache is cleared and
            // the next read goes through a new provider.
            currencyInfoValue = null
            translateSettingsValue = null
            cancellationReasonsValue = null
            color1 = null
            color2 = null
            color3 = null
            color4 = null
            color5 = null
            dataProvider = OfflineDataProvider(application)
        }
    }

    class Settings : pt.xd.xdmapi.utils.Application.Settings() {
        companion object {
            /**
             * When user changes language
             *
             * @param cxt calling cxt
             * @param pref preference calling
             * @param key preference key
             * @param active if true, offers to load the demo database and restarts the app
             */
            fun languageSet(
                cxt: Context,
                pref: ListPreference,
                key: String,
                active: Boolean
            ) {
                // The base handler runs first. The demo database prompt appears only when active
                // is true.
                pt.xd.xdmapi.utils.Application.Settings.Companion.languageSet(cxt, pref, key, active)
                if (active) {
                    AlertDialog.Builder(cxt)
                        .setIcon(R.drawable.ic_report_problem_black_36dp)
                        .setTitle(R.string.loaddemodb2)
                        .setMessage(R.string.loaddemodbdesc2)
                        .setPositiveButton(
                            R.string.yes,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, i: Int) {
                                    // The demo database is loaded before the relaunch. The launch
                                    // intent with FLAG_ACTIVITY_CLEAR_TOP restarts the app from
                                    // its entry activity, and a null launch intent makes the !!
                                    // throw.
                                    OfflineDataProvider.Companion.loadDemoDB(cxt)
                                    val intent: Intent = cxt.getPackageManager()
                                        .getLaunchIntentForPackage(cxt.getPackageName())!!
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    cxt.startActivity(intent)
                                }
                            }).setNegativeButton(
                            R.string.no, object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, i: Int) {
                                    // Declining the demo database still relaunches the app, so the
                                    // new language is applied either way.
                                    val intent: Intent = cxt.getPackageManager()
                                        .getLaunchIntentForPackage(cxt.getPackageName())!!
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    cxt.startActivity(intent)
                                }
                            }).show()
                }
            }
        }
    }

    companion object {
        var tryToDeliverActions = false

        /** The user who is currently logged in */
        var employee = 0

        /**
         * @return the current application instance
         */
        /** The current application instance  */
        lateinit var instance: Application
            /**
             * Only onCreate assigns the instance. Reading it before then throws
             * UninitializedPropertyAccessException because it is lateinit.
             */
            private set

        /**
         * Returns the current active activity
         *
         * @return activity
         */
        val activeActivity: Activity?
            get() {
                // Passes through to the instance's activeActivity, so this also needs onCreate to
                // have run.
                val app: Application = instance
                return app.activeActivity
            }

        /**
         * Returns the current application
         *
         * @param cxt calling cxt
         * @return application
         */
        @JvmStatic
        operator fun get(cxt: Context): Application {
            // The cast throws ClassCastException if the context's application is not this class.
            return cxt.applicationContext as Application
        }

        /**
         * @return list of supported entities
         */
        val supportedEntities: ArrayList<Class<*>>
            get() {
                // A new list is built on every access, so callers may change it freely. Its order
                // sets the order in which downloadFromServer queues its requests.
                val entities: ArrayList<Class<*>> = ArrayList()
                entities.add(MobileItem::class.java)
                entities.add(MobileItemFamily::class.java)
                entities.add(MobileItemComplement::class.java)
                entities.add(MobileItemFamilyComplement::class.java)
                entities.add(MobileItemBarcode::class.java)
                entities.add(MobileMenuComposition::class.java)
                entities.add(MobilePizzaConfig::class.java)
                entities.add(MobilePizzaConfigItem::class.java)
                entities.add(MobileBoard::class.java)
                entities.add(MobileBoardZone::class.java)
                entities.add(MobileBoardStatus::class.java)
                entities.add(MobilePaymentType::class.java)
                entities.add(MobileServerSettings::class.java)
                entities.add(MobileUser::class.java)
                entities.add(BarcodeMaskBE::class.java)
                return entities
            }

        /** The mobile settings object, also shared  */
        private var mobileSettings: MobileSettings? = null

        /**
         * Gets the mobile settings
         *
         * @param cxt calling cxt
         * @return MobileSettings object used to get translation string
         */
        fun getMobileSettings(cxt: Context): MobileSettings {
            // The object is created once per process from the first context passed in. Later calls
            // ignore their context and return the same object.
            if (mobileSettings == null) mobileSettings = MobileSettings(get(cxt))
            return mobileSettings!!
        }

        fun loggedInWithUser(employee: Int) {
            // The Companion qualifier points at the static field, because the parameter has the
            // same name and shadows it.
            Companion.employee = employee
        }

        /**
         * These constants are what the name, databaseName, defaultPort and id overrides return.
         */
        const val DEFAULT_PORT: Int = 8978
        const val NAME: String = "XD Orders"
        const val DATABASE_NAME: String = "XDOrders.db"
        const val ID: Int = 1
        const val PRINTER_PERMISSION: String = "com.belberen.xdorders.permission.SEND_PRINTER_BROADCAST"
    }
}
