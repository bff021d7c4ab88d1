/*
 * Runs the main menu screen for the employee held in Application.employee, loaded through
 * OfflineDataProvider; if no user is found the activity finishes. onCreate wires the menu buttons,
 * paints the themed background and registers a receiver whose four broadcast actions all call
 * reloadStatusBar, which redraws the queue and message indicators. It may also start a shared
 * background Timer that calls TryToUpdate at a fixed interval. onResume reloads the user and may
 * start queue delivery, then onPostResume shows the fragment for the current page. Both timers
 * live in the companion object, so they are shared by all instances and cancelled in onDestroy.
 */
package com.belberen.xdorders

import android.annotation.SuppressLint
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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

import com.belberen.xdorders.entities.TryToDeliverAll
import com.belberen.xdorders.entities.TryToUpdate
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.views.CustomDialog

import java.util.Collections
import java.util.Timer
import java.util.UUID

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.views.AutoResizeTextView
import pt.xd.xdmapi.views.CustomFragmentActivity

class Activity_Inside_Menu : CustomFragmentActivity() {
    private lateinit var application: Application
    /**
     * Menu page index handed to Fragment_Inside_Menu; it survives recreation through the "page"
     * key, and page 7 changes what Back does.
     */
    private var page: Int = 0
    private var loggedUser: MobileUser? = null
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * Stays null when onCreate finishes early, which is what the null check in onDestroy depends
     * on.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * On API 21+ finishAfterTransition lets the shared userImage transition run in reverse before
     * closing; older versions just finish.
     */
    fun userImageClick() {
        if (Build.VERSION.SDK_INT >= 21)
            finishAfterTransition()
        else
            finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inside_menu)
        application = com.belberen.xdorders.utils.Application.Get(this)
        dataProvider = OfflineDataProvider(this)

        // Returning here skips every listener, the receiver and the timer, so none of them exist
        // without a logged user.
        loggedUser = dataProvider.getUser(Application.employee)
        if (loggedUser == null) {
            finish()
            return
        }
        val button = findViewById<RelativeLayout>(R.id.button11)
        button.setOnClickListener {
            startActivity(Intent(applicationContext, Activity_List_Actions::class.java))
        }
        val buttonMessages = findViewById<RelativeLayout>(R.id.button12)
        buttonMessages.setOnClickListener { startActivity(Intent(applicationContext, Activity_List_Messages::class.java)) }

        // The order confirmations button stays hidden unless this server setting is exactly "1".
        if (dataProvider.getServerSetting("customerorderondigitalmenuconfirmation").equals("1")) {
            val rl13 = findViewById<RelativeLayout>(R.id.button13)
            rl13.visibility = RelativeLayout.VISIBLE
            rl13.setOnClickListener{
                startActivity(Intent(applicationContext, Activity_List_Online_Order_Confirmations::class.java))
            }

            val txtView = findViewById<TextView>(R.id.countOrders)
            txtView.text = ""
        }


        // Top-to-bottom gradient between the two application colors; parseColor throws
        // IllegalArgumentException if either string is not a valid color.
        val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.parseColor(application.backgroundColor1), Color.parseColor(application.backgroundColor2)))
        gd.cornerRadius = 0f
        val view = findViewById<RelativeLayout>(R.id.parentView)
        view.background = gd

        if (Build.VERSION.SDK_INT >= 21) {
            val window = this.window
            // finally change the color
            window.statusBarColor = Color.parseColor(application.backgroundColor1)
        }

        // Gives the user image the shared-element name VIEW_HEADER_USERIMAGE, which the transition
        // used by userImageClick relies on.
        ViewCompat.setTransitionName(findViewById(R.id.userImage), VIEW_HEADER_USERIMAGE)
        findViewById<AppCompatImageView>(R.id.userImage).setImageURI(Uri.fromFile(loggedUser!!.getImageFile(application.usersImagePath)))
        findViewById<AppCompatImageView>(R.id.userImage).setOnLongClickListener {
            CustomDialog.get(this, loggedUser!!, true).show()
            true
        }
        findViewById<AutoResizeTextView>(R.id.userName).text = loggedUser!!.shortName
        val filter = IntentFilter()
        filter.addAction("ActionNotSent")
        filter.addAction("ActionBeingSent")
        filter.addAction("ActionSent")
        filter.addAction("MessageReceived")

        this.receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reloadStatusBar()
            }
        }
        // The receiver is registered on the application context, so it outlives this activity
        // unless onDestroy unregisters it.
        application.registerReceiver(this.receiver, filter)

        // The timer is static, so only the first instance to get here starts it. It runs only if
        // either server setting is "1". Its first run comes after TimeBetweenEveryPing ms (15000
        // by default) and it repeats at that interval.
        if (broadcastTimer == null && (dataProvider.getServerSetting("usemessagesystem") == "1" || dataProvider.getServerSetting("getonlineconfirmations") == "1")) {
            broadcastTimer = Timer()
            broadcastTimer!!.schedule(object : java.util.TimerTask() {
                override fun run() {
                    // Catching here matters because an uncaught exception in a TimerTask stops the
                    // Timer thread, which ends all later updates.
                    try {
                        TryToUpdate(InboxBE, application)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }, TimeBetweenEveryPing.toLong(), TimeBetweenEveryPing.toLong())
        }
        findViewById<AppCompatImageView>(R.id.userImage).setOnClickListener { userImageClick(); }
        findViewById<RelativeLayout>(R.id.button10).setOnLongClickListener {
            resetQueueDialog()
            true
        }


    }

    override fun onResume() {
        super.onResume()
        // The user is reloaded on every resume, so a user removed while paused closes the screen.
        loggedUser = dataProvider.getUser(Application.employee)
        if (loggedUser == null) {
            finish()
            return
        }
        // The flag is cleared before delivery starts, so each time it is set it triggers only one
        // delivery.
        if (com.belberen.xdorders.utils.Application.tryToDeliverActions) {
            com.belberen.xdorders.utils.Application.tryToDeliverActions = false
            triggerDeployeQueue()
        }
        reloadStatusBar()
    }

    /**
     * createPage runs here, after onRestoreInstanceState, so a restored page index is used instead
     * of 0.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (loggedUser != null) {
            createPage(page)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("page", page)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        page = savedInstanceState.getInt("page", 0)
    }

    fun triggerDeployeQueue() {
        TryToDeliverAll(MobileAction, this)
    }

    /**
     * Asks for confirmation only when countOnQueue() is above zero, otherwise it shows a toast. It
     * returns true in both cases so a long click is consumed.
     */
    fun resetQueueDialog(): Boolean {
        if (dataProvider.countOnQueue() > 0) {
            AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_file_upload_black_36dp)
                    .setTitle(R.string.resetqueue)
                    .setMessage(R.string.resetqueuedesc3)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        dataProvider.resetPendingQueue()
                        reloadStatusBar()
                    }
                    .show()
        } else {
            Toast.makeText(this, R.string.queueempty, Toast.LENGTH_SHORT).show()
        }
        return true
    }

    /**
     * Acts as a toggle: a second call cancels the running test timer and returns. Otherwise it
     * fetches actions, reverses their order and re-queues them every 500 ms, starting at once.
     */
    fun enableTestMode() {
        if (testModeTimer != null) {
            testModeTimer!!.cancel()
            testModeTimer = null
            return
        }

        val actions = dataProvider.getActions(true, 4.toShort(), 0, 1, 5)
        Collections.reverse(actions)
        Toast.makeText(this, "Test mode activated", Toast.LENGTH_SHORT).show()
        testModeTimer = Timer()
        testModeTimer!!.scheduleAtFixedRate(object : java.util.TimerTask() {
            @Synchronized
            override fun run() {
                // The same action objects are reused on every tick. Resetting the id to 0 and
                // giving each a new GUID makes every tick queue them as new entries.
                for (action in actions) {
                    action.id = 0
                    action.setGuid(UUID.randomUUID().toString())
                    dataProvider.sendToQueue(action)
                }
                // TimerTask runs on the Timer's thread, so the view update has to be posted to the
                // UI thread.
                runOnUiThread { reloadStatusBar() }

                triggerDeployeQueue()
            }
        }, 0, 500)
    }

    @SuppressLint("SetTextI18n")
    fun reloadStatusBar() {
        // The count shown is the sum of queue entries with status 1 and status 3. Status 3 takes
        // priority and shows the upload icon. For example, 2 entries with status 1 and none with
        // status 3 give the text "2" with the red problem icon. With neither status the count is
        // hidden.
        findViewById<TextView>(R.id.countOnQueue).text = (dataProvider.countOnQueue(1.toShort()) + dataProvider.countOnQueue(3.toShort())).toString()
        if (dataProvider.countOnQueue(3.toShort()) > 0) {
            findViewById<TextView>(R.id.countOnQueue).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.queueImage).setImageResource(R.drawable.ic_file_upload_white_48dp)
        } else if (dataProvider.countOnQueue(1.toShort()) > 0) {
            findViewById<TextView>(R.id.countOnQueue).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.queueImage).setImageResource(R.drawable.ic_report_problem_red_48dp)
        } else {
            findViewById<TextView>(R.id.countOnQueue).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.queueImage).setImageResource(R.drawable.ic_file_upload_white_48dp)
        }

        // If the count is above zero the messages label blinks and the badge shows; if it is zero
        // the animation is cleared and the badge is hidden.
        val countMessages = dataProvider.countMessages(0, Application.employee)
        if (countMessages > 0) {
            blinkMessages()
            findViewById<TextView>(R.id.countMessages).visibility = View.VISIBLE
        } else {
            findViewById<AutoResizeTextView>(R.id.messagesText).clearAnimation()
            findViewById<TextView>(R.id.countMessages).visibility = View.GONE
        }
        findViewById<TextView>(R.id.countMessages).text = "" + countMessages.toString()

    }

    /**
     * Fades from 0 to 1 alpha over 200 ms and reverses forever; each call starts a new animation
     * that replaces the one running on the label.
     */
    private fun blinkMessages() {
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 200
        anim.startOffset = 20
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        findViewById<AutoResizeTextView>(R.id.messagesText).startAnimation(anim)
    }

    /**
     * Stores the page, then replaces the fragment container with a new Fragment_Inside_Menu that
     * carries it as its "page" argument. The commit runs synchronously and does not throw if the
     * state has already been saved.
     */
    fun createPage(number: Int) {
        page = number
        val fm = supportFragmentManager.beginTransaction()
        val fragment = Fragment_Inside_Menu()
        val bundle = Bundle()
        bundle.putInt("page", number)
        fragment.arguments = bundle
        fm.replace(R.id.fragment, fragment)
        fm.commitNowAllowingStateLoss()
    }


    /**
     * Returns true whenever application.needsToUpdate is set, whether the dialog or the fallback
     * toast was shown. Choosing Ok records acceptance and relaunches the package's launch activity
     * with FLAG_ACTIVITY_CLEAR_TOP.
     */
    fun appNeedsUpdate(): Boolean {
        if (application.needsToUpdate) {
            try {
                val dialogo = AlertDialog.Builder(this)
                        .setTitle(R.string.loaddata)
                        .setMessage(R.string.syncagainplz)
                        .setIcon(R.drawable.ic_sync_black_48dp)
                        .setPositiveButton("Ok") { _, _ ->
                            application.userAcceptedToUpdate = true
                            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                            launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(launchIntent)
                        }
                        .setNegativeButton(R.string.notnow, null)
                        .create()
                dialogo.show()
            } catch (e: Exception) {
                Toast.makeText(this, R.string.syncagainplz, Toast.LENGTH_LONG).show()
            }
            return true
        }
        return false
    }

    /**
     * The timers are static, so destroying any instance stops the inbox polling and test mode for
     * every instance.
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
        // not registered when onCreate finished early without a logged user
        if (receiver != null) {
            application.unregisterReceiver(receiver)
        }
    }

    override fun onBackPressed() {
        // Back on page 7 goes to page 0 instead of leaving the activity.
        if (page == 7) createPage(0)
        else super.onBackPressed()
    }

    companion object {

        //broadcast confirmations
        private var broadcastTimer: Timer? = null
        private var testModeTimer: Timer? = null

        val PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
        val PARAMETER_PAGE = "PAGE"
        val VIEW_HEADER_USERIMAGE = "detail:header:userimage"

        var TimeForServersToRespond = 3000

        //broadcast
        var TimeBetweenEveryPing = 15000
    }
}
