/*
 * Builds one of two menu screens for the logged-in employee, chosen by the "page" argument. Page 0
 * inflates inside_menu with the order actions. Any other value inflates inside_menu_7, but only 7
 * gets listeners there. onCreateView loads the user, preferences and host activity that
 * onViewCreated reads, so it must run first. Page 0 buttons open Activity_Ask_Table with a
 * numbered MobileAction for the current employee, gated by the user's permissions and the host's
 * update check. Page 7 handles logout, queue reset and messages.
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

import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileUser

class Fragment_Inside_Menu : Fragment() {
    private lateinit var prefs: SharedPreferences
    private lateinit var dataProvider: OfflineDataProvider

    /**
     * Not private, so TestModeLongClickListener can reach the host; it stays null until
     * onCreateView runs.
     */
    var act: Activity_Inside_Menu? = null

    private var loggedUser: MobileUser? = null
    /**
     * 0 selects the main menu and 7 the second page; other values inflate the second layout but
     * wire no buttons.
     */
    private var page: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataProvider = OfflineDataProvider(activity!!)
        prefs = PreferenceManager.getDefaultSharedPreferences(activity!!)
        // The host must be an Activity_Inside_Menu, because the cast throws otherwise and the
        // click handlers call its update check, createPage and resetQueueDialog.
        act = activity as (Activity_Inside_Menu)
        loggedUser = dataProvider.getUser(Application.employee)
        // Arguments must be set; a bundle without "page" falls back to 0, the main menu.
        page = arguments!!.getInt("page", 0)
        return inflater.inflate(if (page == 0) R.layout.inside_menu else R.layout.inside_menu_7, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If no user is found for Application.employee, the layout still shows but no button
        // responds.
        if (loggedUser == null) return

        when (page) {
            0 -> {
                view.findViewById<RelativeLayout>(R.id.button1).setOnClickListener {
                    if(!act!!.appNeedsUpdate())
                        // Each launch is skipped while the host reports that the app needs an
                        // update; the number in MobileAction tells Activity_Ask_Table which action
                        // was chosen.
                        startActivity(Intent(act, Activity_Ask_Table::class.java).putExtra(Activity_Ask_Table.PARAMETER_ACTION, MobileAction(1, Application.employee)))
                }

                // Actions the user may not perform are dimmed and get no listener
                if (loggedUser!!.canVoidOrders || loggedUser!!.isSupervisor)
                    // Each permission check on this page also passes for supervisors.
                    view.findViewById<RelativeLayout>(R.id.button2).setOnClickListener {
                        if(!act!!.appNeedsUpdate())
                        startActivity(Intent(act, Activity_Ask_Table::class.java).putExtra(Activity_Ask_Table.PARAMETER_ACTION, MobileAction(2, Application.employee)))
                    }
                else
                    view.findViewById<RelativeLayout>(R.id.button2).alpha = .4f


                view.findViewById<View>(R.id.button3).setOnClickListener {
                        if(!act!!.appNeedsUpdate())
                    startActivity(Intent(act, Activity_Ask_Table::class.java).putExtra(Activity_Ask_Table.PARAMETER_ACTION, MobileAction(3, Application.employee)))
                }

                if (loggedUser!!.canCloseAccount || loggedUser!!.isSupervisor)
                    view.findViewById<RelativeLayout>(R.id.button4).setOnClickListener {
                        if(!act!!.appNeedsUpdate())
                        startActivity(Intent(act, Activity_Ask_Table::class.java).putExtra(Activity_Ask_Table.PARAMETER_ACTION, MobileAction(4, Application.employee)))
                    }
                else
                    view.findViewById<RelativeLayout>(R.id.button4).alpha = .4f

                if (loggedUser!!.canTransfer || loggedUser!!.isSupervisor)
                    view.findViewById<RelativeLayout>(R.id.button5).setOnClickListener {
                        if(!act!!.appNeedsUpdate())
                        startActivity(Intent(act, Activity_Ask_Table::class.java).putExtra(Activity_Ask_Table.PARAMETER_ACTION, MobileAction(5, Application.employee)))
                    }
                else
                    view.findViewById<RelativeLayout>(R.id.button5).alpha = .4f

                if (loggedUser!!.canMakePartialPayments || loggedUser!!.isSupervisor)
                    view.findViewById<RelativeLayout>(R.id.button6).setOnClickListener {
                        if(!act!!.appNeedsUpdate())
                        startActivity(Intent(act, Activity_Ask_Table::class.java).putExtra(Activity_Ask_Table.PARAMETER_ACTION, MobileAction(6, Application.employee)))
                    }
                else
                    view.findViewById<RelativeLayout>(R.id.button6).alpha = .4f

                view.findViewById<View>(R.id.button7).setOnClickListener{
                    // Switches to the second menu page inside the host instead of starting an
                    // activity, with no update check.
                    act!!.createPage(7)
                }

                if (loggedUser!!.canMakeDiscounts|| loggedUser!!.isSupervisor){
                    view.findViewById<RelativeLayout>(R.id.button8).setOnClickListener {
                        if(!act!!.appNeedsUpdate())
                        // This button sends action 7, a number unrelated to the page 7 that
                        // button7 opens.
                        startActivity(Intent(act, Activity_Ask_Table::class.java).putExtra(Activity_Ask_Table.PARAMETER_ACTION, MobileAction(7, Application.employee)))
                    }
                }else{
                    view.findViewById<RelativeLayout>(R.id.button8).alpha = .4f
                }

                view.findViewById<View>(R.id.button9).setOnClickListener{
                    act!!.onBackPressed()
                }

                // The voice button is shown only when this preference is on, which is the default
                // when it was never set; if the layout has no button11, ?.let skips it.
                if (prefs.getBoolean("pref_key_showvoicerecognition", true)) {
                    view.findViewById<RelativeLayout>(R.id.button11)?.let{
                        view.findViewById<View>(R.id.button11).setOnClickListener{
                            if(!act!!.appNeedsUpdate())
                                startActivity(Intent(act, Dialog_Voice_Control::class.java))
                        }
                        it.visibility = View.VISIBLE
                    }
                }
            }
            7 -> {
                view.findViewById<View>(R.id.button1).setOnClickListener {
                    // Sets the employee to 0 before the broadcast so UserChanged receivers see the
                    // new value, then closes the menu activity.
                    Application.employee = 0
                    Application.Get(act!!).sendBroadcast(Intent("UserChanged"))
                    act!!.finish()
                }

                view.findViewById<View>(R.id.button2).setOnClickListener{
                    act!!.resetQueueDialog()
                }

                view.findViewById<View>(R.id.button3).setOnClickListener{
                    act!!.onBackPressed()
                }

                view.findViewById<View>(R.id.button4).also{
                    it.setOnClickListener{
                        startActivity(Intent(act, Dialog_User_Message::class.java))
                    }
                    // The listener is always attached, but the button is made visible only when
                    // the server setting equals "1"; any other or missing value leaves the
                    // layout's visibility unchanged.
                    if(dataProvider.getServerSetting("usemessagesystem") == "1")
                        it.visibility = View.VISIBLE
                }
            }
        }
    }
}
