/*
 * Home menu screen for the logged-in employee, showing the user's picture and name, navigation
 * buttons and badges for queued actions and unread messages. onCreate loads the user through the
 * injected OfflineDataProvider and closes the screen if there is none. It registers a receiver on
 * the application so send and message broadcasts refresh the badges through reloadStatusBar. A
 * process-wide Timer in the companion polls the inbox when server settings ask for it. onResume
 * reloads the user and badges, onPostResume rebuilds the content fragment for the saved page, and
 * onDestroy cancels the timers and unregisters the receiver.
 */
package com.belberen.xdorders.presentation.ui.inside_menu

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.view.ViewCompat
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.InsideMenuActivityBinding
import com.belberen.xdorders.domain.entities.tryToDeliverAll
import com.belberen.xdorders.domain.entities.tryToUpdate
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.custom_views.CustomDialog
import com.belberen.xdorders.ui.list_actions.ListActionsActivity
import com.belberen.xdorders.ui.list_messages.ListMessagesActivity
import com.belberen.xdorders.ui.online_order_confirmations.OnlineOrderConfirmationsListActivity
import dagger.hilt.android.AndroidEntryPoint
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import javax.inject.Inject
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileUser

@AndroidEntryPoint
class InsideMenuActivity : Hilt_InsideMenuActivity() {
    @Inject
    lateinit var dataProvider: OfflineDataProvider

    private lateinit var binding: InsideMenuActivityBinding
    private lateinit var application: Application
    private var loggedUser: MobileUser? = null
    /**
     * Index of the page shown by InsideMenuFragment; it is kept across recreation through the
     * saved instance state, and page 7 changes how Back behaves.
     */
    private var page = 0
    /**
     * Initialized only after a logged user is found, so onDestroy must check isInitialized before
     * unregistering.
     */
    private lateinit var receiver: BroadcastReceiver
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InsideMenuActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        application = Application[this]
        loggedUser = dataProvider.getUser(Application.Companion.employee)
        // Every later step dereferences loggedUser with !!, so the activity must stop here when no
        // user matches the current employee.
        if (loggedUser == null) {
            finish()
            return
        }
        findViewById<View>(R.id.button10).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    ListActionsActivity::class.java
                )
            )
        }
        findViewById<View>(R.id.button12).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    ListMessagesActivity::class.java
                )
            )
        }
        // The setting must equal the string "1"; any other value leaves button13 hidden and
        // without a click handler.
        if (dataProvider.getServerSetting("customerorderondigitalmenuconfirmation") == "1") {
            val button13 = findViewById<RelativeLayout>(R.id.button13)
            button13.visibility = View.VISIBLE
            button13.setOnClickListener {
                startActivity(
                    Intent(
                        applicationContext,
                        OnlineOrderConfirmationsListActivity::class.java
                    )
                )
            }
            binding.countOrders.setText("")
        }
        // Color.parseColor throws IllegalArgumentException if either configured background colour
        // cannot be parsed.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                Color.parseColor(application.backgroundColor1), Color.parseColor(
                    application.backgroundColor2
                )
            )
        )
        gradient.cornerRadius = 0f
        binding.parentView.background = gradient
        // Window.statusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = Color.parseColor(application.backgroundColor1)
        }
        // This transition name lets the picture act as a shared element when onUserImageClick
        // closes the screen with finishAfterTransition.
        ViewCompat.setTransitionName(binding.userImage, VIEW_HEADER_USERIMAGE)
        binding.userImage.setImageURI(Uri.fromFile(loggedUser!!.getImageFile(application.usersImagePath)))
        binding.userImage.setOnLongClickListener {
            CustomDialog[this, loggedUser!!, true].show()
            true
        }
        binding.userName.text = loggedUser!!.shortName
        // Any of these four actions triggers the same full badge refresh; the content of the
        // intent is ignored.
        val intentFilter = IntentFilter()
        intentFilter.addAction("ActionNotSent")
        intentFilter.addAction("ActionBeingSent")
        intentFilter.addAction("ActionSent")
        intentFilter.addAction("MessageReceived")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reloadStatusBar()
            }
        }
        // The receiver is registered on the application context, so onDestroy must unregister it
        // there with the same object.
        application.registerReceiver(receiver, intentFilter)
        // broadcastTimer lives in the companion, so while one timer is held, a new instance of
        // this screen does not start a second poller.
        if (broadcastTimer == null) {
            if (dataProvider.getServerSetting("usemessagesystem") == "1" || dataProvider.getServerSetting(
                    "getonlineconfirmations"
                ) == "1"
            ) {
                val timer = Timer()
                // The first run comes one interval after scheduling, then one follows every
                // interval, for example every 15000 ms with the default value. Runs happen on the
                // Timer's own thread, and the catch stops a failing update from ending that
                // thread.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        try {
                            InboxBE.tryToUpdate(application)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, timeBetweenEveryPing.toLong(), timeBetweenEveryPing.toLong())
                broadcastTimer = timer
            }
        }
        binding.userImage.setOnClickListener { onUserImageClick() }
        // A long press on the same button that opens the action list offers to reset the pending
        // queue.
        binding.button10.setOnLongClickListener {
            resetQueueDialog()
            true
        }
    }

    override fun onResume() {
        super.onResume()
        loggedUser = dataProvider.getUser(Application.Companion.employee)
        if (loggedUser != null) {
            // The flag is cleared before delivery, so each time it is set causes only one delivery
            // attempt.
            if (Application.Companion.tryToDeliverActions) {
                Application.Companion.tryToDeliverActions = false
                triggerDeliverQueue()
            }
            reloadStatusBar()
        } else finish()
    }

    override fun onPostResume() {
        super.onPostResume()
        // The fragment is rebuilt on every resume after state has been restored, so the restored
        // page is the one shown.
        if (loggedUser != null) createPage(page)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("page", page)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        page = savedInstanceState.getInt("page", 0)
    }

    fun triggerDeliverQueue() {
        MobileAction.tryToDeliverAll(this)
    }

    /**
     * Always returns true so it can serve directly as a consumed long-click result. Confirming
     * resets the pending queue and then redraws the badges.
     */
    fun resetQueueDialog(): Boolean {
        if (dataProvider.countOnQueue() > 0) {
            AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_file_upload_black_36dp)
                .setTitle(R.string.resetqueue)
                .setMessage(R.string.resetqueuedesc3)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes) { dialogInterface, i ->
                    dataProvider.resetPendingQueue()
                    reloadStatusBar()
                }.show()
        } else {
            Toast.makeText(this, R.string.queueempty, Toast.LENGTH_SHORT).show()
        }
        return true
    }

    /**
     * Acts as a toggle: a second call cancels the running timer and returns. Otherwise the loaded
     * actions are reversed and then re-queued every 500 ms, starting at once.
     */
    fun enableTestMode() {
        if (testModeTimer != null) {
            testModeTimer!!.cancel()
            testModeTimer = null
            return
        }
        val actions = dataProvider.getActions(true, 4, 0, 1, 5)
        actions.reverse()
        Toast.makeText(this, "Test mode activated", Toast.LENGTH_SHORT).show()
        val timer = Timer()
        testModeTimer = timer
        timer.scheduleAtFixedRate(object : TimerTask() {
            // The lock is on the TimerTask object itself; a single Timer thread already runs it
            // one call at a time.
            @Synchronized
            override fun run() {
                for (mobileAction in actions) {
                    // Resetting the id and giving a fresh GUID makes each copy a separate queue
                    // entry, so three actions add six entries each second.
                    mobileAction.id = 0
                    mobileAction.guid = UUID.randomUUID().toString()
                    dataProvider.sendToQueue(mobileAction)
                }
                // TimerTask runs off the main thread, so the view update is posted to the UI
                // thread.
                this@InsideMenuActivity.runOnUiThread { reloadStatusBar() }
                triggerDeliverQueue()
            }
        }, 0.toLong(), 500.toLong())
    }

    /**
     * The badge shows the sum of queue entries counted with 1 and with 3. Entries counted with 3
     * take precedence and show the upload icon. With only entries counted with 1, for example 2
     * and 0, the text is "2" and the problem icon is shown. With none, the count is hidden.
     */
    internal fun reloadStatusBar() {
        binding.countOnQueue.text =
            (dataProvider.countOnQueue(1) + dataProvider.countOnQueue(3)).toString()
        if (dataProvider.countOnQueue(3) > 0) {
            binding.countOnQueue.visibility = View.VISIBLE
            binding.queueImage.setImageResource(R.drawable.ic_file_upload_white_48dp)
        } else if (dataProvider.countOnQueue(1) > 0) {
            binding.countOnQueue.visibility = View.VISIBLE
            binding.queueImage.setImageResource(R.drawable.ic_report_problem_red_48dp)
        } else {
            binding.countOnQueue.visibility = View.GONE
            binding.queueImage.setImageResource(R.drawable.ic_file_upload_white_48dp)
        }
        // A positive count starts the blinking; zero clears any running animation so the text
        // stops flashing.
        val countMessages = dataProvider.countMessages(0, Application.Companion.employee)
        if (countMessages > 0) {
            blinkMessages()
            binding.countMessages.visibility = View.VISIBLE
        } else {
            binding.messagesText.clearAnimation()
            binding.countMessages.visibility = View.GONE
        }
        binding.countMessages.text = countMessages.toString()
    }

    private fun blinkMessages() {
        // Alpha goes from 0 to 1 over 200 ms and then reverses, without end. Each call starts a
        // new animation that replaces the one on the view.
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 200
        anim.startOffset = 20
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        binding.messagesText.startAnimation(anim)
    }

    /**
     * Each call builds a new fragment with the page in its arguments and replaces the current one.
     * commitNowAllowingStateLoss runs at once and does not throw after state has been saved.
     */
    fun createPage(pageId: Int) {
        page = pageId
        val transaction = supportFragmentManager.beginTransaction()
        val insideMenuFragment = InsideMenuFragment()
        val args = Bundle()
        args.putInt("page", pageId)
        insideMenuFragment.arguments = args
        transaction.replace(R.id.fragment, insideMenuFragment)
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * Returns true whenever an update is flagged, even if the dialog fails and only the toast is
     * shown. Choosing Ok marks the update as accepted and relaunches the app's launch activity
     * with FLAG_ACTIVITY_CLEAR_TOP.
     */
    fun appNeedsUpdate(): Boolean {
        if (application.needsToUpdate) {
            try {
                AlertDialog.Builder(this).setTitle(R.string.loaddata)
                    .setMessage(R.string.syncagainplz)
                    .setIcon(R.drawable.ic_sync_black_48dp).setPositiveButton(
                        "Ok"
                    ) { dialog, which ->
                        application.userAcceptedToUpdate = true
                        val i = packageManager.getLaunchIntentForPackage(packageName)
                        i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(i)
                    }.setNegativeButton(R.string.notnow, null).create().show()
            } catch (e: Exception) {
                Toast.makeText(this, R.string.syncagainplz, Toast.LENGTH_LONG).show()
            }
            return true
        }
        return false
    }

    private fun onUserImageClick() {
        // Check if we're running on Android 5.0 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    /**
     * The timers are companion fields, so cancelling them here also stops work started by another
     * instance of this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (testModeTimer != null) {
            testModeTimer!!.cancel()
            testModeTimer = null
        }
        if (broadcastTimer != null) {
            broadcastTimer!!.cancel()
            broadcastTimer = null
        }
        // The receiver is only registered when onCreate found a logged user
        if (::receiver.isInitialized) {
            application.unregisterReceiver(receiver)
        }
    }

    override fun onBackPressed() {
        // From page 7, Back returns to page 0 instead of leaving the activity.
        if (page == 7) {
            createPage(0)
            return
        }
        super.onBackPressed()
    }

    companion object {
        const val VIEW_HEADER_USERIMAGE = "detail:header:userimage"
        const val PARAMETER_ACTION = "ACTION"
        /**
         * Read only when the polling timer is created, so changing it does not affect a timer that
         * is already running.
         */
        var timeBetweenEveryPing = 15000
        /**
         * Both timers outlive any single activity instance because they are held in the companion.
         */
        private var testModeTimer: Timer? = null
        private var broadcastTimer: Timer? = null
    }
}
