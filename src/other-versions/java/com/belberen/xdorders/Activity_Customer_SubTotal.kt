/*
 * Shows a customer a table's subtotal on a two-page pager and then sends the table's action from
 * the device. onCreate reads the action and an optional payment id from the intent, builds the
 * pager, and asks for board info, which comes back through transferBoardInfo or transferException
 * and is passed to both page fragments. Changing page calls transferInt to relabel the bottom
 * buttons. On the last page, Next calls transferInt(2), which queues the action, tries to deliver
 * it and fades to the end view. Leaving from the first page or after sending needs the PIN dialog.
 */
package com.belberen.xdorders

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.belberen.xdorders.entities.TryToDeliverAll
import com.belberen.xdorders.entities.TryToGetInfo
import com.belberen.xdorders.entities.assignIds
import com.belberen.xdorders.entities.groupSimilar
import com.belberen.xdorders.entities.removeComplements
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomFragmentActivity

class Activity_Customer_SubTotal : CustomFragmentActivity(), FragmentToActivity_CustomerInfo, SendDataFromAsyncTaskToActivity {

    /**
     * Takes a View so it can act as a click handler; it runs the same PIN-or-step-back logic as
     * the exit button instead of closing the screen.
     */
    fun finish(v: View) {
        ExitButtonPressed()
    }

    /**
     * Holds the last value given to transferInt: 0 or 1 for the pager pages, and 2 once the action
     * has been sent.
     */
    private var currentPage = 0

    private lateinit var mPager: ViewPager
    private lateinit var mPagerAdapter: ScreenSlidePagerAdapter

    private lateinit var action: MobileAction
    private var boardInfo: BoardInfo? = null
    private var paymentTypeId: String? = null

    lateinit var dataProvider: OfflineDataProvider

    private lateinit var prefs: SharedPreferences

    /**
     * Fragments cached by page position; instantiateItem and getItem fill it, and destroyItem
     * clears entries.
     */
    private val fragments: MutableMap<Int, Fragment_Customer_SubTotal?> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_subtotal)

        // The status bar colour can only be set from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        dataProvider = OfflineDataProvider(this)

        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // If the extra is missing, this cast to a non-null MobileAction fails.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        // getIntExtra defaults to 0, so a missing id and an explicit 0 both end as null; an id of
        // 3 becomes "3".
        paymentTypeId = intent.getIntExtra(PARAMETER_PAYMENT_ID, 0).toString() + ""
        if (paymentTypeId == "0")
            paymentTypeId = null

        mPager = findViewById(R.id.pager)
        mPagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)

        mPager.adapter = mPagerAdapter

        val mobileSettings = Application.getMobileSettings(this)
        val translateSettings = mobileSettings.getTranslateSettings()

        findViewById<ActionBar>(R.id.customActionBar).title.text = getString(R.string.customerview) + " - " + translateSettings.getOriginalPhrase() + ": " + action.getTable()

        findViewById<ActionBar>(R.id.customActionBar).button1.setOnClickListener { refresh() }

        // The proceed button is made visible only when this preference is on, and the preference
        // defaults to off.
        val hasControlButton = prefs.getBoolean("pref_key_allowcustomertoproceed", false)

        if (hasControlButton) {
            findViewById<LinearLayout>(R.id.button2).visibility = View.VISIBLE
        }

        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                transferInt(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Sets the button labels for page 0, because the page listener only fires when the page
        // changes.
        transferInt(0)
        refresh()

        findViewById<LinearLayout>(R.id.button1).setOnClickListener { ExitButtonPressed() }
        findViewById<LinearLayout>(R.id.button2).setOnClickListener { Next() }
    }

    private fun showAlertDialog() {
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_PHONE
        input.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Acts only on ACTION_DOWN, so one Enter press checks the PIN once. Returning false lets
        // the key event carry on.
        input.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    tryToClose(input.text.toString())
                }
            }
            false
        }
        AlertDialog.Builder(this).setIcon(R.drawable.ic_vpn_key_black_36dp).setTitle(R.string.pin).setMessage(R.string.insertpintoexit).setView(input).setNegativeButton(R.string.cancel, null).setPositiveButton(android.R.string.ok,object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                tryToClose(input.text.toString())
            }
        }).show()
    }

    private fun tryToClose(pin: String) {
        // Empty input is always rejected. With no stored PIN, any non-empty input closes the
        // screen; otherwise the input must equal the stored PIN.
        if (pin.isNotEmpty() && (prefs.getString("pref_key_pin","")!!.isEmpty() || pin == prefs.getString("pref_key_pin",""))) {
            finish()
        } else {
            Toast.makeText(this, R.string.wrongpin, Toast.LENGTH_SHORT).show()
        }
    }

    fun ExitButtonPressed() {
        // At page 0, or at 2 (equal to NUM_PAGES) after sending, the PIN is asked for; at page 1
        // the pager just steps back to page 0.
        if ((currentPage == 0) || (currentPage == NUM_PAGES)) {
            showAlertDialog()
        } else {
            mPager.currentItem = mPager.currentItem - 1
        }
    }

    fun Next() {
        // From page 0 this moves to page 1; on page 1 (NUM_PAGES - 1) it sends instead of paging.
        if (mPager.currentItem != NUM_PAGES - 1) mPager.currentItem = mPager.currentItem + 1 else transferInt(2)
    }

    override fun onBackPressed() {
        ExitButtonPressed()
    }

    /**
     * Does nothing unless Device.CheckSettings passes. This activity is the callback for the
     * request, and both pages are given null while the reply is pending.
     */
    fun refresh() {
        if (Device.CheckSettings(this)) {
            MobileBoard.TryToGetInfo(this, this, action.getTable()
                    , GetBoardInfoMessage.RequestType.WITH_SUBTOTAL, Application.employee)
            mPagerAdapter.getItem(0).transferBoardInfo(null)
            mPagerAdapter.getItem(1).transferBoardInfo(null)
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // A null reply is ignored, so the previous boardInfo stays in place.
        if (boardInfo == null) return

        this.boardInfo = boardInfo

        // The content list is changed in place before the fragments see it. Complements are
        // removed first, then ids are assigned, then similar orders are grouped.
        val list = boardInfo.getContent()
        if(list != null) {
            //remove complements from the list
            list.removeComplements()
            list.assignIds()
            //group similar orders
            list.groupSimilar()
        }

        mPagerAdapter.getItem(0).transferBoardInfo(boardInfo)
        mPagerAdapter.getItem(1).transferBoardInfo(boardInfo)
    }

    override fun transferList(list: ArrayList<Any>) {
        TODO()
    }

    /**
     * Both pages get the error, because either one may be on screen.
     */
    override fun transferException(exception: MobileException) {
        mPagerAdapter.getItem(0).transferException(exception)
        mPagerAdapter.getItem(1).transferException(exception)
    }

    override fun transferAction(action: MobileAction) {
        this.action = action
    }

    /**
     * Page 0 and page 1 only relabel the buttons; page 2 performs the send and switches to the end
     * view.
     */
    override fun transferInt(currentPage: Int) {
        when (currentPage) {
            0 -> {
                findViewById<TextView>(R.id.button1txt).setText(R.string.exit)
                findViewById<TextView>(R.id.button2txt).setText(R.string.orderbill)
                findViewById<AppCompatImageView>(R.id.button2img).setImageResource(R.drawable.ic_arrow_forward_white_36dp)
            }
            1 -> {
                findViewById<TextView>(R.id.button1txt).setText(R.string.goback)
                findViewById<TextView>(R.id.button2txt).setText(R.string.send)
                findViewById<AppCompatImageView>(R.id.button2img).setImageResource(R.drawable.ic_done_white_36dp)
            }
            2 -> {
                // Pauses the second page's fragment before the pager is faded away.
                mPagerAdapter.getItem(1).onPause()

                val animation1 = ObjectAnimator.ofFloat(findViewById<View>(R.id.pager), "alpha", 1f, 0f)
                animation1.duration = 500

                val animation2 = ObjectAnimator.ofFloat(findViewById<View>(R.id.end), "alpha", 0f, 1f)
                animation2.duration = 500

                val animatorSet = AnimatorSet()
                // The pager fades out over 500 ms and then the end view fades in over 500 ms, so
                // the switch takes 1000 ms.
                animatorSet.play(animation2).after(animation1)

                val displaymetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displaymetrics)

                // The payment id is attached only when the intent gave a non-zero one.
                if(paymentTypeId != null)
                    action.setAdditionalInfo(paymentTypeId)

                // The action is put on the offline queue and then delivery of every queued action
                // is attempted, so a failed send stays queued.
                action.setType(4)
                dataProvider.sendToQueue(action)

                MobileAction.TryToDeliverAll(this)

                findViewById<AppCompatImageView>(R.id.imageView).setImageResource(R.drawable.ic_check_circle_blue_720)

                animatorSet.start()

                // Hides the proceed and refresh buttons, so the action cannot be sent again from
                // the end view.
                findViewById<LinearLayout>(R.id.button2).visibility = View.GONE
                findViewById<ActionBar>(R.id.customActionBar).button1.visibility = View.GONE
            }
        }
        // Stored after the when, so the value 2 is also kept and ExitButtonPressed then asks for
        // the PIN.
        this.currentPage = currentPage
    }

    /**
     * Keeps the fragments map in step with the pager, so the activity can reach each page directly
     * through getItem.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The pager may hand back a fragment restored from saved state, so the cache is kept
            // in step with the page that is actually shown.
            val fragment = super.instantiateItem(container, position) as Fragment_Customer_SubTotal
            fragments[position] = fragment
            return fragment
        }

        /**
         * Removing the entry makes getItem build a new fragment the next time that page is needed.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            fragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        override fun getItem(position: Int): Fragment_Customer_SubTotal {
            // Creates the page lazily with the current action and boardInfo. The activity calls
            // this directly, so both pages can exist before the pager shows them.
            if (fragments[position] == null) fragments[position] = Fragment_Customer_SubTotal.create(position, action, boardInfo)
            return fragments[position]!!
        }

        override fun getCount(): Int {
            return NUM_PAGES
        }
    }

    companion object {
        /**
         * Besides the page count, this value is the currentPage that marks the sent state.
         */
        val NUM_PAGES = 2

        /**
         * The extra keys are shared with the screens that start this one, so sender and reader use
         * the same keys.
         */
        val PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
        val PARAMETER_PAYMENT_ID = Dialog_Payment_Type.PARAMETER_PAYMENT_ID
    }
}
