/*
 * Main menu screen for the logged-in employee. It loads the user from OfflineDataProvider and
 * closes itself if there is none; otherwise it wires the menu buttons, paints a gradient
 * background and registers a receiver that refreshes the queue and message counters. When the
 * messaging or online-confirmation server setting is "1", a Timer kept in the companion object
 * periodically calls InboxBE.tryToUpdate, and onDestroy cancels it. Each resume reads the user
 * again, may deliver queued actions and refreshes the counters; onPostResume then rebuilds
 * InsideMenuFragment for the current page, which survives recreation through the saved instance
 * state.
 */
package com.belberen.xdorders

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
import com.belberen.xdorders.databinding.InsideMenuActivityBinding
import com.belberen.xdorders.entities.tryToDeliverAll
import com.belberen.xdorders.entities.tryToUpdate
import com.belberen.xdorders.use_cases.list_actions.ListActionsActivity
import com.belberen.xdorders.use_cases.list_messages.ListMessagesActivity
import com.belberen.xdorders.use_cases.online_order_confirmations.OnlineOrderConfirmationsListActivity
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.views.CustomDialog
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.views.CustomFragmentActivity
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class InsideMenuActivity : CustomFragmentActivity() {
    private lateinit var binding: InsideMenuActivityBinding
    private lateinit var application: Application
    internal lateinit var dataProvider: OfflineDataProvider
    private var loggedUser: MobileUser? = null
    /**
     * Index of the menu page passed to InsideMenuFragment; it is saved under "page", and back on
     * page 7 returns to page 0.
     */
    private var page = 0
    /**
     * Only initialized once onCreate gets past the user check, which is why onDestroy tests
     * isInitialized before unregistering.
     */
    private lateinit var receiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = InsideMenuActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        application = Application.get(this)

        dataProvider = OfflineDataProvider(this)
        var user = dataProvider.getUser(Application.employee)
        loggedUser = user

        // Without a user the activity finishes before any listener, receiver or timer is set up.
        if (user == null) {
            finish()
            return
        }

        findViewById<RelativeLayout>(R.id.button10).setOnClickListener {
            startActivity(Intent(applicationContext, ListActionsActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.button12).setOnClickListener {
            startActivity(Intent(applicationContext, ListMessagesActivity::class.java))
        }
        // The online confirmations button is only made visible when this server setting is exactly
        // "1"; otherwise it keeps its layout visibility.
        if (dataProvider.getServerSetting("customerorderondigitalmenuconfirmation") == "1") {
            findViewById<RelativeLayout>(R.id.button13).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    startActivity(Intent(applicationContext, OnlineOrderConfirmationsListActivity::class.java))
                }
            }
            binding.countOrders.text = ""
        }

        // decide the wallpaper
        var gd: GradientDrawable? = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor(application.backgroundColor1), Color.parseColor(application.backgroundColor2)))
        gd!!.cornerRadius = 0f
        binding.parentView.background = gd


        // change the status bar to match color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(application.backgroundColor1)
        }

        ViewCompat.setTransitionName(binding.userImage, VIEW_HEADER_USERIMAGE)
        // The avatar is read from a local file under application.usersImagePath rather than
        // fetched.
        binding.userImage.setImageURI(Uri.fromFile(loggedUser!!.getImageFile(application.usersImagePath)))
        binding.userImage.setOnLongClickListener {
            val dialog = CustomDialog.get(this, loggedUser!!, true)
            dialog.show()
            true
        }
        binding.userName.text = loggedUser!!.shortName

        val filter = IntentFilter()
        filter.addAction("ActionNotSent")
        filter.addAction("ActionBeingSent")
        filter.addAction("ActionSent")
        filter.addAction("MessageReceived")
        // Any of the four broadcast actions triggers a refresh of the counters; the receiver is
        // registered on the application object, so onDestroy unregisters it from the same object.
        receiver = object : BroadcastReceiver(){
            override fun onReceive(p0: Context?, p1: Intent?) {
                reloadStatusBar()
            }
        }
        application.registerReceiver(receiver, filter)

        // check if there is a timer already
        if (broadcastTimer == null && (dataProvider.getServerSetting("usemessagesystem") == "1" || dataProvider.getServerSetting("getonlineconfirmations") == "1")) {
            // The first run comes after TimeBetweenEveryPing ms (15000) and then every 15000 ms.
            // Exceptions are caught because an uncaught exception in a TimerTask kills the Timer
            // thread and stops all later pings.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        InboxBE.tryToUpdate(application)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }, TimeBetweenEveryPing.toLong(), TimeBetweenEveryPing.toLong())
            // Stored in the companion so that another instance created while this one lives does
            // not start a second ping timer.
            broadcastTimer = timer
        }

        binding.userImage.setOnClickListener { onUserImageClick() }
        binding.button10.setOnLongClickListener {
            resetQueueDialog()
            true
        }
    }

    override fun onResume() {
        super.onResume()

        // get connected user
        val user = dataProvider.getUser(Application.employee)
        loggedUser = user
        // Another screen may have changed the user since onCreate, so a missing user closes the
        // activity here too.
        if (loggedUser == null) {
            finish()
            return
        }

        if (Application.tryToDeliverActions) {
            // The flag is cleared before delivering, so each request causes one delivery attempt.
            Application.tryToDeliverActions = false
            triggerDeliverQueue()
        }

        reloadStatusBar()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Guarded because onResume may already have called finish when the user disappeared.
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
     * Asks for confirmation only when countOnQueue() is above zero; confirming resets the pending
     * queue and refreshes the counters. It always returns true so it can serve directly as a
     * long-click result.
     */
    fun resetQueueDialog(): Boolean {
        if (dataProvider.countOnQueue() > 0) {
            AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_file_upload_black_36dp)
                    .setTitle(R.string.resetqueue)
                    .setMessage(R.string.resetqueuedesc3)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes) { a, b ->
                        dataProvider.resetPendingQueue()
                        reloadStatusBar()
                    }
                    .show()
        }
        else
        {
            Toast.makeText(this, R.string.queueempty, Toast.LENGTH_SHORT).show()
        }
        return true
    }

    /**
     * Acts as a toggle: a running test timer is cancelled. Otherwise the actions from getActions
     * are reversed and re-queued immediately and then every 500 ms.
     */
    fun enableTestMode() {
        if (testModeTimer != null) {
            testModeTimer!!.cancel()
            testModeTimer = null
        } else {
            val list = dataProvider.getActions(true, 4, 0, 1, 5)
            list.reverse()
            Toast.makeText(this, "Test mode activated", Toast.LENGTH_SHORT).show()
            testModeTimer = Timer()
            testModeTimer!!.scheduleAtFixedRate(object : TimerTask() {
                @Synchronized
                override fun run() {
                    for (action in list) {
                        // Clearing the id and assigning a fresh random GUID makes each pass queue
                        // the actions as new entries instead of reusing the same records.
                        action.id = 0
                        action.guid = UUID.randomUUID().toString()
                        dataProvider.sendToQueue(action)
                    }
                    // TimerTask runs on the timer thread, so the views are updated on the UI
                    // thread.
                    runOnUiThread { reloadStatusBar() }
                    triggerDeliverQueue()
                }
            }, 0, 500)
        }
    }

    /**
     * The counter shows the sum of queue states 1 and 3, and the icon depends on which state is
     * present. For example, 2 in state 1 and 0 in state 3 shows "2" with the red problem icon; 2
     * and 1 shows "3" with the upload icon. With both at zero the count is hidden.
     */
    internal fun reloadStatusBar() {
        // ready to be send
        binding.countOnQueue.text = (dataProvider.countOnQueue(1) + dataProvider.countOnQueue(3)).toString()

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

        // A count above zero starts the blink and shows the number; zero stops the animation and
        // hides the number.
        val countMessages = dataProvider.countMessages(0, Application.employee)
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
        // The text fades from transparent to opaque over 200 ms after a 20 ms offset, reversing
        // forever until clearAnimation is called in reloadStatusBar.
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 200 //You can manage the time of the blink with this parameter
        anim.startOffset = 20
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        binding.messagesText.startAnimation(anim)
    }

    /**
     * Records the page, then replaces the content of R.id.fragment with a new InsideMenuFragment
     * that receives the page under "page". commitNowAllowingStateLoss runs the transaction
     * synchronously and does not throw if the state was already saved.
     */
    fun createPage(page: Int) {
        this.page = page

        // Instantiate a new fragment.
        val tr = supportFragmentManager.beginTransaction()
        val mFrag = InsideMenuFragment()
        val bundle = Bundle()
        bundle.putInt("page", page)
        mFrag.arguments = bundle
        tr.replace(R.id.fragment, mFrag)
        tr.commitNowAllowingStateLoss()
    }

    /**
     * Returns true whenever application.needsToUpdate is set, whatever the user answers. OK marks
     * userAcceptedToUpdate and restarts the app from its launch intent with
     * FLAG_ACTIVITY_CLEAR_TOP. If the dialog cannot be shown, a long toast is shown instead.
     */
    fun appNeedsUpdate(): Boolean {
        if (application.needsToUpdate) {
            try {
                AlertDialog.Builder(this)
                        .setTitle(R.string.loaddata)
                        .setMessage(R.string.syncagainplz)
                        .setIcon(R.drawable.ic_sync_black_48dp)
                        .setPositiveButton("Ok") { dialog, which ->
                            application.userAcceptedToUpdate = true

                            // relaunch
                            val mStartActivity = packageManager.getLaunchIntentForPackage(packageName)
                            mStartActivity!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(mStartActivity)
                        }
                        .setNegativeButton(R.string.notnow, null)
                        .create()
                        .show()
            } catch (ex: Exception) {
                Toast.makeText(this, R.string.syncagainplz, Toast.LENGTH_LONG).show()
            }

            return true
        }

        return false
    }

    /**
     * On Lollipop and later it finishes with the shared-element transition bound to userImage by
     * VIEW_HEADER_USERIMAGE.
     */
    private fun onUserImageClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition()
        else
            finish()
    }

    override fun onDestroy() {
        // Both shared timers are cancelled and nulled, so the next onCreate can start a fresh ping
        // timer.
        super.onDestroy()
        if (testModeTimer != null) {
            testModeTimer!!.cancel()
            testModeTimer = null
        }
        if (broadcastTimer != null) {
            broadcastTimer!!.cancel()
            broadcastTimer = null
        }
        // the receiver is not registered when onCreate finished early
        if (::receiver.isInitialized) {
            application.unregisterReceiver(receiver)
        }
    }

    override fun onBackPressed() {
        // Page 7 is the only page where back returns to page 0 instead of leaving the activity.
        if (page == 7) {
            createPage(0)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The timers live here so they are shared by every instance of the activity.
     * TimeBetweenEveryPing is only read when the ping timer is scheduled, so changing it does not
     * affect a timer that is already running.
     */
    companion object {
        // timer
        private var testModeTimer: Timer? = null
        private var broadcastTimer: Timer? = null

        var TimeBetweenEveryPing = 15 * 1000 //ms

        const val VIEW_HEADER_USERIMAGE = "detail:header:userimage"
        const val PARAMETER_ACTION = "ACTION"
    }

}
