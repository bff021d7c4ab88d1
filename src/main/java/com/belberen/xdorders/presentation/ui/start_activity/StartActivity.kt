/*
 * Shows the app's start screen: a version label, a logo picked by screen width, and three buttons
 * leading to login, settings and the inside menu. On creation it registers a receiver that
 * refreshes the employee image on each "UserChanged" broadcast, and launches a coroutine that runs
 * the start-up configurator and reports the outcome in a dialog. onResume either asks the
 * configurator to start the printer sync service or, if the service already runs, broadcasts
 * "ActivResumed"; onPause broadcasts "ActivPaused". onDestroy cancels the start-up job,
 * unregisters the receiver and unbinds the configurator's connection, so the configurator set in
 * onCreate must exist before any of these run.
 */
package com.belberen.xdorders.presentation.ui.start_activity

import android.app.ActivityManager
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.Toast

import androidx.core.view.ViewCompat

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.StartActivityBinding
import com.belberen.xdorders.di.component.DaggerApplicationStartUpConfiguratorComponent
import com.belberen.xdorders.di.component.DaggerOfflineDataProviderComponent
import com.belberen.xdorders.di.dependency.ApplicationBaseStartUpConfigurator
import com.belberen.xdorders.domain.entities.tryToUpdate
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.presentation.service.MobilePrinterSyncService
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuActivity
import com.belberen.xdorders.presentation.ui.settings.SettingsActivity
import com.belberen.xdorders.ui.feedback_message.FeedbackMessageDialog
import com.belberen.xdorders.ui.user_login.UserLoginActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.function_response.FunctionResponseData
import pt.xd.xdmapi.utils.Enumerator
import pt.xd.xdmapi.views.CustomActivity

class StartActivity : CustomActivity() {
    private lateinit var application: Application
    private lateinit var startActivityBinding: StartActivityBinding

    /**
     * Built when the activity is constructed, so it is ready before onCreate reads server settings
     * and users through it.
     */
    private val offlineDataProvider: OfflineDataProvider = DaggerOfflineDataProviderComponent
        .create()
        .offlineDataProvider

    /**
     * Registered on the application context rather than on the activity, so it would outlive this
     * screen unless onDestroy unregisters it.
     */
    private val userChangedBroadcastReceiver =  object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setEmployeeImageOnButton()
        }
    }

    private lateinit var applicationStartUpConfigurator: ApplicationBaseStartUpConfigurator

    /**
     * Kept because the coroutine's scope is not tied to the activity lifecycle; onDestroy cancels
     * it through this reference.
     */
    private var startUpJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any view is set up; the notification channel is created only on Android O
        // and later.
        this.startProcedure()

        this.application=Application.get(this)
        this.startActivityBinding = StartActivityBinding.inflate(layoutInflater)
        setContentView(startActivityBinding.root)

        // If the package lookup fails the error is only printed and the label keeps whatever text
        // the layout gives it.
        try{
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            startActivityBinding.vText.text= getString(pt.xd.xdmapi.R.string.version_to_format).format(pInfo.versionName)
        }catch (e: PackageManager.NameNotFoundException){ e.printStackTrace()}

        // This name must equal the one passed to makeSceneTransitionAnimation in the button3
        // listener, or the shared-element transition has no matching view.
        if (Build.VERSION.SDK_INT >= 21)
            ViewCompat.setTransitionName(startActivityBinding.button3.imageView, "detail:header:userimage")

        // Sets the image for whoever is logged in now; the receiver registered next keeps it
        // current after later logins.
        this.setEmployeeImageOnButton()
        this.application.registerReceiver(this.userChangedBroadcastReceiver, IntentFilter("UserChanged"))

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        // Width in pixels at the current orientation: a 720-wide portrait screen gets the 720
        // asset, while a 1080-wide one, or the same 720 device in landscape at 1280, gets the 1080
        // asset.
        if (metrics.widthPixels <= 720) {
            startActivityBinding.imageView.setImageResource(R.drawable.xd_orders_720)
        } else {
            startActivityBinding.imageView.setImageResource(R.drawable.xd_orders_1080)
        }

        startActivityBinding.button1.setOnClickListener {
            startActivity(Intent(this, UserLoginActivity::class.java))
        }

        // Settings are open to everyone unless access is limited, then only to a logged-in supervisor
        val limitsettingsaccess = offlineDataProvider.getServerSetting("limitsettingsaccess") != "0"
        // When access is not limited the gate is open to all; when limited, employee 0 (no one
        // logged in) is refused, otherwise the stored user's supervisor flag decides. This is
        // decided at each tap, so a login made meanwhile counts.
        fun isSystemSupervisor() : Boolean = when (limitsettingsaccess) {
            false -> true
            true ->
                when (Application.employee) {
                    0 -> false
                    else -> offlineDataProvider.getUser(Application.employee)?.isSupervisor ?: false
                }
        }

        startActivityBinding.button2.setOnClickListener {
            when(isSystemSupervisor()){
                false -> Toast.makeText(this, R.string.plzloginsettings, Toast.LENGTH_LONG).show()
                true -> startActivity(Intent(this, SettingsActivity::class.java))
            }
        }

        // Employee 0 means no one is logged in, so only a toast is shown; when
        // Device.checkSettings returns false the tap ends with no further action here.
        startActivityBinding.button3.setOnClickListener {
            when(Application.employee){
                0-> Toast.makeText(this, R.string.plzlogin, Toast.LENGTH_SHORT).show()
                else -> {
                    when(Device.checkSettings(this)){
                        false -> return@setOnClickListener
                        true -> {
                            val intent = Intent(this, InsideMenuActivity::class.java)
                            when (Build.VERSION.SDK_INT >= 21) {
                                true ->
                                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, startActivityBinding.button3.imageView,"detail:header:userimage").toBundle())
                                false ->
                                    startActivity(intent)
                            }
                            // startActivity only queues the launch, so these updates start while
                            // the inside menu is still opening.
                            MobileBoard.tryToUpdate(this)
                            InboxBE.tryToUpdate(this)
                        }
                    }
                }
            }
        }

        // Assigned before the coroutine and before onResume, both of which use it; a lateinit read
        // earlier would throw.
        this.applicationStartUpConfigurator = DaggerApplicationStartUpConfiguratorComponent
            .create()
            .applicationStartUpConfigurator

        // Started undispatched, so configure() has handed the configurator this activity before
        // onResume calls startPrinterBroadcastService(); after its first suspension it runs off the
        // main thread. The dialogs below must be shown on Main because they touch the views.
        startUpJob = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            val result = applicationStartUpConfigurator.configure(this@StartActivity)

            withContext(Dispatchers.Main) {
                // Branch order matters: an error with mustShowError false skips the first branch
                // and is shown as a success dialog when its responseData is non-null; with null
                // data nothing is shown.
                when {
                    result is FunctionResponseData.Error && result.mustShowError ->
                        FeedbackMessageDialog(
                            Enumerator.MessageType.ERROR,
                            "Erro na inicialização",
                            result.indexedErrorMessages,
                            this@StartActivity
                        )
                        .showFeedbackMessageDialog()

                    result.responseData != null ->
                        FeedbackMessageDialog(
                            Enumerator.MessageType.SUCCESS,
                            "Inicialização concluída",
                            result.responseData.toString(),
                            this@StartActivity
                        )
                        .showFeedbackMessageDialog()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Downloads only when an update is both needed and accepted, then clears the acceptance so
        // later resumes do not start the download again.
        fun verifyUpdate() {
            if (this.application.needsToUpdate && this.application.userAcceptedToUpdate) {
                this.application.downloadFromServer(this)
                this.application.userAcceptedToUpdate = false
            }
        }

        // When the service is not running the configurator starts it; otherwise the already
        // running service is told the screen is back. The update check runs in both cases.
        when(isMyServiceRunning(MobilePrinterSyncService::class.java)) {
            false -> {
                this.applicationStartUpConfigurator.startPrinterBroadcastService()
                verifyUpdate()
            }
            true -> {
                val broadcastIntent = Intent()
                broadcastIntent.action = "ActivResumed"
                sendBroadcast(broadcastIntent)
                verifyUpdate()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the "ActivResumed" broadcast sent in onResume.
        val broadcastIntent = Intent()
        broadcastIntent.action = "ActivPaused"
        sendBroadcast(broadcastIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first means a configure() still pending at a suspension point will not go on
        // to show its dialog on a destroyed activity.
        startUpJob?.cancel()
        this.application.unregisterReceiver(this.userChangedBroadcastReceiver)

        // Unbinding a connection that was never bound would throw, hence the check; the flag is
        // then reset either way.
        if (this.applicationStartUpConfigurator.bound) {
            unbindService(this.applicationStartUpConfigurator.mConnection)
        }
        this.applicationStartUpConfigurator.bound = false
    }

    private fun startProcedure() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            pt.xd.xdmapi.utils.Device.createNotificationChannel(this)
        }
    }

    private fun setEmployeeImageOnButton() {
        // A null user, including when no user record exists for the current employee, falls back
        // to the play icon; otherwise the image file is resolved inside the application's users
        // image folder.
        val employeeImageFile = offlineDataProvider.getUser(Application.employee)
        when (employeeImageFile) {
            null -> startActivityBinding.button3.imageView.setImageResource(R.drawable.ic_play_arrow_white_48dp)
            else ->
                startActivityBinding.button3.imageView.setImageURI(
                    Uri.fromFile(employeeImageFile.getImageFile(application.usersImagePath)))
        }
    }

    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE places no cap on the list; matching is by fully qualified class name.
        // On newer Android versions this call lists only the app's own services, which is enough
        // for this check.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }
}
