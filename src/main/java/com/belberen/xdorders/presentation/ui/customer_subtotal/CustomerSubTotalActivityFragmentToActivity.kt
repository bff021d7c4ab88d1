/*
 * Shows a customer-facing bill for one table in a two-page ViewPager and, when the customer
 * confirms, queues a bill request for delivery. onCreate reads the action and payment type from
 * the intent, builds the pager and calls onRefresh, which asks MobileBoard for the table's board
 * info. The answer arrives through transferBoardInfo or transferException, which hand it to both
 * cached fragments. Page changes and the final send both go through transferInt, which also
 * records currentPage; that value decides whether exiting asks for a PIN or steps back a page.
 */
package com.belberen.xdorders.presentation.ui.customer_subtotal

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.CustomerSubtotalActivityBinding
import com.belberen.xdorders.domain.entities.assignIds
import com.belberen.xdorders.domain.entities.groupSimilar
import com.belberen.xdorders.domain.entities.removeComplements
import com.belberen.xdorders.domain.entities.tryToDeliverAll
import com.belberen.xdorders.domain.entities.tryToGetInfo
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.ui.payment_types.CustomerDataFragmentToActivity
import com.belberen.xdorders.ui.select_payment_type.SelectPaymentTypeDialog
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString
import pt.xd.xdmapi.views.CustomFragmentActivity

class CustomerSubTotalActivityFragmentToActivity : CustomFragmentActivity(), CustomerDataFragmentToActivity,
    SendDataFromAsyncTaskToActivity {

    /**
     * Created in onCreate and used to look up payment types and to queue the finished action.
     */
    lateinit var dataProvider: OfflineDataProvider
    /**
     * Pages cached by position. getItem fills it lazily, instantiateItem replaces an entry with
     * the fragment the pager actually attached, and destroyItem removes it so the next getItem
     * builds a fresh one.
     */
    private val fragments: HashMap<Int, CustomerSubTotalFragment> = HashMap()
    /**
     * Latest non-null board info; getItem passes it to any page created after it arrives.
     */
    private var boardInfo: BoardInfo? = null
    private lateinit var action: MobileAction
    /**
     * The initial 1 is always overwritten in onCreate, by the intent extra or the first stored
     * payment type.
     */
    private var paymentTypeId: Int = 1
    private lateinit var mPagerAdapter: ScreenSlidePagerAdapter
    private lateinit var prefs: SharedPreferences
    private lateinit var mPager: ViewPager
    /**
     * 0 or 1 for the visible page, or 2 (NUM_PAGES) once the bill request has been sent.
     */
    private var currentPage = 0

    private lateinit var binding: CustomerSubtotalActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomerSubtotalActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dataProvider = OfflineDataProvider(this)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // action must be set before the adapter exists, because getItem passes it to
        // CustomerSubTotalFragment.create.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        paymentTypeId = intent.getIntExtra(PARAMETER_PAYMENT_ID, 0)
        // An extra of 0 means none was given. The first stored payment type is used then, and with
        // no stored types the id stays 0.
        if (paymentTypeId == 0 && dataProvider.getPaymentTypes().size > 0)
            paymentTypeId = dataProvider.getPaymentTypes()[0].id


        // Instantiate a ViewPager and a PagerAdapter.
        mPager = findViewById<View>(R.id.pager) as ViewPager
        mPagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)
        mPager.adapter = mPagerAdapter //it calls instantiateItem(container, position) when needed

        val tableAlias =
            Application.getMobileSettings(this).translateSettings.originalPhrase

        binding.customActionBar.title.text = getString(R.string.customerview) + " - " + tableAlias + ": " + action.table


        // The action-bar button re-requests the board info. It is hidden once the bill has been
        // sent.
        binding.customActionBar.button1.setOnClickListener { v -> onRefresh() }

        // The proceed button stays hidden unless this preference is on. transferBoardInfo also
        // hides it when the table has no orders.
        if (prefs.getBoolean("pref_key_allowcustomertoproceed", false))
            binding.button2.visibility = View.VISIBLE


        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                transferInt(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Labels the buttons for page 0 at start, because onPageSelected does not fire for the
        // initial page.
        transferInt(0)

        onRefresh()

        binding.button1.setOnClickListener { v -> onExitButtonPressed() }

        binding.button2.setOnClickListener { v -> onNext() }
    }

    /**
     * Asks for the exit PIN. Pressing Enter in the field and pressing OK both run tryToClose, and
     * the key listener returns false so the event is not consumed.
     */
    private fun showAlertDialog() {
        val editText = EditText(this)
        editText.inputType = InputType.TYPE_CLASS_PHONE
        editText.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        editText.setOnKeyListener(View.OnKeyListener { dialogInterface, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN) {
                tryToClose(editText.text.toString())
            }
            false
        })

        AlertDialog.Builder(this).setIcon(R.drawable.ic_vpn_key_black_36dp).setTitle(R.string.pin)
            .setMessage(R.string.insertpintoexit)
            .setView(editText)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(
                android.R.string.ok
            ) { dialog, whichButton -> tryToClose(editText.text.toString()) }.show()
    }

    /**
     * Any non-empty PIN closes the screen when no PIN is stored. Otherwise it must equal the
     * stored one. An empty entry or a mismatch shows the wrong-PIN toast.
     */
    private fun tryToClose(pin: String) {
        if (pin.isNotEmpty()) {
            val pinReference = prefs.getString("pref_key_pin", "")!!

            if (pinReference.length == 0) {
                finish()
                return
            }
            if (pin == prefs.getString("pref_key_pin", "")) {
                finish()
                return
            }
        }
        Toast.makeText(this, R.string.wrongpin, Toast.LENGTH_SHORT).show()
    }

    /**
     * On page 0, or after sending (currentPage 2), leaving needs the PIN. On page 1 it only moves
     * back to page 0.
     */
    private fun onExitButtonPressed() {
        if (currentPage == 0 || currentPage == 2)
            showAlertDialog()
        else
            mPager.currentItem = mPager.currentItem - 1
    }

    /**
     * From page 0 it moves to page 1. On page 1 (NUM_PAGES - 1) it calls transferInt(2), and
     * because 2 equals NUM_PAGES that sends the bill request.
     */
    private fun onNext() {
        if (mPager.currentItem != NUM_PAGES - 1)
            mPager.currentItem = mPager.currentItem + 1
        else
            transferInt(2)
    }

    /**
     * Back follows the same PIN or step-back rule as the exit button.
     */
    override fun onBackPressed() {
        onExitButtonPressed()
    }

    /**
     * Does not finish directly. It goes through the same exit rule.
     */
    fun finish(v: View) {
        onExitButtonPressed()
    }

    /**
     * Nothing is requested and the pages keep their content when Device.checkSettings returns
     * false.
     */
    private fun onRefresh() {
        if (Device.checkSettings(this)) {
            MobileBoard.tryToGetInfo(
                this, this,
                action.table,
                GetBoardInfoMessage.RequestType.WITH_SUBTOTAL,
                Application.employee
            )
            // Both pages are given null right after the request is issued.
            mPagerAdapter.getItem(0).transferBoardInfo(null)
            mPagerAdapter.getItem(1).transferBoardInfo(null)
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // A null result is ignored and the previous board info stays.
        if (boardInfo == null) return
        this.boardInfo = boardInfo
        val orders = boardInfo.content
        if (orders != null && orders.isNotEmpty() && prefs.getBoolean("pref_key_allowcustomertoproceed", false))
            binding.button2.setVisibility(View.VISIBLE)
        else
            binding.button2.setVisibility(View.GONE)
        // The order list is changed in place before either page receives it, so both pages see the
        // same processed list.
        if (orders != null) {
            orders.removeComplements()
            orders.assignIds()
            orders.groupSimilar()
        }
        mPagerAdapter.getItem(0).transferBoardInfo(boardInfo)
        mPagerAdapter.getItem(1).transferBoardInfo(boardInfo)
        // Page 1 gets the payment type after the board info, here and on failure.
        mPagerAdapter.getItem(1).transferInt(paymentTypeId)
    }

    override fun transferList(list: ArrayList<Any>) {
        throw NotImplementedError()
    }

    override fun transferException(exception: MobileException) {
        mPagerAdapter.getItem(0).transferException(exception)
        mPagerAdapter.getItem(1).transferException(exception)
        mPagerAdapter.getItem(1).transferInt(paymentTypeId)
    }

    override fun transferAction(action: MobileAction) {
        this.action = action
    }

    /**
     * The parameter shadows the field, which is updated only after the when block. So during
     * createAction the field still holds the previous page (1).
     */
    override fun transferInt(currentPage: Int) {
        when (currentPage) {
            0 -> {
                binding.button1txt.setText(R.string.exit)
                binding.button2txt.setText(R.string.orderbill)
                binding.button2img.setImageResource(R.drawable.ic_arrow_forward_white_36dp)
            }
            1 -> {
                binding.button1txt.setText(R.string.goback)
                binding.button2txt.setText(R.string.send)
                binding.button2img.setImageResource(R.drawable.ic_done_white_36dp)
            }
            // NUM_PAGES is one past the last page index, so it serves as the "send" signal rather
            // than a page.
            NUM_PAGES -> createAction()
        }
        this.currentPage = currentPage

    }

    private fun createAction() {

        // Pausing page 1 before reading tipAmount and subTotal lets the fragment settle its input,
        // so the values read below are final.
        mPagerAdapter.getItem(1).onPause()

        // The pager fades out over 500 ms, then the end view fades in over 500 ms, because animEnd
        // is played after animPage.
        val animPage =
            ObjectAnimator.ofFloat(findViewById<View>(R.id.pager), "alpha", 1f, 0f)
        animPage.duration = 500

        val animEnd =
            ObjectAnimator.ofFloat(findViewById<View>(R.id.end), "alpha", 0f, 1f)
        animEnd.duration = 500

        val animatorSet = AnimatorSet()
        animatorSet.play(animEnd).after(animPage)
        val tip = mPagerAdapter.getItem(1).tipAmount
        val totalBill = mPagerAdapter.getItem(1).subTotal
        // Payment type id, total including tip and tip value, separated by pipes
        action.additionalInfo = paymentTypeId.toString() + "||" + (totalBill + tip).toTwoDecimalPlacesString() + "|" + tip.toString(2, true)
        action.type = 4

        // The action is queued locally first, and tryToDeliverAll then attempts delivery of the
        // queue.
        dataProvider.sendToQueue(action)
        MobileAction.tryToDeliverAll(this)

        binding.imageView.setImageResource(R.drawable.ic_check_circle_blue_720)

        animatorSet.start()
        // Hiding both buttons keeps the request from being sent twice or the bill being refreshed.
        // Back still reaches the PIN dialog because currentPage becomes 2.
        binding.button2.visibility = View.GONE
        binding.customActionBar.button1.visibility = View.GONE

    }

    private inner class ScreenSlidePagerAdapter internal constructor(fm: androidx.fragment.app.FragmentManager) :
        androidx.fragment.app.FragmentStatePagerAdapter(fm) {

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            fragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as CustomerSubTotalFragment
            fragments[position] = fragment
            return fragment
        }

        /**
         * Each page is created on first use with the current action and board info. This lets the
         * activity push data to a page before the pager has shown it.
         */
        override fun getItem(position: Int): CustomerSubTotalFragment {
            if (fragments[position] == null)
                fragments[position] = CustomerSubTotalFragment.create(position, action, boardInfo)
            return fragments[position]!!
        }

        override fun getCount(): Int {
            return NUM_PAGES
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results carrying data for the payment-type dialog are handled. resultCode is not
        // checked.
        if (data != null && requestCode == SelectPaymentTypeDialog.REQUEST_CODE) {
            val paymentTypeId = data.getIntExtra(PARAMETER_PAYMENT_ID, 0)
            // Page 1 receives the returned id even when no stored payment type matches it. The
            // activity's own id changes only when one does.
            mPagerAdapter.getItem(1).transferInt(paymentTypeId)
            val paymentType = dataProvider.getPaymentType(paymentTypeId)
            if (paymentType != null)
                this.paymentTypeId = paymentType.id
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        /**
         * Two pages, 0 and 1. The value 2 also marks the sent state in transferInt and
         * currentPage.
         */
        const val NUM_PAGES = 2
        const val PARAMETER_ACTION = "ACTION"
        const val PARAMETER_PAYMENT_ID = "PAYMENTID"
    }
}
