/*
 * Shows the launch screen with login, settings and start buttons, a version label and a picture of
 * the logged-in employee. On first launch it asks once whether to load the demo database. A
 * "UserChanged" broadcast receiver, registered on the Application and removed in onDestroy,
 * reloads the picture whenever the user changes. Start proceeds only when an employee id is set
 * and Device.CheckSettings passes; it opens Activity_Inside_Menu with a shared-element transition
 * and then triggers board and inbox updates. Settings access is gated by a server setting and the
 * user's supervisor flag, and onResume starts a pending update download the user has accepted.
 */
package com.belberen.xdorders

import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

import com.belberen.xdorders.entities.TryToUpdate
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.views.CustomActivity
import pt.xd.xdmapi.views.RoundedButton

class Activity_Start : CustomActivity() {

    //vars
    private lateinit var application: Application
    /**
     * Image view inside button3, used both for the user picture and as the shared element of the
     * transition to the menu.
     */
    lateinit var _startImg: ImageView
    private lateinit var prefs: SharedPreferences
    /**
     * Refreshes the start image whenever a "UserChanged" broadcast arrives.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reloadUserImg()
        }
    }

    /**
     * Builds a new provider on each call; no instance is cached.
     */
    private fun getDataProvider(): OfflineDataProvider {
        return OfflineDataProvider(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the layout is set, and creates the notification channel only on API 26 and
        // above.
        startProcedure()
        setContentView(R.layout.activity_start)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        //Ask the user only if it has not already answered
        if (prefs.getBoolean("firsttime", true)) {
            // The flag is set to false as soon as the dialog is shown, so the question appears at
            // most once, even if it is dismissed.
            askToImportDemoData()
        }

        this.application = Application.Get(this)

        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = pInfo.versionName
            findViewById<TextView>(R.id.vText).text = getString(R.string.version)+" "+versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        _startImg = findViewById<RoundedButton>(R.id.button3).imageView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The name must equal the one Activity_Inside_Menu uses for its header image so that
            // the two views pair up in the animation.
            ViewCompat.setTransitionName(_startImg,Activity_Inside_Menu.VIEW_HEADER_USERIMAGE)
        }
        reloadUserImg()

        //Register to event
        val filter = IntentFilter()
        filter.addAction("UserChanged")
        // Registered on the Application rather than the activity; onDestroy unregisters it on the
        // same object.
        application.registerReceiver(receiver, filter)

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        // Picks the artwork by width in pixels: a 720 px display gets xd_orders_720 and a 1080 px
        // display gets xd_orders_1080.
        if (metrics.widthPixels <= 720) {
            findViewById<AppCompatImageView>(R.id.imageView).setImageResource(R.drawable.xd_orders_720)
        } else {
            findViewById<AppCompatImageView>(R.id.imageView).setImageResource(R.drawable.xd_orders_1080)
        }

        findViewById<RoundedButton>(R.id.button1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@Activity_Start, Activity_User_Login::class.java))
            }
        })
        findViewById<RoundedButton>(R.id.button2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (getCanAccessSettings()) {
                    startActivity(Intent(this@Activity_Start, Activity_Settings::class.java))
                } else {
                    Toast.makeText(this@Activity_Start, R.string.plzloginsettings, Toast.LENGTH_LONG).show()
                }
            }
        })
        findViewById<RoundedButton>(R.id.button3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An employee id of 0 means no one is logged in.
                if (Application.employee != 0) {
                    if (Device.CheckSettings(this@Activity_Start)) {
                        val intent = Intent(this@Activity_Start, Activity_Inside_Menu::class.java)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this@Activity_Start,
                                    _startImg,
                                    Activity_Inside_Menu.VIEW_HEADER_USERIMAGE).toBundle())
                        } else {
                            startActivity(intent)
                        }

                        // The updates are requested after the menu activity has been started, with
                        // this activity as context.
                        MobileBoard.TryToUpdate(this@Activity_Start)
                        InboxBE.TryToUpdate(this@Activity_Start)
                    }
                } else {
                    Toast.makeText(this@Activity_Start, R.string.plzlogin, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun startProcedure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pt.xd.xdmapi.utils.Device.CreateNotificationChannel(this)
        }
    }

    private fun reloadUserImg() {
        val user = if (Application.employee != 0) {
            getDataProvider().getUser(Application.employee)
        } else {
            null
        }

        // With no employee, or no record for the id, the default play icon is shown instead.
        if (user != null) {
            val file = user.getImageFile(Application.Get(this).usersImagePath)
            _startImg.setImageURI(Uri.fromFile(file))
        } else {
            _startImg.setImageResource(R.drawable.ic_play_arrow_white_48dp)
        }
    }

    private fun askToImportDemoData() {
        AlertDialog.Builder(this).setIcon(R.drawable.ic_info_black_48dp).setTitle(R.string.demodb)
                .setMessage(R.string.demodbdesc)
                .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        OfflineDataProvider.LoadDemoDB(this@Activity_Start)
                    }
                }).setNegativeButton(R.string.no, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                    }
                }).show()
        // Written right after show() returns, without waiting for either button.
        prefs.edit().putBoolean("firsttime", false).apply()
    }

    private fun getCanAccessSettings(): Boolean {
        // Any value other than the string "0" limits access to supervisors; for example, "1" with
        // a non-supervisor user gives false, and "0" lets anyone in, even with no login.
        return if (getDataProvider().getServerSetting("limitsettingsaccess") != "0") {
            if (Application.employee != 0) {
                val usr = getDataProvider().getUser(Application.employee)
                if (usr != null) {
                    usr.isSupervisor
                } else {
                    // A logged-in id with no matching user record is denied access.
                    false
                }
            } else {
                false
            }
        } else {
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Both flags must be set. userAcceptedToUpdate is reset after the download starts, so one
        // acceptance triggers a single download.
        if (application.needsToUpdate) {
            if (application.userAcceptedToUpdate) {
                application.downloadFromServer(this)
                application.userAcceptedToUpdate = false
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Matches the registration made on the Application in onCreate.
        Application.Get(this).unregisterReceiver(receiver)
    }
}
