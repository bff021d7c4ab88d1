/*
 * Hosts a three-page preference screen and keeps each preference's summary in step with the stored
 * default SharedPreferences. The activity reads the PAGE extra to choose one of three fragments:
 * general, interface or application settings. The general page's "interface" and "application"
 * entries launch a fresh SettingsActivity with a different page number, so each sub-page runs as
 * its own activity. Each fragment fills every summary with the shared updateView at creation time.
 * While it is resumed, it listens for preference changes and refreshes only the changed key. Click
 * handlers on individual entries open dialogs, request runtime permissions or write extra
 * preference keys directly.
 */
package com.belberen.xdorders.presentation.ui.settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.text.Html
import android.view.View
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belberen.xdorders.R
import com.belberen.xdorders.data.certification_mode.CertificationModeConfig
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.SettingsActivityBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.presentation.ui.contact_us.ContactUsActivity

import java.util.Arrays

import pt.xd.xdmapi.entities.myxd.DeviceConfiguration
import pt.xd.xdmapi.printer.bluetooth.BluetoothDialog
import pt.xd.xdmapi.smartconnect.SmartConnectDialog
import pt.xd.xdmapi.utils.Application.Settings
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.IntEditTextPreference

/**
 * Hosting activity for the settings fragments. It also receives the permission results whose
 * request code is 1299, and on full approval it shows the Bluetooth printer dialog.
 */
class SettingsActivity : CustomActivity() {
    private lateinit var binding: SettingsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding is inflated before any fragment transaction so that R.id.container and the
        // custom action bar title exist when the fragment is added and the title is changed.
        binding = SettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // statusBarColor exists only from API 21. Older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }

        // On a recreated activity the fragment manager restores the fragment already in the
        // container, so adding a new one here is skipped to avoid stacking a duplicate.
        if (savedInstanceState == null) {
            // A missing extra defaults to 0, the general page. Values other than 0, 1 and 2 add no
            // fragment and leave the container empty. Page 0 keeps the layout's own title, while
            // pages 1 and 2 replace it.
            when (intent.getIntExtra(PARAMETER_PAGE, 0)) {
                0 -> fragmentManager.beginTransaction().replace(R.id.container, GeneralSettings()).commit()
                1 -> {
                    fragmentManager.beginTransaction().replace(R.id.container, InterfaceSettings()).commit()

                    binding.customActionBar.title.setText(pt.xd.xdmapi.R.string.interfac)
                }
                2 -> {
                    fragmentManager.beginTransaction().replace(R.id.container, DeviceSettings()).commit()

                    binding.customActionBar.title.setText(R.string.application)
                }
            }
        }
    }

    /**
     * This overload takes a View so it matches the signature of a view click handler. It only
     * closes the activity.
     */
    fun finish(v: View) {
        finish()
    }

    /**
     * Only request code 1299 is handled here. An empty result array, which Android delivers when
     * the request is interrupted, produces a toast. If any single permission is denied, the method
     * returns silently. The dialog opens only when every entry is PERMISSION_GRANTED.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Bluetooth permission request
        if (requestCode != 1299) return

        if (grantResults.isEmpty()) {
            Toast.makeText(this, R.string.needbluetoothpermission, Toast.LENGTH_SHORT).show()
            return
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return
        }
        BluetoothDialog(this).show(supportFragmentManager, "MyBluetoothFragment")
    }

    /**
     * Main settings page. Its entries navigate to the sub-pages, run data sync, pick the Bluetooth
     * printer and Wi-Fi SSIDs, and hide a counted-tap gesture that turns on certification mode.
     */
    class GeneralSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Counts taps on the about entry. It lives only as long as this fragment instance, so
         * recreating the fragment starts the count again from zero.
         */
        private var onAboutPreferenceClickedCounter = 0
        /**
         * Set in onCreate and used afterwards by the certification-mode and SSID helpers. Calling
         * those helpers before onCreate would throw on the uninitialized lateinit.
         */
        internal lateinit var prefs: SharedPreferences

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            addPreferencesFromResource(R.xml.settings_general)

            // Runs once for every key currently stored, so summaries show saved values right away.
            // Keys with no matching preference on this page are ignored, because updateView checks
            // for null.
            for ((key) in prefs.all) {
                updateView(this, key, false)
            }
            // Each sub-page is opened by launching this same activity again with a PAGE value: 1
            // for interface, 2 for application. Back navigation therefore returns to this page.
            findPreference("interface").onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val i = Intent(activity.applicationContext, SettingsActivity::class.java)
                i.putExtra(PARAMETER_PAGE, 1)
                startActivity(i)
                true
            }
            findPreference("application").onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val i = Intent(activity.applicationContext, SettingsActivity::class.java)
                i.putExtra(PARAMETER_PAGE, 2)
                startActivity(i)
                true
            }
            findPreference("smartconnect").onPreferenceClickListener = Preference.OnPreferenceClickListener {
                SmartConnectDialog.openAlertDialog(this)
                true
            }
            // The confirmation dialog is shown only when Device.checkSettings passes. Either way,
            // returning true marks the click as handled.
            findPreference("loaddata").onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (Device.checkSettings(activity)) {
                    AlertDialog.Builder(activity)
                        .setIcon(R.drawable.ic_sync_black_48dp)
                        .setTitle(R.string.loaddata)
                        .setMessage(R.string.syncdesc)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton("Ok") { _, _ -> downloadFromServer() }
                        .show()
                }
                true
            }
            // On a non-original variant the whole printer category is disabled and its title gets
            // the not-available note. In that case the selectedPrinter click handler is never
            // attached.
            if (!com.belberen.xdorders.domain.utils.Utils.isOriginalVariant()) {
                val preference = findPreference("bluetoothPrinterCategory")

                preference.isEnabled = false
                preference.title = addNotAvailableOnExternalPaymentVariantMessage(preference.title.toString())
            } else {
                findPreference("selectedPrinter").onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
                    onBluetoothPrinterSelectPreferenceClicked(preference)
                    true
                }
            }
            // From API 27 (O_MR1) the SSID list is shown only after coarse location is granted.
            // When Android says a rationale should be shown, only a toast appears and no request
            // is made on this tap. When no rationale is needed, the permission is requested, and
            // the result is handled in this fragment's onRequestPermissionsResult under code 200.
            findPreference("pref_key_ssid").onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val permissionCheckCoarseLocation: Int
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    permissionCheckCoarseLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    if (permissionCheckCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(activity, R.string.mayihaveyourpermission2, Toast.LENGTH_LONG).show()
                        } else {
                            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSION_COARSE_LOCATION)
                        }
                    } else {
                        showSSIDDialog()
                    }
                } else
                    showSSIDDialog()
                true
            }

            // Same variant rule as the printer category. Here the summary, not the title, gets the
            // note, and the link opens only on the original variant.
            val preference = findPreference("oficialpage")

            if (!com.belberen.xdorders.domain.utils.Utils.isOriginalVariant()) {
                preference.isEnabled = false
                preference.summary = addNotAvailableOnExternalPaymentVariantMessage(preference.summary.toString())
            } else {
                preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    // startActivity throws when no app can handle ACTION_VIEW for the link. The
                    // catch turns that into a short toast instead of a crash.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://product.example/")))
                    } catch (e: Exception) {
                        Toast.makeText(activity, R.string.notpossible, Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                    true
                }
            }
            findPreference("contactUsTargetingPreference").setOnPreferenceClickListener {
                startActivity(Intent(activity.applicationContext, ContactUsActivity::class.java))
                true
            }

            setAboutPreferenceVisibility()
        }

        /**
         * Always fills the about summary. The tap handler that can turn on certification mode is
         * attached only when the certification_mode_config_enabled boolean resource is true.
         * Otherwise the entry cannot be selected at all.
         */
        private fun setAboutPreferenceVisibility() {
            findPreference("about_preference")?.let {
                it.summary = getAboutPreferenceSummary()

                if (!resources.getBoolean(R.bool.certification_mode_config_enabled)) {
                    it.isSelectable = false
                } else {
                    it.setOnPreferenceClickListener {
                        onAboutPreferenceClicked()
                        true
                    }
                }
            }
        }

        /**
         * Builds a multi-line summary from fixed variant and version text. The SDK line is added
         * only when the pos_sdk_version resource is not empty.
         */
        private fun getAboutPreferenceSummary() = buildString {
            append("Variante ${"original".uppercase()} para XDOrders")
            append("\nNome da versão: 2.17.1")
            append("\nCódigo da versão: 160")
            val posSdkVersion = resources.getString(R.string.pos_sdk_version)
            if (posSdkVersion.isNotEmpty()) {
                append("\nVersão SDK ${"original".uppercase()}: $posSdkVersion")
            }
        }

        /**
         * Every tap increments the counter, and the first six taps do nothing. On the seventh tap
         * the counter resets to 0, so the next trigger needs seven more taps. The alert is shown
         * either way. The flag and host address are written only when the mode was not already on,
         * so repeating the gesture never writes them again.
         */
        private fun onAboutPreferenceClicked() {
            onAboutPreferenceClickedCounter++

            if (onAboutPreferenceClickedCounter < 7) {
                return
            }

            onAboutPreferenceClickedCounter = 0

            val isAlreadyOnCertificationModeBefore = prefs.getBoolean("is_on_certification_mode", false)

            showAlert(isAlreadyOnCertificationModeBefore)

            if (isAlreadyOnCertificationModeBefore) {
                return
            }

            val certificationModeConfig = enableCertificationMode()
            applyNewConfig(certificationModeConfig)
        }

        /**
         * Picks the title and message text depending on whether certification mode was already
         * active before this trigger. The dialog only informs the user and changes nothing when
         * dismissed.
         */
        private fun showAlert(isAlreadyOnCertificationModeBefore: Boolean) {
            val title = if (isAlreadyOnCertificationModeBefore)
                        "O modo certificador já está ativado"
                    else
                        "O modo certificador foi ativado"

            val message = if (isAlreadyOnCertificationModeBefore)
                        "A aplicação já está direcionando as requisições ao servidor dedicado ao processo de homologação. Já é possível continuar com o processo de certificação."
                    else
                        "A aplicação direcionará as requisições ao servidor dedicado ao processo de homologação. Já é possível continuar com o processo de certificação."

            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        }

        /**
         * Persists the certification flag with apply(), which writes asynchronously, then returns
         * the config whose host address applyNewConfig stores next.
         */
        private fun enableCertificationMode(): CertificationModeConfig {
            prefs.edit().putBoolean("is_on_certification_mode", true).apply()

            return CertificationModeConfig(
                hostAddress = "certification.example"
            )
        }

        /**
         * Stores only the host address under its own key. The flag written by
         * enableCertificationMode is a separate key, and both are needed to describe the mode.
         */
        private fun applyNewConfig(certificationModeConfig: CertificationModeConfig) {
            prefs.edit().putString("certification_mode_config_host_address", certificationModeConfig.hostAddress).apply()
        }

        /**
         * Bails out when the Bluetooth check fails. When permissions are missing it asks for them
         * and returns, so the dialog is not shown on that tap. The cast requires this fragment to
         * be hosted by SettingsActivity, whose support fragment manager shows the dialog.
         */
        private fun onBluetoothPrinterSelectPreferenceClicked(preference: Preference?) {
            if (!pt.xd.xdmapi.utils.Device.checkBluetooth(activity.applicationContext)) return

            if (!pt.xd.xdmapi.utils.Device.checkBluetoothPermissions(activity.applicationContext)) {
                pt.xd.xdmapi.utils.Device.requestRuntimePermission(activity, preference!!.context)
                return
            }

            val bluetooth = BluetoothDialog(activity.applicationContext)

            bluetooth.show((activity as SettingsActivity).supportFragmentManager, "MyBluetoothFragment")
        }

        /**
         * Appends a blank line, two asterisks and the localized not-available text to the given
         * title or summary.
         */
        private fun addNotAvailableOnExternalPaymentVariantMessage(targetValue: String): String {
            return "$targetValue \n\n** " + getString(pt.xd.xdmapi.R.string.notAvailableOnExternalPaymentVariant)
        }

        private fun downloadFromServer() {
            (activity.application as Application).downloadFromServer(activity)
        }

        /**
         * Reacts only to request code 100 with RESULT_OK and non-null data. A DeviceConfiguration
         * found in the extras is saved through the application. The SmartConnect dialog is closed
         * whenever those three conditions hold, even without a configuration.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
                preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

                val resultIntent: DeviceConfiguration? = data.getParcelableExtra("deviceConfiguration")
                val application = activity.application as Application

                if (resultIntent != null) {
                    application.saveDeviceConfiguration(resultIntent)
                }

                SmartConnectDialog.closeAlertDialog()
            }
        }

        /**
         * The change listener is registered only between onResume and onPause. Values changed
         * while paused are not reflected through it, although onCreate refreshes every summary
         * when the fragment is created again.
         */
        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        /**
         * Only the first grant result is inspected, which matches the single coarse-location
         * permission requested under code 200. A denial leaves the screen unchanged without any
         * message.
         */
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // If request is cancelled, the result arrays are empty.
            if (requestCode == PERMISSION_COARSE_LOCATION && grantResults.isNotEmpty()) {
                // permission was granted, show dialog
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSSIDDialog()
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        /**
         * Lists the saved Wi-Fi networks as a multi-choice dialog whose checked names are stored
         * comma-joined in pref_key_ssid. It always returns true. When the list is null or empty it
         * only shows a toast.
         */
        private fun showSSIDDialog(): Boolean {
            val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiConfigurations = wifiManager.configuredNetworks

            if (wifiConfigurations != null && wifiManager.configuredNetworks.size != 0) {
                // nt holds the display names and positions holds their checked state, index for
                // index. Both have exactly one slot per configured network, as the multi-choice
                // dialog requires.
                val nt = arrayOfNulls<CharSequence>(wifiConfigurations.size)
                val positions = BooleanArray(wifiConfigurations.size)

                for (i in 0 until wifiConfigurations.size) {
                    val ssids = wifiConfigurations[i].SSID
                    // Android reports quoted SSIDs wrapped in double quotes, so the quotes are
                    // stripped to get the plain name, for example "Office" with quotes becomes
                    // Office.
                    nt[i] = ssids.replace("\"", "")
                }
                // sort and make arrays equal
                Arrays.sort(nt)

                //pre select SSIDs
                val pre = prefs.getString("pref_key_ssid", "")
                // For example, a stored "Office,Shop" gives ["Office","Shop"], while "" splits to
                // [""] and dropLastWhile empties it so nothing is preselected. Any saved name that
                // no longer matches a configured network is dropped the next time the selection is
                // saved.
                val p = pre!!.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                for (i in nt.indices) {
                    for (x in p) {
                        if (nt[i] == x) {
                            positions[i] = true
                            break
                        }
                    }
                }

                // Each toggle rebuilds the whole selection from positions, relying on the dialog
                // to write every check change back into that array. The preference is saved right
                // away, so OK only closes the dialog.
                val alertDialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.ssid)
                    .setCancelable(true)
                    .setMultiChoiceItems(nt, positions) { _, _, _ ->
                        var selSSID = ""

                        //Building string
                        for (i in nt.indices) {
                            if (positions[i]) {
                                // For example, with Home and Office checked, the loop builds
                                // "Home,Office,", and the trimming step below turns it into
                                // "Home,Office".
                                selSSID += nt[i].toString() + ","
                            }
                        }

                        // Remove last ,
                        if (selSSID.isNotEmpty()) {
                            selSSID = selSSID.substring(0, selSSID.length - 1)
                        }
                        prefs.edit().putString("pref_key_ssid", selSSID).apply()
                    }
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                alertDialog.show()
                return true
            }
            Toast.makeText(activity, R.string.cantretrievewifi, Toast.LENGTH_SHORT).show()
            return true
        }

        /**
         * Refreshes only the preference whose key changed, passing active as true, which is the
         * flag the timeout and language handlers receive.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            updateView(this, key!!, true)
        }

        companion object {
            /**
             * Request code for the coarse-location request, matched in onRequestPermissionsResult.
             */
            const val PERMISSION_COARSE_LOCATION = 200
        }
    }

    /**
     * Interface page. Besides the usual summary refresh, it offers a columns picker that previews
     * a grid of 20 numbered tables.
     */
    class InterfaceSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.settings_interface)

            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            for ((key) in prefs.all) {
                updateView(this, key, false)
            }

            // The stored pref_columns value is a seek bar position, not a column count, because
            // the grid always shows position plus 2 columns. For example, position 3 shows 5
            // columns and stores 3.
            findPreference("columns").onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
                val dialogView = activity.layoutInflater.inflate(R.layout.prompt_columns, null)

                val progressBar = dialogView.findViewById<SeekBar>(R.id.seekbar)
                val gridView = dialogView.findViewById<GridView>(R.id.gridView)
                val tableLabel = dialogView.findViewById<TextView>(R.id.tableLabel)

                // Twenty placeholder labels, such as "Table 1" to "Table 20" in the current
                // language, fill the preview grid so the column count can be judged.
                val tables = arrayOfNulls<String>(20)
                for (x in tables.indices) {
                    tables[x] = activity.getString(R.string.table) + " " + (x + 1)
                }

                val gridViewAdapter = ArrayAdapter<String>(activity, R.layout.boards_griditems, R.id.name, tables)

                gridView.adapter = gridViewAdapter
                gridView.horizontalSpacing = 10
                gridView.verticalSpacing = 10

                progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        gridView.numColumns = progress + 2
                        tableLabel.text = "${progress + 2} " + activity.getString(R.string.columns)
                        // Only changes made by the user are saved. The programmatic progress
                        // assignment below also fires this callback and updates the grid and
                        // label, but is not written back.
                        if (fromUser)
                            prefs.edit().putInt("pref_columns", progress).apply()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })

                // The fallback position comes from the numberofcolumns dimension, truncated to
                // Int. Setting progress after the listener is attached makes the initial grid and
                // label match the stored value.
                progressBar.progress = prefs.getInt("pref_columns", resources.getDimension(R.dimen.numberofcolumns).toInt())

                val alertD = AlertDialog.Builder(activity)
                alertD.setTitle(R.string.columns)
                alertD.setView(dialogView)
                // Stores numColumns minus 2, the same position the seek bar already saved on each
                // user move, so pressing Ok confirms rather than changes the value.
                alertD.setPositiveButton("Ok") { _, _ ->
                    prefs.edit().putInt("pref_columns", gridView.numColumns - 2).apply()
                }
                val dialog = alertD.create()
                dialog.show()
                true
            }
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            updateView(this, key!!, true)
        }
    }

    /**
     * Application page. Its entries reset the upload queue, load a demo database, send a support
     * email and erase the database, and one coupon summary gets extra bold text.
     */
    class DeviceSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.settings_device)

            for ((key) in PreferenceManager.getDefaultSharedPreferences(activity).all) {
                updateView(this, key, false)
            }

            // The confirmation appears only when the offline queue holds at least one entry. An
            // empty queue only produces a toast, and resetQueue is never called.
            findPreference("resetqueue").onPreferenceClickListener =
                Preference.OnPreferenceClickListener { clickedPreference: Preference? ->
                    val dataProvider = OfflineDataProvider(activity)

                    if (dataProvider.countOnQueue() > 0) {
                        AlertDialog.Builder(activity)
                            .setIcon(R.drawable.ic_file_upload_black_36dp)
                            .setTitle(R.string.resetqueue)
                            .setMessage(R.string.resetqueuedesc)
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int -> dataProvider.resetQueue() }
                            .show()
                    } else {
                        Toast.makeText(activity, R.string.queueempty, Toast.LENGTH_SHORT).show()
                    }
                    true
                }

            findPreference("loaddemodb")
                .onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Loading the demo database is followed by forceToRecreate on the mobile settings,
                // which runs only after the user confirms with yes.
                AlertDialog.Builder(activity)
                    .setIcon(R.drawable.ic_report_problem_black_36dp)
                    .setTitle(R.string.loaddemodb)
                    .setMessage(R.string.loaddemodbdesc)
                    .setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int ->
                        OfflineDataProvider.loadDemoDB(activity)
                        val application = Application.get(activity)
                        val mobileSettings = Application.getMobileSettings(application)
                        mobileSettings.forceToRecreate()
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
                true
            }

            findPreference("support")
                .onPreferenceClickListener = Preference.OnPreferenceClickListener {
                OfflineDataProvider(activity)
                Utils.sendSupportEmail(activity)
                true
            }

            // Confirmation guards the database erase, which uses the xdmapi OfflineDataProvider,
            // not the app's own class of that name.
            findPreference("reset")
                .onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AlertDialog.Builder(activity)
                    .setIcon(R.drawable.ic_report_problem_black_36dp)
                    .setTitle(R.string.reset)
                    .setMessage(R.string.resetconfirmation)
                    .setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int -> pt.xd.xdmapi.OfflineDataProvider.eraseDatabase(activity) }
                    .setNegativeButton(R.string.no, null)
                    .show()
                true
            }

            // The supportreverted entry is removed from the screen before it is shown, so users
            // never see it.
            preferenceScreen.removePreference(findPreference("supportreverted"))

            // The supplement is wrapped in <b> and appended after two line breaks. The existing
            // summary is also passed through Html.fromHtml, so any markup it holds is interpreted
            // too.
            val askCouponSummarySupplement =
                "<b>" + getString(pt.xd.xdmapi.R.string.ask_coupon_printing_preference_summary_supplement) + "</b>"

            findPreference("pref_key_askCouponPrinting")?.let {
                it.summary = Html.fromHtml("${it.summary}<br><br> $askCouponSummarySupplement")
            }
        }

        private fun onSupportRevertedClicked(settings: DeviceSettings, preference: Preference): Boolean {
            Utils.supportReverted(settings.activity)
            return true
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            updateView(this, key!!, true)
        }
    }

    /**
     * Shared by all three pages: holds the page extra key and the summary-refresh logic that each
     * fragment calls at creation time and on every change.
     */
    companion object {
        /**
         * Extra key read in onCreate. The value 0 selects the general page, 1 the interface page
         * and 2 the application page.
         */
        const val PARAMETER_PAGE = "PAGE"

        /**
         * Sets the summary for one key on the given fragment and does nothing when that page has
         * no such preference. The active flag reaches only the timeout and language handlers.
         * CheckBoxPreference entries, and list preferences other than the three handled keys, keep
         * the summary defined in XML.
         */
        fun updateView(frag: PreferenceFragment, key: String, active: Boolean) {
            val preference = frag.findPreference(key)
            val sp = PreferenceManager.getDefaultSharedPreferences(frag.activity)

            if (preference != null) {
                // The int-typed preference is tested ahead of the EditTextPreference branch and
                // read with getInt, with 0 as the fallback, so its summary reads as the current
                // value followed by the number.
                if (preference is IntEditTextPreference) {
                    val value = sp.getInt(key, 0)
                    preference.setSummary(frag.getString(pt.xd.xdmapi.R.string.current) + " " + value)
                } else if (preference is EditTextPreference) {
                    // When the field's text is present, enabled and non-empty, the timeout key
                    // gets special handling and other keys get the library summary for that text.
                    // Otherwise the summary is built from the stored string instead.
                    if (preference.text != null && preference.isEnabled && preference.text.isNotEmpty())
                        if (key == "pref_key_timeout") {
                            Settings.timeoutSet(frag.activity, preference, key, active)
                        } else
                            preference.setSummary(
                                    Settings.getSummary(
                                            frag.activity,
                                            key,
                                            preference.text
                                    )
                            )
                    else {
                        var value = sp.getString(key, "")

                        if (key == "pref_key_ip") {
                            val terminal = Application.get(frag.activity).terminal

                            // A non-zero terminal number is appended in parentheses, so a stored
                            // value of host with terminal 3 is summarised as "host (3)". Terminal
                            // 0 adds nothing.
                            if (terminal != 0) value += " ($terminal)"
                        }

                        preference.setSummary(
                                Settings.getSummary(
                                        frag.activity,
                                        key,
                                        value!!
                                )
                        )
                    }
                } else if (preference is ListPreference) {
                    if (key == "pref_key_language")
                        Application.Settings.languageSet(frag.activity, preference, key, active)
                    else {
                        if (key == "pref_key_itemorder")
                            // The stored value is parsed as an index into R.array.orders, so "1"
                            // shows the second entry. The early return skips the family check that
                            // follows.
                            if (preference.value != null) {
                                preference.setSummary(frag.getString(pt.xd.xdmapi.R.string.current) + " " + frag.resources.getStringArray(R.array.orders)[preference.value.toInt()])
                                return
                            }
                        if (key == "pref_key_familyorder")
                            if (preference.value != null)
                                preference.setSummary(frag.getString(pt.xd.xdmapi.R.string.current) + " " + frag.resources.getStringArray(R.array.families)[preference.value.toInt()])
                    }
                } else if (preference !is CheckBoxPreference) {
                    val value = sp.getString(key, "")!!

                    if (value.isNotEmpty()) preference.setSummary(frag.getString(pt.xd.xdmapi.R.string.current) + " " + value)
                    else preference.setSummary(
                            Settings.getSummary(
                                    frag.activity,
                                    key,
                                    value
                            )
                    )
                }
            }
        }
    }
}
