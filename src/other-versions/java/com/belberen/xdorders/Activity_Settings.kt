/*
 * Hosts three preference screens in one activity and picks the fragment to show from an integer
 * page extra: 0 for general, 1 for interface and 2 for application settings. The general screen
 * opens the other two by starting this same activity again with another page. It also runs
 * smart-connect, sync, SSID selection and an external page link, and it stores the device
 * configuration that smart-connect returns. Each fragment fills its preference summaries through
 * the shared UpdateView when it is created, and again for every stored value that changes while it
 * is resumed. The interface screen edits the column count with a live grid preview, and the device
 * screen handles queue reset, demo data, support mail and database erase.
 */
package com.belberen.xdorders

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
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device

import java.util.Arrays

import pt.xd.xdmapi.Dialog_SmartConnect
import pt.xd.xdmapi.entities.myxd.DeviceConfiguration
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.IntEditTextPreference

class Activity_Settings : CustomActivity() {

    /** Called when the activity is first created.  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar;
        // the colour string comes from the application object and must be parseable by
        // Color.parseColor or it throws.
        if (Build.VERSION.SDK_INT >= 21)
        {
            var window : Window

            window = getWindow();
            window.setStatusBarColor(Color.parseColor(Application.Get(this).backgroundColor1))
        }

        // On recreation the FragmentManager restores the fragment it already had, so one is added
        // only on a fresh start; otherwise a second copy would be stacked into the container.
        if (savedInstanceState == null) {
            // A missing extra means page 0, the general screen; any value other than 0, 1 or 2
            // leaves the container empty.
            when(intent.getIntExtra(PARAMETER_PAGE, 0)) {
                0 -> fragmentManager.beginTransaction().replace(R.id.container, GeneralSettings()).commit()
                1 -> {
                    // Only pages 1 and 2 retitle the custom action bar; page 0 keeps the title
                    // from the layout.
                    fragmentManager.beginTransaction().replace(R.id.container, Activity_Settings.InterfaceSettings()).commit()
                    var actionBar = findViewById<View>(R.id.customActionBar) as ActionBar
                    actionBar.title.setText(R.string.interfac)
                }
                2 -> {
                    fragmentManager.beginTransaction().replace(R.id.container, DeviceSettings()).commit()
                    var actionBar = findViewById<View>(R.id.customActionBar) as ActionBar
                    actionBar.title.setText(R.string.application)
                }
            }
        }
    }

    /**
     * Takes a View so it matches the signature that a layout onClick attribute expects, and simply
     * closes the activity.
     */
    fun finish(v: View) {
        finish()
    }

    /**
     * Main settings page; prefs is assigned in onCreate and read later by showSSIDDialog, so that
     * dialog must not run before onCreate.
     */
    class GeneralSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        internal lateinit var prefs: SharedPreferences


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            addPreferencesFromResource(R.xml.settings_general)
            // Walks every stored key and calls UpdateView with active false to fill the initial
            // summaries; keys without a matching preference on this screen are ignored inside
            // UpdateView.
            val all = prefs.all
            for (item in all) {
                val key = item.key
                UpdateView(this, key, false)
            }

            var preference : Preference
            preference = findPreference("interface")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    var intent : Intent

                    // Opens a new instance of this activity on top with page 1, so pressing back
                    // returns to the general page.
                    intent = Intent(activity.applicationContext, Activity_Settings::class.java)
                    intent.putExtra(PARAMETER_PAGE, 1)

                    startActivity(intent)

                    return true
                }
            }

            preference = findPreference("application")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    var intent : Intent

                    intent = Intent(activity.applicationContext, Activity_Settings::class.java)
                    intent.putExtra(PARAMETER_PAGE, 2)

                    startActivity(intent)

                    return true
                }
            }

            preference = findPreference("smartconnect")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {

                    Dialog_SmartConnect.OpenAlertDialog(this@GeneralSettings)
                    return true
                }
            }

            preference = findPreference("loaddata")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {

                    // The sync confirmation appears only when Device.CheckSettings returns true;
                    // otherwise the click is consumed with no dialog.
                    if (Device.CheckSettings(activity))
                    {
                        AlertDialog.Builder(activity)
                                .setIcon(R.drawable.ic_sync_black_48dp)
                                .setTitle(R.string.loaddata)
                                .setMessage(R.string.syncdesc)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton("Ok",
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                downloadFromServer()
                                            }
                                        }).show()
                    }
                    return true
                }
            }

            preference = findPreference("oficialpage")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // startActivity throws when no installed app can handle the view intent, and
                    // the catch turns that into a short toast instead of a crash.
                    try
                    {
                        var intent : Intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/product/"))

                        startActivity(intent)
                    }
                    catch (e : java.lang.Exception)
                    {
                        Toast.makeText(activity, R.string.notpossible, Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }

                    return true
                }
            }

            preference = findPreference("pref_key_ssid")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {

                    // From API 27 on, this code asks for coarse location before it reads the saved
                    // networks; older versions show the picker directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                    {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) === PackageManager.PERMISSION_GRANTED)
                            showSSIDDialog()
                        else
                        {
                            // If the user has already refused once, only an explanatory toast is
                            // shown and no new request is made on this click.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                Toast.makeText(activity, R.string.mayihaveyourpermission2, Toast.LENGTH_LONG).show()
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSION_COARSE_LOCATION)
                            }
                        }
                    }
                    else
                        showSSIDDialog();

                    return true
                }
            }
        }

        /**
         * Delegates the sync to the application object and passes the activity as context.
         */
        fun downloadFromServer() {
            (activity.application as Application).downloadFromServer(activity)
        }

        // Listen for preference changes
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            var deviceConfiguration : DeviceConfiguration ?
            var application : Application

            // Only a successful smart-connect result that carries data is handled; cancelled or
            // unrelated results are ignored.
            if (requestCode == Dialog_SmartConnect.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

                deviceConfiguration = data.getParcelableExtra<DeviceConfiguration>("deviceConfiguration")

                application = activity.application as Application

                if (deviceConfiguration != null)
                {
                    // A different licence invalidates the stored users and server settings
                    if (deviceConfiguration!!.licence != application.license)
                    {
                        Application.employee = 0
                        Application.Get(activity).sendBroadcast(Intent("UserChanged"))
                        val dataProvider = OfflineDataProvider(activity)
                        dataProvider.resetUsers()
                        dataProvider.resetServerSettings()
                    }

                    application.saveDeviceConfiguration(deviceConfiguration!!)
                }

                // The smart-connect dialog is closed even when the result carried no
                // configuration.
                Dialog_SmartConnect.CloseAlertDialog()
            }
        }
        /**
         * Called only between onResume and onPause, when the listener is registered, and passes
         * active true so UpdateView can react to a live edit.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            Activity_Settings.UpdateView(this, key, true)
        }

        override fun onResume() {
            super.onResume()
            // Registration is paired with the unregister in onPause, so a hidden screen gets no
            // change callbacks.
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        companion object {


            /**
             * Request code used with the coarse-location permission request and matched again in
             * onRequestPermissionsResult.
             */
            val PERMISSION_COARSE_LOCATION = 200
        }

        override
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                       grantResults: IntArray) {
            when (requestCode) {
                PERMISSION_COARSE_LOCATION ->
                    if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        showSSIDDialog()
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        /**
         * Builds a multi-choice dialog of saved Wi-Fi networks and keeps pref_key_ssid as a
         * comma-joined list of the checked names; it always returns true, so it can serve directly
         * as a click result.
         */
        fun showSSIDDialog(): Boolean {
            // Define the list of saved networks shown in the picker dialog.
            val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val networks = wifiManager.configuredNetworks

            // A null or empty network list, as when access is refused, ends with a toast and no
            // dialog.
            if (networks == null || wifiManager.configuredNetworks.size == 0) {
                Toast.makeText(activity, R.string.cantretrievewifi, Toast.LENGTH_SHORT).show()
                return true
            }

            val count = networks.size
            var SSIDs = arrayOfNulls<CharSequence>(count)
            val arrayChecked = BooleanArray(networks.size)

            for (i in 0 until count) {
                val SSID = networks[i].SSID
                // Saved network names come wrapped in double quotes, which are removed so they
                // compare equal to the stored names.
                SSIDs[i] = SSID.replace("\"", "")
            }

            // The names are sorted before arrayChecked is filled, so both arrays share the sorted
            // order that the dialog shows.
            Arrays.sort(SSIDs)

            // The stored value is split on commas and trailing empty parts are dropped:
            // "Home,Office" gives two names, while an empty string gives none, so nothing is
            // pre-checked.
            var ssidField = prefs.getString("pref_key_ssid", "")!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            for (i in 0 until count) {
                for (j in ssidField.indices) {
                    if (SSIDs[i] == ssidField[j]) {
                        arrayChecked[i] = true
                        break
                    }
                }
            }

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.ssid)
                    .setCancelable(true)
                    .setMultiChoiceItems(SSIDs, arrayChecked) { arg0, arg1, arg2 ->
                        var ssidField = ""

                        for (i in SSIDs.indices)
                            if (arrayChecked[i])
                                ssidField += SSIDs[i].toString() + ","

                        // Removes the trailing comma, so checking A and B stores "A,B"; with
                        // nothing checked an empty string is saved.
                        if (ssidField.length > 0)
                            ssidField = ssidField.substring(0, ssidField.length - 1)

                        // Saving fires onSharedPreferenceChanged while the screen is resumed,
                        // which refreshes the SSID summary.
                        prefs.edit().putString("pref_key_ssid", ssidField).apply()
                    }
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
            return true
        }
    }

    /**
     * Interface page; only the column preference gets a custom click handler, and the rest rely on
     * UpdateView summaries.
     */
    class InterfaceSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.settings_interface)
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val all = prefs.all
            for (item in all) {
                val key = item.key
                UpdateView(this, key, false)
            }

            var preference : Preference
            preference = findPreference("columns")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // Captures the fragment's default prefs for use inside the seek-bar and dialog
                    // callbacks.
                    var defaultPreference : SharedPreferences? = prefs
                    val view = LayoutInflater.from(activity).inflate(R.layout.prompt_columns, null)
                    var seekBar : SeekBar ?= view.findViewById<SeekBar>(R.id.seekbar)
                    var gridView : GridView ?= view.findViewById<GridView>(R.id.grid)
                    var titleView : TextView ?= view.findViewById<TextView>(R.id.tableLabel)

                    // Twenty sample table labels fill the grid, so the user sees how many columns
                    // fit before committing.
                    var items : Array<String?> = arrayOfNulls(20)
                    for (i in 0..19)
                        items[i] = activity.getString(R.string.table) + " " + (i + 1)

                    var adap : BaseAdapter = ArrayAdapter<String?>(activity, R.layout.griditems_boards, R.id.name, items)
                    gridView!!.adapter = adap
                    gridView.horizontalSpacing = 10
                    gridView.verticalSpacing = 10

                    seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                        override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {

                            // The seek bar starts at two columns
                            var columns = progressValue + 2
                            gridView.numColumns = columns
                            titleView?.setText(columns.toString() + " " + activity.getString(R.string.columns))

                            // Only drags by the user are saved; setting progress from code below
                            // updates the preview without writing.
                            if (fromUser)
                                defaultPreference!!.edit().putInt("pref_columns", progressValue).apply()
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                        }
                    })


                    // Without a stored value, the default progress comes from the numberofcolumns
                    // dimension, truncated to an int.
                    var value : Int = defaultPreference!!.getInt("pref_columns", resources.getDimension(R.dimen.numberofcolumns).toInt())

                    // When this differs from the bar's current progress, the change listener runs
                    // with fromUser false, so the grid and label match the saved setting as soon
                    // as the dialog opens.
                    seekBar.progress = value

                    AlertDialog.Builder(activity)
                            .setTitle(R.string.columns)
                            .setView(view)
                            .setPositiveButton("Ok"
                            ) { dialog, which -> defaultPreference!!.edit().putInt("pref_columns", gridView.numColumns-2).apply() }
                            .create()
                            .show()

                    return true
                }
            }
        }


        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            Activity_Settings.UpdateView(this, key, true)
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
     * Application page with maintenance actions on local data; each destructive action asks for a
     * yes/no confirmation first.
     */
    class DeviceSettings : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.settings_device)
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val all = prefs.all
            for (item in all) {
                val key = item.key
                UpdateView(this, key, false)
            }

            var preference : Preference
            preference = findPreference("resetqueue")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val dataProvider = OfflineDataProvider(activity)

                    // A confirmation is offered only when items are queued; an empty queue just
                    // shows a toast.
                    if (dataProvider.countOnQueue() > 0)
                    {
                        AlertDialog.Builder(activity)
                                .setIcon(R.drawable.ic_file_upload_black_36dp)
                                .setTitle(R.string.resetqueue)
                                .setMessage(R.string.resetqueuedesc)
                                .setNegativeButton(R.string.no, null)
                                .setPositiveButton(R.string.yes,
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dataProvider.resetQueue()
                                            }
                                        }).show()
                    }
                    else
                        Toast.makeText(activity, R.string.queueempty, Toast.LENGTH_SHORT).show()

                    return true
                }
            }

            preference = findPreference("loaddemodb")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    AlertDialog.Builder(activity)
                            .setIcon(R.drawable.ic_report_problem_black_36dp)
                            .setTitle(R.string.loaddemodb)
                            .setMessage(R.string.loaddemodbdesc)
                            .setPositiveButton(R.string.yes,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            // After the demo database is loaded, the mobile
                                            // settings are told to rebuild so they reflect the new
                                            // data.
                                            OfflineDataProvider.LoadDemoDB(activity)
                                            Application.getMobileSettings(Application.Get(activity)).forceToRecreate()
                                        }
                                    })
                            .setNegativeButton(R.string.no, null).show()
                    return true
                }
            }


            preference = findPreference("support")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    OfflineDataProvider(activity)
                    Utils.SendSupportEmail(activity)
                    return true
                }
            }

            preference = findPreference("reset")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener
            {
                override fun onPreferenceClick(preference: Preference): Boolean {

                    AlertDialog.Builder(activity)
                            .setIcon(R.drawable.ic_report_problem_black_36dp)
                            .setTitle(R.string.reset)
                            .setMessage(R.string.resetconfirmation)
                            .setPositiveButton(R.string.yes,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            // Uses the library's OfflineDataProvider, not the app
                                            // one used for queue and demo actions, to erase the
                                            // database.
                                            pt.xd.xdmapi.OfflineDataProvider.EraseDatabase(activity)
                                        }
                                    })
                            .setNegativeButton(R.string.no, null).show()
                    return true
                }
            }

            // The supportreverted entry from the XML is taken off this screen, so it never appears
            // here.
            preferenceScreen.removePreference(findPreference("supportreverted"))
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            Activity_Settings.UpdateView(this, key, true)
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
        val PARAMETER_PAGE = "PAGE"

        /**
         * Sets a preference's summary from its stored value, choosing the text by preference type
         * and by key; active is passed through to the timeout and language handlers and is true
         * only for live changes.
         */
        fun UpdateView(frag: PreferenceFragment, key: String, active: Boolean) {
            val preference = frag.findPreference(key)
            val defaultPreference = PreferenceManager.getDefaultSharedPreferences(frag.activity)

            // Keys stored in prefs but not declared on this fragment's screen return null and are
            // skipped.
            if (preference != null) {
                if (preference is IntEditTextPreference) {
                    // Integer preferences are read with getInt and default to 0, so an unset one
                    // shows the current-value label followed by 0.
                    val value = defaultPreference.getInt(key, 0)
                    val editTextPreference = preference
                    editTextPreference.setSummary(frag.getString(R.string.current) + " " + value)
                } else if (preference is EditTextPreference) {
                    val editTextPreference = preference
                    var summary: String

                    // When the field is empty or disabled, the summary falls back to the stored
                    // string, which is empty if the key is missing.
                    if (editTextPreference.text == null || !editTextPreference.isEnabled || editTextPreference.text.isEmpty()) {
                        summary = defaultPreference.getString(key, "")!!

                        if (key == "pref_key_ip") {
                            val terminal = Application.Get(frag.activity).terminal

                            // For the IP key, a non-zero terminal number is appended in
                            // parentheses: terminal 3 adds " (3)".
                            if (terminal != 0)
                                summary += " ($terminal)"

                        }
                    } else {
                        // The timeout preference is handled entirely by TimeoutSet, and the return
                        // skips the GetSummary formatting below.
                        if (key == "pref_key_timeout") {
                            pt.xd.xdmapi.utils.Application.Settings.TimeoutSet(frag.activity, editTextPreference, key, active)
                            return
                        }
                        summary = editTextPreference.text
                    }

                    editTextPreference.summary = pt.xd.xdmapi.utils.Application.Settings.GetSummary(frag.activity, key, summary)
                } else if (preference is ListPreference) {
                    if (key == "pref_key_language")
                        Application.Settings.LanguageSet(frag.activity, preference, key, active)
                    else if (key == "pref_key_itemorder") {
                        val listPreference = preference
                        if (listPreference.value != null)
                            // The stored value is parsed as an index into the orders array, so "1"
                            // shows its second entry; a non-numeric value would throw.
                            listPreference.summary = frag.getString(R.string.current) + " " + frag.resources.getStringArray(R.array.orders)[Integer.parseInt(listPreference.value)]
                    } else if (key == "pref_key_familyorder") {
                        val listPreference = preference
                        if (listPreference.value != null)
                            listPreference.summary = frag.getString(R.string.current) + " " + frag.resources.getStringArray(R.array.families)[Integer.parseInt(listPreference.value)]
                    }
                } else if (preference !is CheckBoxPreference) {
                    val value = defaultPreference.getString(key, "")!!

                    if (value.isNotEmpty())
                        preference.summary = frag.getString(R.string.current) + " " + value
                    else
                        preference.summary = pt.xd.xdmapi.utils.Application.Settings.GetSummary(frag.activity, key, value)


                }
            }
        }
    }

}
