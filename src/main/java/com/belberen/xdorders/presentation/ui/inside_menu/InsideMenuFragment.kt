/*
 * Builds one page of a two-page menu for the logged-in employee, picking the layout from a "page"
 * argument and wiring that page's buttons. onCreateView loads preferences, the host
 * InsideMenuActivity and the user from OfflineDataProvider. onViewCreated then attaches listeners,
 * but only when a user was found, so with no user every button stays inert. On the first page,
 * buttons open PickBoardActivity with a MobileAction carrying a numeric action code, and the gated
 * ones need a permission or supervisor status. The second page covers ending the session, clearing
 * the queue, going back, and optional messaging and receipt reprint.
 */
package com.belberen.xdorders.presentation.ui.inside_menu

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.presentation.ui.pick_board.PickBoardActivity
import com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintActivity
import com.belberen.xdorders.presentation.ui.voice_control.VoiceControlDialog
import com.belberen.xdorders.ui.user_message.UserMessageDialog
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable
import javax.inject.Inject
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileUser

@AndroidEntryPoint
class InsideMenuFragment : Hilt_InsideMenuFragment() {

    /**
     * Injected by Hilt before onCreateView runs; it supplies the user there and, on page 7, the
     * "usemessagesystem" server setting.
     */
    @Inject
    lateinit var dataProvider: OfflineDataProvider

    /**
     * Any value other than 0 inflates inside_menu_7, but onViewCreated wires buttons only for 0
     * and 7, so a page of 3 shows the second layout with no listeners.
     */
    private var page: Int = 0
    /**
     * Stays null when dataProvider finds no user for Application.employee, which skips all button
     * setup in onViewCreated.
     */
    private var loggedUser: MobileUser? = null
    private lateinit var prefs: SharedPreferences
    /**
     * Null when the fragment has no activity; most click handlers use act?. and then do nothing,
     * but button7 uses act!! and would throw.
     */
    private var act: InsideMenuActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Read later only by the voice recognition button to decide whether to show it.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        act = activity as InsideMenuActivity?
        loggedUser = dataProvider.getUser(Application.employee)

        // requireArguments throws if the fragment was created without an arguments bundle; a
        // bundle lacking "page" gives 0.
        page = requireArguments().getInt("page", 0)

        return if (page == 0) {
            inflater.inflate(
                R.layout.inside_menu,
                container,
                false
            )
        } else {
            inflater.inflate(
                R.layout.inside_menu_7,
                container,
                false
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loggedUser?.let {
            // The layout chosen in onCreateView must match the branch taken here, so both methods
            // rely on the same page value.
            when (page) {
                0 -> setUpFirstMenuPageButtons(view)
                7 -> setUpSecondMenuPageButtons(view)
            }
        }
    }

    private fun setUpFirstMenuPageButtons(firstMenuLayoutView: View) {
        setUpOrderMenuButton(firstMenuLayoutView)
        setUpVoidOrderMenuButton(firstMenuLayoutView)
        setUpSubtotalMenuButton(firstMenuLayoutView)
        setUpCloseAccountMenuButton(firstMenuLayoutView)
        setUpTransferItemMenuButton(firstMenuLayoutView)
        setUpPartialPayMenuButton(firstMenuLayoutView)
        setUpSecondMenuNavigationButton(firstMenuLayoutView)
        setUpTableDiscountMenuButton(firstMenuLayoutView)
        setUpBackToStartActivityButton(firstMenuLayoutView)
        setUpVoiceRecognitionMenuButton(firstMenuLayoutView)
    }

    private fun setUpOrderMenuButton(firstMenuLayoutView: View) {
        // A missing view makes this return without a listener; ordering needs no permission,
        // unlike the void, close, transfer, partial pay and discount buttons.
        val button1 = firstMenuLayoutView.findViewById<RelativeLayout>(R.id.button1) ?: return

        button1.setOnClickListener {
            startPickBoardActivity(1)
        }
    }

    private fun setUpVoidOrderMenuButton(firstMenuLayoutView: View) {
        val button2 = firstMenuLayoutView.findViewById<RelativeLayout>(R.id.button2) ?: return

        setUpMenuButtonClickActionBasedOnPermission(
            canExecuteMobileAction = loggedUser?.canVoidOrders ?: false,
            button = button2,
            onClickAction = {
                startPickBoardActivity(2)
            }
        )
    }

    private fun setUpSubtotalMenuButton(firstMenuLayoutView: View) {
        firstMenuLayoutView.findViewById<View>(R.id.button3)?.let {
            it.setOnClickListener {
                startPickBoardActivity(3)
            }
        }
    }

    private fun setUpCloseAccountMenuButton(firstMenuLayoutView: View) {
        val button4 = firstMenuLayoutView.findViewById<RelativeLayout>(R.id.button4) ?: return

        setUpMenuButtonClickActionBasedOnPermission(
            canExecuteMobileAction = loggedUser?.canCloseAccount ?: false,
            button = button4,
            onClickAction = {
                startPickBoardActivity(4)
            }
        )
    }

    private fun setUpTransferItemMenuButton(firstMenuLayoutView: View) {
        val button5 = firstMenuLayoutView.findViewById<RelativeLayout>(R.id.button5) ?: return

        setUpMenuButtonClickActionBasedOnPermission(
            canExecuteMobileAction = loggedUser?.canTransfer ?: false,
            button = button5,
            onClickAction = {
                startPickBoardActivity(
                    5
                )
            }
        )
    }

    private fun setUpPartialPayMenuButton(firstMenuLayoutView: View) {
        val button6 = firstMenuLayoutView.findViewById<RelativeLayout>(R.id.button6) ?: return

        setUpMenuButtonClickActionBasedOnPermission(
            canExecuteMobileAction = loggedUser?.canMakePartialPayments ?: false,
            button = button6,
            onClickAction = {
                startPickBoardActivity(6)
            }
        )
    }

    private fun setUpSecondMenuNavigationButton(firstMenuLayoutView: View) {
        firstMenuLayoutView.findViewById<View>(R.id.button7)?.let {
            // Asks the host activity to show page 7 of the menu.
            it.setOnClickListener { act!!.createPage(7) }
        }
    }

    private fun setUpTableDiscountMenuButton(firstMenuLayoutView: View) {
        val button8 = firstMenuLayoutView.findViewById<RelativeLayout>(R.id.button8) ?: return

        setUpMenuButtonClickActionBasedOnPermission(
            canExecuteMobileAction = loggedUser?.canMakeDiscounts ?: false,
            button = button8,
            onClickAction = {
                startPickBoardActivity(
                    7
                )
            }
        )
    }

    private fun setUpBackToStartActivityButton(firstMenuLayoutView: View) {
        // Unlike the other lookups, this one has no null return, so the first-page layout must
        // contain button9 or setup throws.
        val button9 = firstMenuLayoutView.findViewById<View>(R.id.button9)

        button9!!.setOnClickListener {
            act?.onBackPressed()
        }
    }

    // voice recognition
    private fun setUpVoiceRecognitionMenuButton(firstMenuLayoutView: View) {
        val button11 = firstMenuLayoutView.findViewById<RelativeLayout>(R.id.button11)

        // When the preference is off or the view is absent, button11 keeps its layout-defined
        // visibility and gets no listener.
        if (prefs.getBoolean("pref_key_showvoicerecognition", false) && button11 != null) {
            button11.visibility = View.VISIBLE
            button11.setOnClickListener {
                startActivity(Intent(act as Context, VoiceControlDialog::class.java))
            }
        }
    }

    /**
     * Gives a permission-gated button either a click action or a dimmed look, with no listener, at
     * 40% opacity. Supervisor status overrides the specific flag. For example, canTransfer false
     * with isSupervisor true still wires button5, while both false leaves it faded and
     * unclickable.
     */
    private fun setUpMenuButtonClickActionBasedOnPermission(
        canExecuteMobileAction: Boolean,
        button: View,
        onClickAction: () -> Unit
    ) {
        // A null loggedUser cannot reach here in practice, because onViewCreated already requires
        // one, but the null-safe check would treat it as no supervisor.
        if (canExecuteMobileAction || loggedUser?.isSupervisor == true) {
            button.setOnClickListener {
                onClickAction()
            }
        } else {
            button.alpha = 0.4f
        }
    }

    private fun startPickBoardActivity(mobileActionType: Int) {
        // Returns silently when the host reports that an update is needed, so no board picker
        // opens for any action.
        if (act?.appNeedsUpdate() == true) {
            return
        }

        // Pairs the current employee id with the action code. PickBoardActivity receives it as a
        // Serializable extra under the key "ACTION".
        val mobileAction = MobileAction(
            mobileUserId = Application.employee,
            action = mobileActionType
        )

        startActivity(Intent(act as Context, PickBoardActivity::class.java)
            .putExtra("ACTION", mobileAction as Serializable))
    }

    private fun setUpSecondMenuPageButtons(secondMenuLayoutView: View) {
        setUpEndSessionMenuButton(secondMenuLayoutView)
        setUpClearQueueMenuButton(secondMenuLayoutView)
        setUpBackToFirstMenuButton(secondMenuLayoutView)

        // Only the exact string "1" enables messaging; any other value, or none, leaves button4 as
        // the layout defines it.
        if (dataProvider.getServerSetting("usemessagesystem") == "1") {
            setUpSendMessageMenuButton(secondMenuLayoutView)
        }

        // Receipt reprint is offered only in the Stone or PagBank build variants.
        if (Utils.isStoneVariant() || Utils.isPagBankVariant()) {
            setUpReceiptReprintMenuButton(secondMenuLayoutView)
        }
    }

    private fun setUpEndSessionMenuButton(secondMenuLayoutView: View) {
        secondMenuLayoutView.findViewById<View>(R.id.button1)?.let {
            it.setOnClickListener {
                act?.let {
                    // The employee id is cleared before the "UserChanged" broadcast goes out, so
                    // receivers already see no logged user. The host activity is then finished.
                    Application.employee = 0
                    Application.get(it).sendBroadcast(Intent("UserChanged"))
                    it.finish()
                }
            }
        }
    }

    // clear queue
    private fun setUpClearQueueMenuButton(secondMenuLayoutView: View) =
        secondMenuLayoutView.findViewById<View>(R.id.button2)?.let {
            it.setOnClickListener {
                // Clearing the queue, including any confirmation, is left entirely to the host
                // activity's resetQueueDialog.
                act?.resetQueueDialog()
            }
        }

    private fun setUpBackToFirstMenuButton(secondMenuLayoutView: View) =
        secondMenuLayoutView.findViewById<View>(R.id.button3)?.let {
            it.setOnClickListener {
                // Uses the same host back handling as button9 on the first page.
                act?.onBackPressed()
            }
        }

    private fun setUpSendMessageMenuButton(secondMenuLayoutView: View) {
        val button4 = secondMenuLayoutView.findViewById<View>(R.id.button4) ?: return

        // Made visible only when the messaging server setting is enabled; a layout without button4
        // skips this silently.
        button4.visibility = View.VISIBLE
        button4.setOnClickListener {
            startActivity(Intent(act as Context, UserMessageDialog::class.java))
        }
    }

    private fun setUpReceiptReprintMenuButton(secondMenuLayoutView: View) {
        val reprintMenuRoundedButton = secondMenuLayoutView
            .findViewById<View>(R.id.reprint_menu_rounded_button) ?: return

        // Visibility and the listener are set together, so the reprint button is shown only when
        // it can open ReceiptReprintActivity.
        reprintMenuRoundedButton.visibility = View.VISIBLE
        reprintMenuRoundedButton.setOnClickListener {
            startActivity(Intent(act as Context, ReceiptReprintActivity::class.java))
        }
    }
}
