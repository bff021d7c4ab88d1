/*
 * Drives whole screens of the app against a PosServer, each test starting from
 * RemainingJobs.ready, which starts and pairs the server, loads the data lists and logs a waiter
 * in. Tests usually place an order with StandIn.order, build activities with Robolectric, follow
 * started intents from one screen to the next, use StandIn.await until the app and server agree,
 * then check the server's documents or board contents. State shared across tests lives in
 * Application.employee, preferences and InsideMenuActivity.timeBetweenEveryPing; tests that lower
 * the ping interval set it back to 15000. The last test checks the identity-number validators
 * alone, without a server.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.preference.PreferenceManager
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.entities.deliverActionRequestToServer
import com.belberen.xdorders.domain.use_cases.identity.CpfCnpjValidator
import com.belberen.xdorders.domain.use_cases.identity.NifValidator
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.action_logs.ActionActivity
import com.belberen.xdorders.presentation.ui.contact_us.ContactUsActivity
import com.belberen.xdorders.presentation.ui.customer_subtotal.CustomerSubTotalActivityFragmentToActivity
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuActivity
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import com.belberen.xdorders.presentation.ui.partial_pay.PartialPayActivity
import com.belberen.xdorders.presentation.ui.payment_types.PaymentTypesActivity
import com.belberen.xdorders.presentation.ui.payment_types.TipChangeDialog
import com.belberen.xdorders.presentation.ui.pick_board.PickBoardActivity
import com.belberen.xdorders.presentation.ui.settings.SettingsActivity
import com.belberen.xdorders.presentation.ui.subtotal.SubtotalActivity
import com.belberen.xdorders.presentation.ui.voice_control.VoiceControlDialog
import com.belberen.xdorders.ui.board_info.BoardInfoActivity
import com.belberen.xdorders.ui.list_actions.ListActionsActivity
import com.belberen.xdorders.ui.list_messages.ListMessagesActivity
import com.belberen.xdorders.ui.online_order_confirmations.OnlineOrderConfirmationActivity
import com.belberen.xdorders.ui.online_order_confirmations.OnlineOrderConfirmationsListActivity
import com.belberen.xdorders.ui.payment_types.CustomerDataDialog
import com.belberen.xdorders.ui.phone_input.PhoneInputDialog
import com.belberen.xdorders.ui.user_message.UserMessageDialog
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.entities_editors.ItemEditorActivity
import stubs.posserver.PosServer

/** Setup shared by the tests below: paired stand-in, data lists loaded through the app, a waiter logged in. */
object RemainingJobs {
    /**
     * Read on each access, since Robolectric builds a fresh application per test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication() as Application

    /** Port 8978 is fixed (pairing broadcasts there); other test runs on this machine may hold it for a while. */
    private fun start(seed: JsonObject?): PosServer {
        // Retries for up to five minutes (300000 ms), so a port still held by another run does not
        // fail the test at once.
        val deadline = System.currentTimeMillis() + 300_000
        // Only BindException is retried; any other failure from StandIn.start propagates
        // immediately.
        while (true) try {
            return StandIn.start(seed)
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > deadline) throw e
            // Waits half a second between attempts; past the deadline the last BindException is
            // rethrown.
            Thread.sleep(500)
        }
    }

    /** Starts and pairs the stand-in (from the given changed seed, if any), loads the data lists as Settings "load data" does, logs in a waiter. */
    fun ready(waiter: Int = 1, seed: JsonObject? = null): PosServer {
        // Order matters: the server must be up before pairing, and paired before data can be
        // loaded for the waiter.
        val pos = start(seed)
        StandIn.pair()
        StandIn.loadData(waiter)
        return pos
    }

    /** Picks the table on PickBoardActivity for a menu action of this type and opens the screen it leads to. */
    fun <T : Activity> pick(type: Int, table: Long, screen: Class<T>): ActivityController<T> {
        // The MobileAction carries the current Application.employee and the menu action type;
        // PickBoardActivity reads it from PARAMETER_ACTION.
        val pick = Robolectric.buildActivity(PickBoardActivity::class.java, Intent(app, PickBoardActivity::class.java)
            .putExtra(PickBoardActivity.PARAMETER_ACTION, MobileAction(Application.employee, type))).setup().get()
        pick.findViewById<EditText>(R.id.tableInsert).setText(table.toString())
        pick.findViewById<View>(R.id.button1).performClick()
        val next = shadowOf(pick).nextStartedActivity
        // Fails here if the table pick leads to a different screen than the caller expects.
        assertEquals(screen.name, next.component!!.className)
        // The next screen is built from the started intent itself, so the extras PickBoardActivity
        // added reach it.
        return Robolectric.buildActivity(screen, next).setup()
    }

    /** The POS sends the waiter one message; the menu, polling fast, counts it and opens the inbox. */
    fun openInbox(pos: PosServer, text: String): Pair<ActivityController<InsideMenuActivity>, ListMessagesActivity> {
        pos.addMessage(2, 1, 3, 3, text)
        // Lowered so the menu polls quickly; callers must restore 15000 because the field is
        // static.
        InsideMenuActivity.timeBetweenEveryPing = 100
        val menu = Robolectric.buildActivity(InsideMenuActivity::class.java).setup()
        // Waits until the unread counter shows the single message just added.
        StandIn.await("the app and the server") { menu.get().findViewById<TextView>(R.id.countMessages).text == "1" }
        menu.get().findViewById<View>(R.id.button12).performClick()
        // The menu controller is returned so the caller can destroy it and stop its polling.
        return menu to Robolectric.buildActivity(ListMessagesActivity::class.java, shadowOf(menu.get()).nextStartedActivity).setup().get()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemainingJobsTest {

    @Test
    fun tableInfoShowsTheBillFromTheServer() {
        RemainingJobs.ready().use { pos ->
            StandIn.order(pos, 2, "103" to 2.0, "301" to 1.0)
            val intent = Intent(RemainingJobs.app, BoardInfoActivity::class.java).putExtra(BoardInfoActivity.BOARD_ID, 2L)
            val activity = Robolectric.buildActivity(BoardInfoActivity::class.java, intent).setup().get()
            val list = activity.findViewById<ListView>(R.id.listView)
            StandIn.await("the app and the server") { list.childCount == 2 }
            // The row name combines the item id in brackets with its name.
            assertEquals("(103) Refrigerante", list.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        }
    }

    @Test
    fun closeAccountPaysByMbWayWithCustomerDataAndIssuesTheInvoice() {
        RemainingJobs.ready().use { pos ->
            StandIn.order(pos, 3, "103" to 2.0, "301" to 1.0)
            // MB WAY (the fourth type) and close: the app asks for the phone number
            fun closeByMbWay(pay: Activity) {
                // Group index 3 is the MB WAY type; button3 closes the account, which opens the
                // phone dialog.
                pay.findViewById<ExpandableListView>(R.id.payment_types_expandable_list_view).getChildAt(3).performClick()
                pay.findViewById<View>(R.id.button3).performClick()
            }
            val screen = RemainingJobs.pick(4, 3, PaymentTypesActivity::class.java)
            StandIn.await("the app and the server") { screen.get().findViewById<TextView>(R.id.total_value).text.toString() == "6.00" }
            closeByMbWay(screen.get())
            // Left in the background with the phone dialog open, the screen is rebuilt from the
            // state the system keeps in a parcel; the dialog comes back and is cancelled.
            val state = Bundle().also { screen.pause().saveInstanceState(it).stop().destroy() }
            // Writing the Bundle into a Parcel and rewinding to position 0 forces real
            // marshalling, as a restored process would see.
            val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
            val pay = Robolectric.buildActivity(PaymentTypesActivity::class.java, screen.intent).setup(parcel.readBundle(javaClass.classLoader)).get()
            // PhoneInputDialog is recreated through its no-argument constructor and reads its
            // MobileAction back from the arguments.
            val restored = pay.supportFragmentManager.findFragmentByTag("MyTag") as PhoneInputDialog
            // Cancel only dismisses; the total must still read 6.00 afterwards.
            restored.requireView().findViewById<View>(R.id.cancelPhoneButton).performClick()
            StandIn.await("the app and the server") { pay.findViewById<TextView>(R.id.total_value).text.toString() == "6.00" }

            // customer data through CustomerDataDialog
            pay.findViewById<View>(R.id.button2).performClick()
            val dialogIntent = shadowOf(pay).nextStartedActivity
            val dialog = Robolectric.buildActivity(CustomerDataDialog::class.java, dialogIntent).setup().get()
            dialog.findViewById<EditText>(R.id.nameEditText).setText("Maria Santos")
            dialog.findViewById<View>(R.id.button2).performClick()
            // Delivers the dialog's result to the payment screen as onActivityResult would,
            // carrying the customer name.
            shadowOf(pay).receiveResult(dialogIntent, Activity.RESULT_OK, shadowOf(dialog).resultIntent)

            closeByMbWay(pay)
            val phone = pay.supportFragmentManager.findFragmentByTag("MyTag") as PhoneInputDialog
            // The number must match Patterns.PHONE; otherwise confirm shows an error and nothing
            // is sent.
            phone.requireView().findViewById<EditText>(R.id.phoneInputEditText_MW).setText("912345678")
            // confirm puts the number on the MW payment details, or on the customer data when none
            // exists, then tells the activity through PhoneDialogListener.
            phone.requireView().findViewById<View>(R.id.confirmPhoneButton).performClick()

            StandIn.await("the app and the server") { pos.documents().isNotEmpty() }
            val invoice = pos.documents()[0]
            assertEquals(6.0, invoice.get("total").asDouble, 0.001)
            assertEquals("MB WAY", invoice.getAsJsonArray("payments")[0].asJsonObject.get("name").asString)
            assertEquals("Maria Santos", invoice.getAsJsonObject("customerData").get("name").asString)
            // Closing clears the table, so board 3 has no content left.
            assertEquals(0, pos.boardInfo(3).getAsJsonArray("content").size())
        }
    }

    @Test
    fun partialPaymentPaysTheChosenLinesLessTheTableDiscount() {
        RemainingJobs.ready().use { pos ->
            StandIn.order(pos, 5, "103" to 2.0, "301" to 1.0)
            // Action type 7 with additionalInfo "10" sets the table's header discount ratio to 10.
            MobileAction.deliverActionRequestToServer(MobileAction(Application.employee, 7).apply { table = 5; additionalInfo = "10" })
            StandIn.await("the app and the server") { pos.boardInfo(5).get("headerDiscountRatio").asDouble == 10.0 }
            val partial = RemainingJobs.pick(6, 5, PartialPayActivity::class.java).get()
            val lines = partial.findViewById<ListView>(R.id.listView)
            StandIn.await("the app and the server") { lines.childCount == 2 }
            lines.getChildAt(0).findViewById<View>(R.id.decreaseQtt).performClick()
            // With the 10 ratio, 1.35 is what remains of 1.50 after the discount (1.50 × 0.9).
            assertTrue(partial.findViewById<TextView>(R.id.txt2).text.contains("1.35"))
            partial.findViewById<View>(R.id.button2).performClick()

            val pay = Robolectric.buildActivity(PaymentTypesActivity::class.java, shadowOf(partial).nextStartedActivity).setup().get()
            val types = pay.findViewById<ExpandableListView>(R.id.payment_types_expandable_list_view)
            // Clicks group 0 at position 0 with id 1, choosing the cash type as the single
            // payment.
            types.performItemClick(types.getChildAt(0), 0, 1)
            pay.findViewById<View>(R.id.button3).performClick()

            StandIn.await("the app and the server") { pos.documents().isNotEmpty() }
            val payment = pos.documents()[0].getAsJsonArray("payments")[0].asJsonObject
            assertEquals("Numerário", payment.get("name").asString)
            assertEquals(1.35, payment.get("amount").asDouble, 0.001)
            // The first line had quantity 2 and one unit was paid, so 1 remains on the table.
            assertEquals(1.0, pos.boardInfo(5).getAsJsonArray("content")[0].asJsonObject.get("quantity").asDouble, 0.001)
        }
    }

    @Test
    fun splitBillCustomerViewAsksForTheBillWithATip() {
        // the customer sees the tip buttons
        RemainingJobs.ready(seed = StandIn.seedWith("canusesuggestedtip", "1")).use { pos ->
            StandIn.order(pos, 6, "103" to 2.0, "301" to 1.0)
            // A PIN and "allow customer to proceed" let the customer view move on by itself.
            PreferenceManager.getDefaultSharedPreferences(RemainingJobs.app).edit()
                .putString("pref_key_pin", "1234").putBoolean("pref_key_allowcustomertoproceed", true).commit()
            val subtotal = RemainingJobs.pick(3, 6, SubtotalActivity::class.java).get()
            subtotal.findViewById<View>(R.id.button2).performClick()
            val customer = Robolectric.buildActivity(CustomerSubTotalActivityFragmentToActivity::class.java,
                shadowOf(subtotal).nextStartedActivity).setup().get()
            StandIn.await("the app and the server") { customer.findViewById<TextView>(R.id.price3).text.contains("6.00") }

            customer.findViewById<View>(R.id.button2).performClick()
            // A 10 percent tip on 6.00 gives tip 0.60 and a payment of 6.60, as asserted below.
            customer.findViewById<View>(R.id.tip_button_10).performClick()
            customer.findViewById<EditText>(R.id.nameValue).setText("Rui Costa")
            // The same CPF passes the check-digit test in
            // identityNumbersAreCheckedByTheirCheckDigits.
            customer.findViewById<EditText>(R.id.vatValue).setText("52998224725") // an 11-digit CPF
            customer.findViewById<View>(R.id.button2).performClick()

            StandIn.await("the app and the server") { pos.documents().isNotEmpty() }
            val payment = pos.documents()[0].getAsJsonArray("payments")[0].asJsonObject
            assertEquals(6.6, payment.get("amount").asDouble, 0.001)
            assertEquals(0.6, payment.get("tip").asDouble, 0.001)
            val customerData = pos.documents()[0].getAsJsonObject("customerData")
            assertEquals("Rui Costa" to "52998224725", customerData.get("name").asString to customerData.get("vatNumber").asString)
        }
    }

    @Test
    fun actionLogShowsARefusedOrderAndResendsIt() {
        RemainingJobs.ready(waiter = 3).use { pos ->
            // Maria may not serve the Esplanada: the stand-in refuses his order
            val action = MobileAction(3, 1).apply { table = 7; orders.add(MobileOrder(itemId = "111", quantity = 1.0)) }
            MobileAction.deliverActionRequestToServer(action)
            val queue = OfflineDataProvider(RemainingJobs.app)
            // single() also checks that exactly one action is queued; the wait ends once the
            // server's refusal is stored on it.
            StandIn.await("the app and the server") { queue.getActions(false, 0, 0, 1).single().error != null }

            Application.employee = 1
            val menu = Robolectric.buildActivity(InsideMenuActivity::class.java).setup()
            menu.get().findViewById<View>(R.id.button10).performClick()
            val log = Robolectric.buildActivity(ListActionsActivity::class.java, shadowOf(menu.get()).nextStartedActivity).setup().get()
            menu.destroy()
            val list = log.findViewById<ExpandableListView>(R.id.listView)
            // Expanded, the group shows its header at index 0 and the refused action at index 1,
            // hence two children.
            list.expandGroup(0)
            StandIn.await("the app and the server") { list.childCount == 2 }
            val child = list.getChildAt(1)
            assertTrue(child.findViewById<TextView>(R.id.errordesc).text.contains("may not serve Esplanada"))

            child.findViewById<View>(R.id.button2).performClick()
            val details = Robolectric.buildActivity(ActionActivity::class.java, shadowOf(log).nextStartedActivity).setup().get()
            // The details screen lists two rows for this action.
            assertEquals(2, details.findViewById<ListView>(R.id.listView).adapter.count)

            // button1 resends; the table then holds the one order line and the queued action
            // reaches status 4.
            child.findViewById<View>(R.id.button1).performClick()
            StandIn.await("the app and the server") { pos.boardInfo(7).getAsJsonArray("content").size() == 1 }
            StandIn.await("the app and the server") { queue.getActions(false, 0, 0, 1).single().status == 4 }
        }
    }

    @Test
    fun messagesAreReadFromTheInboxAndSentToAnotherWaiter() {
        RemainingJobs.ready().use { pos ->
            val (menu, inbox) = RemainingJobs.openInbox(pos, "Please bring the bill (Table:5;Title:Bill)")
            val message = inbox.findViewById<ExpandableListView>(R.id.listView).getChildAt(1)
            // The "(Table:5;Title:Bill)" suffix is parsed off the text, leaving the trailing space
            // before it.
            assertEquals("Please bring the bill ", message.findViewById<TextView>(R.id.errordesc).text.toString())
            message.findViewById<View>(R.id.button2).performClick()
            // The parsed table number opens the board info screen for table 5.
            assertEquals(5L, shadowOf(inbox).nextStartedActivity.getLongExtra(BoardInfoActivity.BOARD_ID, 0))

            menu.get().findViewById<View>(R.id.button7).performClick()
            menu.get().findViewById<View>(R.id.button4).performClick()
            val dialog = Robolectric.buildActivity(UserMessageDialog::class.java, shadowOf(menu.get()).nextStartedActivity).setup().get()
            val users = dialog.findViewById<ListView>(R.id.listView)
            // Finds the list position of the user with id 2 through the adapter, not by a fixed
            // index.
            val joao = (0 until users.count).first { (users.adapter.getItem(it) as MobileUser).id == 2 }
            users.performItemClick(users.getChildAt(joao), joao, 2)
            dialog.findViewById<EditText>(R.id.inputText).setText("Table 5 is waiting")
            dialog.findViewById<View>(R.id.button2).performClick()

            // João's handheld polls the inbox and gets it
            StandIn.await("the app and the server") { dialog.isFinishing }
            // Switching employee makes the polling fetch messages for user 2.
            Application.employee = 2
            StandIn.await("the app and the server") { OfflineDataProvider(RemainingJobs.app).getMessages(2, 0, 1).any { it.message == "Table 5 is waiting" } }
            menu.destroy()
            InsideMenuActivity.timeBetweenEveryPing = 15000
        }
    }

    @Test
    fun aMessageWhoseLastParenthesisOpensIsShownAsWritten() {
        RemainingJobs.ready().use { pos ->
            val (menu, inbox) = RemainingJobs.openInbox(pos, "Ok :) back in (5 min")
            val message = inbox.findViewById<ExpandableListView>(R.id.listView).getChildAt(1)
            assertEquals("Ok :) back in (5 min", message.findViewById<TextView>(R.id.errordesc).text.toString())
            menu.destroy()
            InsideMenuActivity.timeBetweenEveryPing = 15000
        }
    }

    @Test
    fun onlineOrderIsConfirmedOntoItsTable() {
        RemainingJobs.ready().use { pos ->
            val menu = Robolectric.buildActivity(InsideMenuActivity::class.java).setup()
            menu.get().findViewById<View>(R.id.button13).performClick()
            val list = Robolectric.buildActivity(OnlineOrderConfirmationsListActivity::class.java, shadowOf(menu.get()).nextStartedActivity).setup().get()
            menu.destroy()
            val orders = list.findViewById<ExpandableListView>(R.id.listView)
            // One pending online order must arrive before its group is expanded.
            StandIn.await("the app and the server") { orders.expandableListAdapter.groupCount == 1 }
            orders.expandGroup(0)
            StandIn.await("the app and the server") { orders.childCount == 2 }
            orders.getChildAt(1).findViewById<View>(R.id.button2).performClick()

            val order = Robolectric.buildActivity(OnlineOrderConfirmationActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
            assertEquals(2, order.findViewById<ListView>(R.id.listView).adapter.count)
            order.findViewById<View>(R.id.button3).performClick()
            // Confirming puts both lines of the online order onto table 4.
            StandIn.await("the app and the server") { pos.boardInfo(4).getAsJsonArray("content").size() == 2 }
        }
    }

    @Test
    fun voiceOrderOpensTheOrderScreenWithTheParsedAction() {
        RemainingJobs.ready().use {
            // The voice button only works with voice recognition turned on in preferences.
            PreferenceManager.getDefaultSharedPreferences(RemainingJobs.app).edit().putBoolean("pref_key_showvoicerecognition", true).commit()
            val menu = Robolectric.buildActivity(InsideMenuActivity::class.java).setup()
            menu.get().findViewById<View>(R.id.button11).performClick()
            val voice = Robolectric.buildActivity(VoiceControlDialog::class.java, shadowOf(menu.get()).nextStartedActivity).setup().get()
            menu.destroy()

            // Results are passed straight to onResults, bypassing the speech recognizer.
            voice.onResults(Bundle().apply {
                putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("mesa 5 dois refrigerantes e um café duplo"))
            })
            val order = shadowOf(voice).nextStartedActivity
            assertEquals(OrderActivity::class.java.name, order.component!!.className)
            val action = order.getSerializableExtra("ACTION") as MobileAction
            assertEquals(5L, action.table)
            // a plural is searched in the singular; words after a known item become its note
            assertEquals(listOf(Triple("103", 2.0, null), Triple("111", 1.0, null), Triple(null, 1.0, "Duplo")),
                action.orders.map { Triple(it.itemId, it.quantity, it.additionalInfo) })
            // parentPosition 1 ties the note to the café line at index 1.
            assertEquals(1, action.orders[2].parentPosition)
        }
    }

    @Test
    fun settingsPagesAndContactUsOpen() {
        RemainingJobs.ready().use {
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            val general = settings.fragmentManager.findFragmentById(R.id.container) as SettingsActivity.GeneralSettings
            // Runs a preference's click listener and opens the SettingsActivity it starts.
            fun open(key: String): Activity {
                val preference = general.findPreference(key)
                preference.onPreferenceClickListener.onPreferenceClick(preference)
                return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
            }
            assertTrue(open("interface").fragmentManager.findFragmentById(R.id.container) is SettingsActivity.InterfaceSettings)
            assertTrue(open("application").fragmentManager.findFragmentById(R.id.container) is SettingsActivity.DeviceSettings)

            val contactIntent = general.findPreference("contactUsTargetingPreference").let {
                it.onPreferenceClickListener.onPreferenceClick(it)
                shadowOf(settings).nextStartedActivity
            }
            val contact = Robolectric.buildActivity(ContactUsActivity::class.java, contactIntent).setup().get()
            assertEquals("info@vendor.example", contact.findViewById<TextView>(R.id.contactEmailContent).text.toString())
        }
    }

    @Test
    fun paymentRecordsRefuseOverpayingByCardAndTurnCashOverpaymentIntoChangeAndTip() {
        RemainingJobs.ready().use { pos ->
            StandIn.order(pos, 2, "103" to 2.0, "301" to 1.0)
            val pay = Robolectric.buildActivity(PaymentTypesActivity::class.java, Intent(RemainingJobs.app, PaymentTypesActivity::class.java)
                .putExtra(PaymentTypesActivity.PARAMETER_ACTION, MobileAction(Application.employee, 4).apply { table = 2 })).setup().get()
            fun text(id: Int) = pay.findViewById<TextView>(id).text.toString()
            StandIn.await("the app and the server") { text(R.id.total_value) == "6.00" }
            val types = pay.findViewById<ExpandableListView>(R.id.payment_types_expandable_list_view)
            // Expands the group, types the amount, presses Enter and idles the main looper so the
            // entry is handled.
            fun enter(group: Int, value: String) {
                types.getChildAt(group).performClick()
                val field = types.getChildAt(group).findViewById<EditText>(R.id.payment_value_edit_text)
                field.setText(value)
                field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                shadowOf(Looper.getMainLooper()).idle()
            }

            // A debit card of 9 against 6.00 would need change, so a dialog refuses it and the
            // delivered block stays hidden.
            enter(1, "9")  // debit card gives no change
            assertEquals(pay.getString(pt.xd.xdmapi.R.string.payment_method_does_not_allow_exchange),
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.messageBody).text.toString())
            assertEquals(View.GONE, pay.findViewById<View>(R.id.delivered_layout).visibility)

            // Cash of 10 against 6.00 gives delivered 10.00 and change 4.00.
            enter(0, "10")  // cash
            assertEquals("10.00", text(R.id.delivered_value))
            assertEquals("4.00", text(R.id.exchange_value))

            pay.findViewById<View>(R.id.tip_button).performClick()
            val tipIntent = shadowOf(pay).nextStartedActivity
            val tip = Robolectric.buildActivity(TipChangeDialog::class.java, tipIntent).setup().get()
            tip.findViewById<EditText>(R.id.tip_edit_text).setText("1.00")
            tip.findViewById<View>(R.id.button2).performClick()
            shadowOf(pay).receiveResult(tipIntent, Activity.RESULT_OK, shadowOf(tip).resultIntent)
            // A 1.00 tip comes out of the change: 10 − 6 − 1 = 3.00.
            assertEquals("3.00", text(R.id.exchange_value))

            pay.findViewById<View>(R.id.button3).performClick()
            StandIn.await("the app and the server") { pos.documents().isNotEmpty() }
            val payments = pos.documents()[0].getAsJsonArray("payments").map { it.asJsonObject }
            // The first record is the cash paid (10, tip 1), the second the change given back.
            assertEquals(listOf(false, true), payments.map { it.get("isChange").asBoolean })
            assertEquals(10.0, payments[0].get("amount").asDouble, 0.001)
            assertEquals(1.0, payments[0].get("tip").asDouble, 0.001)
        }
    }

    @Test
    fun itemEditorSavesARenamedItem() {
        RemainingJobs.ready().use {
            val order = Robolectric.buildActivity(OrderActivity::class.java, Intent(RemainingJobs.app, OrderActivity::class.java)
                .putExtra(OrderActivity.PARAMETER_ACTION, MobileAction(Application.employee, 1).apply { table = 1 })).setup().get()
            StandIn.tap(order, long = true) { (it as MobileItem).id == "202" }
            ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.editButton).performClick()
            val editor = Robolectric.buildActivity(ItemEditorActivity::class.java, shadowOf(order).nextStartedActivity).setup().get()
            editor.findViewById<EditText>(pt.xd.xdmapi.R.id.nameValue).setText("Bacalhau à Gomes de Sá")
            editor.findViewById<View>(pt.xd.xdmapi.R.id.button1).performClick()
            StandIn.await("the app and the server") { ShadowToast.getTextOfLatestToast() == editor.getString(pt.xd.xdmapi.R.string.updatedsuccesfully) }
            // Reloading the data lists shows the new name was saved on the server, not only on the
            // device.
            StandIn.loadData()
            assertEquals("Bacalhau à Gomes de Sá", OfflineDataProvider(RemainingJobs.app).getItem("202")!!.name)
        }
    }

    @Test
    fun identityNumbersAreCheckedByTheirCheckDigits() {
        val nif = NifValidator()
        // Valid NIFs pass; a wrong check digit, eight digits or a letter fail.
        assertTrue(nif.isValid("123456789") && nif.isValid("500000000"))
        assertFalse(nif.isValid("123456780") || nif.isValid("12345678") || nif.isValid("12345678A"))
        val brazil = CpfCnpjValidator()
        assertTrue(brazil.isValid("529.982.247-25") && brazil.isValid("11.222.333/0001-81"))
        // CPF and CNPJ pass with correct check digits; a wrong final digit or a CPF of all equal
        // digits fails.
        assertFalse(brazil.isValid("529.982.247-26") || brazil.isValid("11.222.333/0001-82") || brazil.isValid("111.111.111-11"))
        // one digit too many after a valid number
        assertFalse(brazil.isValid("529.982.247-259") || brazil.isValid("11.222.333/0001-819"))
    }
}
