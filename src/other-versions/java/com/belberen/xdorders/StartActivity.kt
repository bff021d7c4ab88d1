/*
 * Shows the start screen: the app version, a banner chosen by screen width, the current user's
 * picture, and three buttons for login, settings and the main menu. The first launch offers demo
 * data once. A broadcast receiver registered on the Application context listens for "UserChanged"
 * and reloads the picture; onDestroy unregisters it from the same context. onResume starts a
 * server download only when an update is flagged and the user accepted it.
 */
package com.belberen.xdorders

import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.ViewCompat
import com.belberen.xdorders.databinding.StartActivityBinding
import com.belberen.xdorders.entities.tryToUpdate
import com.belberen.xdorders.use_cases.settings.SettingsActivity
import com.belberen.xdorders.use_cases.user_login.UserLoginActivity
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.views.CustomActivity

class StartActivity : CustomActivity() {
    private lateinit var application: Application
    private lateinit var prefs: SharedPreferences
    private lateinit var startImg: ImageView
    private lateinit var binding: StartActivityBinding

    /**
     * Each read builds a new OfflineDataProvider for this activity.
     */
    private val dataProvider: OfflineDataProvider
        get() = OfflineDataProvider(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startProcedure()

        binding = StartActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing preference counts as a first run.
        if(prefs.getBoolean("firsttime", true)) {
            askToImportDemoData()
        }

        // Assigned here, before any use by the receiver registration and onResume.
        application = Application.get(this)

        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            binding.vText.text = "${getString(R.string.version)} $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        startImg = binding.button3.imageView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This name must match the shared-element name passed when button3 opens
            // InsideMenuActivity.
            ViewCompat.setTransitionName(startImg, "detail:header:userimage")
        }
        reloadUserImg()

        val filter = IntentFilter()
        filter.addAction("UserChanged")
        application.registerReceiver(receiver, filter)

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // For example, a 720-pixel-wide screen gets the 720 asset and a 1080-pixel one gets the
        // 1080 asset.
        if(metrics.widthPixels <= 720) {
            binding.imageView.setImageResource(R.drawable.xd_orders_720)
        }
        else {
            binding.imageView.setImageResource(R.drawable.xd_orders_1080)
        }

        binding.button1.setOnClickListener {
            startActivity(Intent(this, UserLoginActivity::class.java))
        }

        binding.button2.setOnClickListener {
            if(canAccessSettings)
                startActivity(Intent(this, SettingsActivity::class.java))
            else
                Toast.makeText(this, R.string.plzloginsettings, Toast.LENGTH_LONG).show()
        }

        binding.button3.setOnClickListener {
            // An employee value of 0 is handled as nobody logged in and only shows the login
            // toast. If Device.checkSettings returns false, the click does nothing here.
            if(Application.employee != 0) {
                if(Device.checkSettings(this)) {
                    val intent = Intent(this, InsideMenuActivity::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(
                                this,
                                startImg,
                                "detail:header:userimage"
                            ).toBundle()
                        )
                    } else {
                        startActivity(intent)
                    }
                    // Both refresh calls run after the menu activity is requested.
                    MobileBoard.tryToUpdate(this)
                    InboxBE.tryToUpdate(this)
                }
            }
            else
                Toast.makeText(this, R.string.plzlogin, Toast.LENGTH_SHORT).show()
        }
    }

    private fun startProcedure() {
        //Building the notification channels
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            pt.xd.xdmapi.utils.Device.createNotificationChannel(this)
    }

    override fun onResume() {
        super.onResume()

        // The acceptance flag is cleared after the download starts, so a later resume does not
        // download again unless the user accepts again.
        if(application.getNeedsToUpdate() && application.userAcceptedToUpdate) {
            application.downloadFromServer(this)
            application.userAcceptedToUpdate = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Application.get(this).unregisterReceiver(receiver)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reloadUserImg()
        }
    }

    private fun reloadUserImg() {
        var user: MobileUser? = null
        // No lookup happens for employee 0. A missing user falls back to the play icon.
        if(Application.employee != 0)
            user = dataProvider.getUser(Application.employee)

        if(user != null) {
            val file = user.getImageFile(Application.get(this).usersImagePath)
            startImg.setImageURI(Uri.fromFile(file))
        }
        else
            startImg.setImageResource(R.drawable.ic_play_arrow_white_48dp)
    }

    private fun askToImportDemoData() {
        AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_info_black_48dp)
            .setTitle(R.string.demodb)
            .setMessage(R.string.demodbdesc)
            .setPositiveButton(R.string.yes) { d, i ->
                OfflineDataProvider.loadDemoDB(this)
            }
            .setNegativeButton(R.string.no) { d, i ->

            }
            .show()
        // Written right after the dialog is shown, whatever the answer, so the prompt appears only
        // once even if dismissed.
        prefs.edit().putBoolean("firsttime", false).apply()
    }

    private val canAccessSettings: Boolean
        get() {
            // Any value other than "0", including a missing setting, limits settings to a
            // logged-in supervisor; a missing user record refuses access.
            if(dataProvider.getServerSetting("limitsettingsaccess") != "0") {
                return Application.employee != 0 && dataProvider.getUser(Application.employee)?.isSupervisor == true
            }
            return true
        }
}
