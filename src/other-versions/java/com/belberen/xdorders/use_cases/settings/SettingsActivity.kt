/*
 * Hosts three preference screens in one activity and picks which one to show from an integer
 * extra; the general screen opens the other two by starting a new instance of this activity with a
 * different page value. Each fragment inflates its XML, then passes every stored key through the
 * shared updateView helper to fill summaries. While a fragment is resumed, it also listens for
 * preference changes and refreshes the changed key's summary the same way. Clicks on action-only
 * preferences open dialogs, request permissions or start other screens instead of storing a value.
 */
package com.belberen.xdorders.use_cases.settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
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
import android.view.View
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.SettingsActivityBinding
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device

import java.util.Arrays

import pt.xd.xdmapi.entities.myxd.DeviceConfiguration
import pt.xd.xdmapi.smartconnect.SmartConnectDialog
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.IntEditTextPreference

@Suppress("DEPRECATION")
class SettingsActivity : CustomActivity() {
    /**
     * Inflated at the start of onCreate; the action bar title is set through it afterwards.
     */
    private lateinit var binding : SettingsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsActivityBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // The status bar colour is only applied on API 21 and above. Color.parseColor throws
        // IllegalArgumentException if the configured colour string cannot be parsed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, so replacing again would rebuild it needlessly.
        if (savedInstanceState == null) {
            val page = intent.getIntExtra(PARAMETER_PAGE, 0)

            // A missing extra falls back to 0, the general screen, which keeps the layout's
            // default title. Any value other than 0, 1 or 2 leaves the container empty.
            when (page) {
                0 -> fragmentManager.beginTransaction().replace(R.id.container, GeneralSettings()).commit()
                1 -> {
                    fragmentManager.beginTransaction().replace(R.id.container, InterfaceSettings()).commit()
                    binding.customActionBar.title.setText(R.string.interfac)
                }
                2 -> {
                    fragmentManager.beginTransaction().replace(R.id.container, DeviceSettings()).commit()
                    binding.customActionBar.title.setText(R.string.application)
                }
            }
        }
    }

    /**
     * The View parameter lets this be bound as a click handler; the view itself is ignored.
     */
    fun finish(v: View) {
        finish()
    }

    class GeneralSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Assigned in onCreate before showSSIDDialog or its item callback can read it.
         */
        internal lateinit var prefs : SharedPreferences

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            prefs =  PreferenceManager.getDefaultSharedPreferences(activity)

            addPreferencesFromResource(R.xml.settings_general)

            // Only keys that already have a stored value are visited; updateView ignores keys with
            // no preference on this screen.
            val entries = prefs.all
            for ((key) in entries) {
                updateView(this, key, false)
            }

            val prefscreen = preferenceScreen
            // Each key must exist in settings_general, since a missing preference makes
            // findPreference return null here.
            prefscreen.findPreference("loaddata").setOnPreferenceClickListener {
                // The confirmation appears only when Device.checkSettings returns true; otherwise
                // the click does nothing further.
                if (Device.checkSettings(activity)) {
                    AlertDialog.Builder(activity)
                        .setIcon(R.drawable.ic_sync_black_48dp)
                        .setTitle(R.string.loaddata)
                        .setMessage(R.string.syncdesc)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton("Ok") { _, _ -> downloadFromServer()}.show()
                }
                // Returning true marks the click as handled.
                true
            }

            // Opens a fresh SettingsActivity on page 1, so pressing back returns to this general
            // screen.
            prefscreen.findPreference("interface").setOnPreferenceClickListener {
                val intent = Intent(activity.applicationContext, SettingsActivity::class.java)
                intent.putExtra(PARAMETER_PAGE, 1)
                startActivity(intent)
                true
            }

            prefscreen.findPreference("application").setOnPreferenceClickListener {
                val intent = Intent(activity.applicationContext, SettingsActivity::class.java)
                intent.putExtra(PARAMETER_PAGE, 2)
                startActivity(intent)
                true
            }

            // The dialog receives this fragment; a result with request code 100 is handled in
            // onActivityResult below.
            prefscreen.findPreference("smartconnect").setOnPreferenceClickListener {
                SmartConnectDialog.openAlertDialog(this)
                true
            }

            // On API 27 and above, coarse location must be granted before networks are listed. If
            // the user should see a rationale, only a toast is shown and no request is made.
            // Otherwise the request is sent, and the answer arrives in onRequestPermissionsResult.
            prefscreen.findPreference("pref_key_ssid").setOnPreferenceClickListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(activity, R.string.mayihaveyourpermission2, Toast.LENGTH_LONG).show()
                        } else{
                            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSION_COARSE_LOCATION)
                        }
                    } else {
                        showSSIDDialog()
                    }
                } else {
                    showSSIDDialog()
                }
                true
            }

            prefscreen.findPreference("oficialpage").setOnPreferenceClickListener {
                try {
                    val goWebSite = Intent(Intent.ACTION_VIEW, Uri.parse("http://orders-vendor.example/app/"))
                    startActivity(goWebSite)
                } catch (e: Exception) {
                    Toast.makeText(activity, R.string.notpossible, Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
                true
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Only an OK result that carries data is processed. A null configuration is not saved,
            // but the dialog is still closed.
            if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
                preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
                val deviceConfiguration = data.getParcelableExtra<DeviceConfiguration>("deviceConfiguration")
                val app = (activity.application as Application)
                    if (deviceConfiguration != null)
                    app.saveDeviceConfiguration(deviceConfiguration)
                SmartConnectDialog.closeAlertDialog()
            }
        }

        /**
         * Called only between onResume and onPause, because the listener is registered in one and
         * removed in the other.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            updateView(this, key, true)
        }

        /**
         * Changes made while the screen is in the background are not pushed to the views; the loop
         * in onCreate covers the initial state.
         */
        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Only the first result is checked because only one permission is requested. A denial
            // simply leaves the dialog unopened.
            if (requestCode == PERMISSION_COARSE_LOCATION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSSIDDialog()
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        private fun downloadFromServer() {
            (activity.application as Application).downloadFromServer(activity)
        }

        /**
         * Builds a sorted, multi-choice list of configured network names and pre-checks those
         * found in the comma-separated pref_key_ssid value. Every toggle rewrites that value. A
         * null or empty network list shows a toast instead. The return value is always true.
         */
        private fun showSSIDDialog(): Boolean {
            val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val list = wifiManager.configuredNetworks

            if (list != null && wifiManager.configuredNetworks.size != 0) {
                val items = arrayOfNulls<CharSequence>(list.size)
                val checked = BooleanArray(list.size)

                // Configured SSIDs come wrapped in quotes
                for (i in items.indices) {
                    // For example, a stored SSID of "Home" with its surrounding quotes becomes
                    // Home.
                    items[i] = list[i].SSID.replace("\"", "")
                }

                // Only the names are sorted; list is not used again after this, so the mismatch in
                // order does not matter.
                Arrays.sort(items)

                val ssid = prefs.getString("pref_key_ssid", "")!!
                // For "Home,Shop" this gives [Home, Shop]. For an empty string, split yields one
                // empty element, which dropLastWhile removes, so nothing gets checked.
                val arr = ssid.split(",".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()
                for (i in items.indices) {
                    for (anArr in arr) {
                        // Matching is exact and case-sensitive.
                        if (items[i] == anArr) {
                            checked[i] = true
                            break
                        }
                    }
                }

                val multiSSIDDialog = AlertDialog.Builder(activity).setTitle(R.string.ssid)
                    .setCancelable(true)
                    .setMultiChoiceItems(items, checked) { _, _, _ ->
                        var ssids = ""
                        for (i in items.indices) {
                            if (checked[i]) { ssids += items[i].toString() + "," }
                        }
                        // The trailing comma is dropped; with nothing checked, an empty string is
                        // stored.
                        if (ssids.isNotEmpty()) ssids = ssids.substring(0, ssids.length-1)
                        // Saving on every toggle means the OK button only closes the dialog, and
                        // cancelling does not undo anything.
                        prefs.edit().putString("pref_key_ssid", ssids).apply()
                    }
                    .setPositiveButton(android.R.string.ok, null)
                    .create()

                multiSSIDDialog.show()
            } else {
                Toast.makeText(activity, R.string.cantretrievewifi, Toast.LENGTH_SHORT).show()
            }
            return true
        }

        companion object {
            /**
             * Matched against requestCode in onRequestPermissionsResult.
             */
            const val PERMISSION_COARSE_LOCATION = 200
        }
    }

    /**
     * Device maintenance screen: clears the upload queue, loads a demo database, sends a support
     * email or erases data, each except support guarded by a yes/no dialog.
     */
    class DeviceSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            addPreferencesFromResource(R.xml.settings_device)

            val entries = PreferenceManager.getDefaultSharedPreferences(activity).all
            for ((key) in entries) {
                updateView(this, key, false)
            }

            val prefscreen = preferenceScreen

            // A new provider is created on each click. The dialog appears only when the queue
            // holds at least one item, and the yes button resets through that same instance.
            prefscreen.findPreference("resetqueue").setOnPreferenceClickListener {
                val offlineproviders = OfflineDataProvider(activity)
                if (offlineproviders.countOnQueue() > 0) {
                    AlertDialog.Builder(activity)
                        .setIcon(R.drawable.ic_file_upload_black_36dp)
                        .setTitle(R.string.resetqueue)
                        .setMessage(R.string.resetqueuedesc)
                        .setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes) { _, _ -> offlineproviders.resetQueue() }
                        .show()
                } else {
                    Toast.makeText(activity, R.string.queueempty, Toast.LENGTH_SHORT).show()
                }
                true
            }

            // Loads the demo database first, then calls forceToRecreate on the mobile settings, in
            // that order, once the user confirms.
            prefscreen.findPreference("loaddemodb").setOnPreferenceClickListener {
                AlertDialog.Builder(activity)
                    .setIcon(R.drawable.ic_report_problem_black_36dp)
                    .setTitle(R.string.loaddemodb)
                    .setMessage(R.string.loaddemodbdesc)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        OfflineDataProvider.loadDemoDB(activity)
                        (Application.getMobileSettings(Application.get(activity))).forceToRecreate()
                    }
                    .setNegativeButton(R.string.no, null).show()
                true
            }

            prefscreen.findPreference("support").setOnPreferenceClickListener {
                OfflineDataProvider(activity)
                Utils.sendSupportEmail(activity)
                true
            }

            prefscreen.findPreference("reset").setOnPreferenceClickListener {
                AlertDialog.Builder(activity)
                    .setIcon(R.drawable.ic_report_problem_black_36dp)
                    .setTitle(R.string.reset)
                    .setMessage(R.string.resetconfirmation)
                    .setPositiveButton(R.string.yes) { _, _ -> pt.xd.xdmapi.OfflineDataProvider.eraseDatabase(activity) }
                    .setNegativeButton(R.string.no, null).show()
                true
            }

            // The preference is removed every time the screen is created, so it never appears.
            prefscreen.removePreference(prefscreen.findPreference("supportreverted"))
        }

        private fun onSupportRevertedClick(preference: Preference): Boolean {
            Utils.supportReverted(activity)
            return true
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            updateView(this, key, true)
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    /**
     * Layout screen whose column count is chosen with a seek bar over a live grid preview.
     */
    class InterfaceSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            addPreferencesFromResource(R.xml.settings_interface)

            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val entries = prefs.all
            for ((key) in entries) {
                updateView(this, key, false)
            }

            val prefscreen = preferenceScreen
            prefscreen.findPreference("columns").setOnPreferenceClickListener {
                val dialogView = activity.layoutInflater.inflate(R.layout.prompt_columns, null)
                val seekBar = dialogView.findViewById(R.id.seekbar) as SeekBar
                val grid = dialogView.findViewById(R.id.gridView) as GridView
                val numbers = dialogView.findViewById(R.id.tableLabel) as TextView
                // Twenty sample labels fill the grid so that the effect of the column count is
                // visible.
                val values = arrayOfNulls<String>(20)
                for (i in 0..19) {
                    values[i] = activity.getString(R.string.table) + " " + (i + 1)
                }
                grid.adapter = ArrayAdapter(activity,
                    R.layout.boards_griditems, R.id.name, values)
                grid.horizontalSpacing = 10
                grid.verticalSpacing = 10
                // Seek bar progress 0 stands for two columns
                seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Progress is offset by two columns; for example, progress 3 shows 5
                        // columns and a label reading 5 followed by the columns text.
                        grid.numColumns = progress + 2
                        numbers.text = (progress + 2).toString() + " " + activity.getString(R.string.columns)
                        // Only user drags are saved; the programmatic assignment below updates the
                        // preview without writing.
                        if (fromUser) {
                            prefs.edit().putInt("pref_columns", progress).apply()
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
                // The listener is attached first so that this assignment drives the grid and
                // label. When nothing is stored, the dimension resource gives the default.
                seekBar.progress = prefs.getInt("pref_columns",
                    resources.getDimension(R.dimen.numberofcolumns).toInt())

                val dialog2 = AlertDialog.Builder(activity)
                    .setTitle(R.string.columns)
                    .setView(dialogView)
                    .setPositiveButton("Ok")
                    { _, _ ->  prefs.edit().putInt("pref_columns", grid.numColumns - 2).apply() }
                    .create()
                dialog2.show()
                true
            }
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            updateView(this, key, true)
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    companion object {
        const val PARAMETER_PAGE = "PAGE"

        /**
         * Sets a preference's summary according to its type and key. active is false during the
         * initial fill from onCreate and true for live changes; it is passed only to timeoutSet
         * and languageSet.
         */
        fun updateView(frag: PreferenceFragment, key: String, active: Boolean) {
            val pref = frag.findPreference(key)
            val prefs = PreferenceManager.getDefaultSharedPreferences(frag.activity)

            // Each fragment iterates all stored keys, so keys that belong to other screens end up
            // here with a null preference and are skipped.
            if (pref != null) {
                if (pref is IntEditTextPreference) {
                    // Read as an int with default 0, so an unset value still shows the
                    // current-value text followed by 0.
                    val v = prefs.getInt(key, 0)
                    pref.summary = frag.getString(R.string.current) + " " + v
                } else if (pref is EditTextPreference) {
                    var s: String?
                    if (pref.text == null || !pref.isEnabled || pref.text.isEmpty()) {
                        s = prefs.getString(key, "")
                        if (key == "pref_key_ip"){
                            val terminal = Application.get(frag.activity).terminal
                            // A non-zero terminal is appended to the IP summary; for example,
                            // stored value abc with terminal 3 gives "abc (3)".
                            if (terminal != 0) {
                                s = s + " (" + terminal + ")"
                            }
                        }
                        pref.summary = pt.xd.xdmapi.utils.Application.Settings.getSummary(frag.activity, key, s!!)
                    } else if (key == "pref_key_timeout") {
                        // The timeout summary is delegated, together with the active flag.
                        pt.xd.xdmapi.utils.Application.Settings.timeoutSet(frag.activity, pref, key, active)
                    } else {
                        s = pref.text
                        pref.summary = pt.xd.xdmapi.utils.Application.Settings.getSummary(frag.activity, key, s)
                    }
                } else if (pref is ListPreference) {
                    if (key == "pref_key_language") {
                        // The language preference is delegated, together with the active flag.
                        Application.Settings.languageSet(frag.activity, pref, key, active)
                    } else if ((key == "pref_key_itemorder") && (pref.value != null)) {
                        // The value holds an index as a string, so "2" selects the third entry of
                        // the orders array. A null value leaves the summary unchanged.
                        pref.summary = frag.getString(R.string.current) + " " + frag.resources.getStringArray(R.array.orders)[Integer.parseInt(pref.value)]
                    } else if ((key == "pref_key_familyorder") && (pref.value != null)) {
                        pref.summary = frag.getString(R.string.current) + " " + frag.resources.getStringArray(R.array.families)[Integer.parseInt(pref.value)]
                    }
                } else if (pref !is CheckBoxPreference) {
                    val string = prefs.getString(key, "")!!
                    if (string.isNotEmpty()) {
                        pref.summary = frag.getString(R.string.current) + " " + string
                    } else {
                        // An empty value uses the library's summary for the key instead of the
                        // current-value text.
                        pref.summary = pt.xd.xdmapi.utils.Application.Settings.getSummary(frag.activity, key, string)
                    }

                }
            }
        }
    }
}
