/*
 * Builds one page of the in-app menu hosted by InsideMenuActivity and wires its buttons.
 * onCreateView must run first, because it loads the preferences, the host activity, the logged
 * user and the page number that onViewCreated relies on. On page 0, most buttons start
 * PickBoardActivity with a MobileAction whose code names the chosen operation, but only after the
 * host reports that no app update is needed. Page 7 handles logout, queue reset, going back and
 * messages.
 */
package com.belberen.xdorders

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.belberen.xdorders.use_cases.pick_board.PickBoardActivity
import com.belberen.xdorders.use_cases.user_message.UserMessageDialog
import com.belberen.xdorders.use_cases.voice_control.VoiceControlDialog
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileUser

class InsideMenuFragment : Fragment() {
    /**
     * Reads the user record and server settings; lateinit, so it is usable only once onCreateView
     * has assigned it.
     */
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var prefs: SharedPreferences
    /**
     * A value of 0 selects the main layout; any other value inflates inside_menu_7, but only 7
     * gets click listeners.
     */
    private var page: Int = 0
    /**
     * Stays null when no user exists for Application.employee, and onViewCreated then leaves every
     * button without a listener.
     */
    private var loggedUser: MobileUser? = null
    private var act: InsideMenuActivity? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        dataProvider = OfflineDataProvider(requireActivity())
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // The unchecked cast throws ClassCastException if the fragment is attached to any other
        // activity.
        act = activity as InsideMenuActivity
        loggedUser = dataProvider.getUser(Application.employee)
        // requireArguments throws IllegalStateException when no arguments bundle was set; a bundle
        // without "page" falls back to 0, the main menu.
        page = requireArguments().getInt("page", 0)
        return inflater.inflate(
                if (page == 0) R.layout.inside_menu else R.layout.inside_menu_7,
                container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a user the permission checks below cannot be evaluated, so the inflated layout
        // is shown with no buttons wired.
        if(loggedUser == null)
            return

        if (page == 0) {
            view.findViewById<RelativeLayout>(R.id.button1).setOnClickListener {
                // Each operation launch checks appNeedsUpdate first, so a click does nothing while
                // the host reports a pending update.
                if(!act!!.appNeedsUpdate()) {
                    // Codes 1 to 7 each tell PickBoardActivity which operation follows table
                    // selection; here button1 sends 1.
                    startActivity(Intent(act, PickBoardActivity::class.java)
                            .putExtra("ACTION",
                                    MobileAction(employee = Application.employee, code = 1)))
                }
            }

            val buttonVoid = view.findViewById<RelativeLayout>(R.id.button2)
            // Permission-gated buttons follow one rule: the user needs the specific right or
            // supervisor status. Otherwise the button is dimmed to alpha 0.40 and gets no
            // listener, so taps on it are ignored.
            if(loggedUser!!.canVoidOrders || loggedUser!!.isSupervisor) {
                buttonVoid.setOnClickListener {
                    if(!act!!.appNeedsUpdate()) {
                        startActivity(Intent(act, PickBoardActivity::class.java)
                                .putExtra("ACTION",
                                    MobileAction(employee = Application.employee, code = 2)))
                    }
                }
            }
            else
                buttonVoid.alpha = 0.40f

            view.findViewById<RelativeLayout>(R.id.button3).setOnClickListener {
                if(!act!!.appNeedsUpdate()) {
                    startActivity(Intent(act, PickBoardActivity::class.java)
                            .putExtra("ACTION",
                                    MobileAction(employee = Application.employee, code = 3)))
                }
            }

            val buttonClose = view.findViewById<RelativeLayout>(R.id.button4)
            if(loggedUser!!.canCloseAccount || loggedUser!!.isSupervisor) {
                buttonClose.setOnClickListener {
                    if(!act!!.appNeedsUpdate()) {
                        startActivity(Intent(act, PickBoardActivity::class.java)
                                .putExtra("ACTION",
                                        MobileAction(employee = Application.employee, code = 4)))
                    }
                }
            }
            else
                buttonClose.alpha = 0.40f

            val buttonTransfer = view.findViewById<RelativeLayout>(R.id.button5)
            if(loggedUser!!.canTransfer || loggedUser!!.isSupervisor) {
                buttonTransfer.setOnClickListener {
                    if(!act!!.appNeedsUpdate()) {
                        startActivity(Intent(act, PickBoardActivity::class.java)
                                .putExtra("ACTION",
                                        MobileAction(employee = Application.employee, code = 5)))
                    }
                }
            }
            else
                buttonTransfer.alpha = 0.40f

            val buttonPartialPayments = view.findViewById<RelativeLayout>(R.id.button6)
            if(loggedUser!!.canMakePartialPayments || loggedUser!!.isSupervisor) {
                buttonPartialPayments.setOnClickListener {
                    if(!act!!.appNeedsUpdate()) {
                        startActivity(Intent(act, PickBoardActivity::class.java)
                                .putExtra("ACTION",
                                        MobileAction(employee = Application.employee, code = 6)))
                    }
                }
            }
            else
                buttonPartialPayments.alpha = 0.40f

            // Unlike the operation buttons, this opens page 7 through the host with no update
            // check.
            view.findViewById<RelativeLayout>(R.id.button7).setOnClickListener {
                act!!.createPage(7)
            }

            // button8 sends code 7, because button7 opens a page instead of an operation and so
            // does not use one.
            val buttonDiscounts = view.findViewById<RelativeLayout>(R.id.button8)
            if(loggedUser!!.canMakeDiscounts || loggedUser!!.isSupervisor) {
                buttonDiscounts.setOnClickListener {
                    if(!act!!.appNeedsUpdate()) {
                        startActivity(Intent(act, PickBoardActivity::class.java)
                                .putExtra("ACTION",
                                        MobileAction(employee = Application.employee, code = 7)))
                    }
                }
            }
            else
                buttonDiscounts.alpha = 0.40f

            view.findViewById<RelativeLayout>(R.id.button9).setOnClickListener {
                act!!.onBackPressed()
            }

            // Voice commands
            if (prefs.getBoolean("pref_key_showvoicerecognition", true)) {
                // button11 may be missing from the inflated layout, so it is looked up and
                // null-checked before use. It is made visible only when the preference is on, and
                // the preference defaults to true.
                val buttonVoiceRecognition = view.findViewById<RelativeLayout>(R.id.button11)
                if (buttonVoiceRecognition != null) {
                    view.findViewById<RelativeLayout>(R.id.button11).setOnClickListener {
                        if (!act!!.appNeedsUpdate()) {
                            startActivity(Intent(act, VoiceControlDialog::class.java))
                        }
                    }
                    buttonVoiceRecognition.visibility = View.VISIBLE
                }
            }
        }
        else if (page == 7) {
            view.findViewById<RelativeLayout>(R.id.button1).setOnClickListener {
                // Logout clears the employee before broadcasting "UserChanged", so receivers see
                // 0, and then finishes the host activity.
                Application.employee = 0
                Application.get(act!!).sendBroadcast(Intent("UserChanged"))
                act!!.finish()
            }

            view.findViewById<RelativeLayout>(R.id.button2).setOnClickListener {
                act!!.resetQueueDialog()
            }

            view.findViewById<RelativeLayout>(R.id.button3).setOnClickListener {
                act!!.onBackPressed()
            }

            // Wiadomości
            view.findViewById<View>(R.id.button4).setOnClickListener {
                startActivity(Intent(act, UserMessageDialog::class.java))
            }
            // The listener is attached in every case, but the button is only forced visible when
            // the server setting equals "1". Otherwise it keeps the visibility the layout gives
            // it.
            if (dataProvider.getServerSetting("usemessagesystem") == "1")
                view.findViewById<View>(R.id.button4).visibility = View.VISIBLE
        }
    }

    /**
     * Tells the host to enable test mode and returns true, which marks the event as consumed when
     * used as a long-click handler.
     */
    private fun enableTestModeOnLongClick(fragment: InsideMenuFragment, view: View): Boolean {
        fragment.act!!.enableTestMode()
        return true
    }
}
