package com.belberen.xdorders

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.entities.deliverActionRequestToServer
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.board_transfer.BoardTransferActivity
import com.belberen.xdorders.presentation.ui.discount.DiscountActivity
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuActivity
import com.belberen.xdorders.presentation.ui.list_orders.ListOrdersActivity
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import com.belberen.xdorders.presentation.ui.pick_board.PickBoardActivity
import com.belberen.xdorders.presentation.ui.subtotal.SubtotalActivity
import com.belberen.xdorders.presentation.ui.void_orders.VoidOrdersActivity
import com.belberen.xdorders.ui.action_logs.ActionDialogActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import pt.xd.xdmapi.entities.BarcodeMaskBE
import pt.xd.xdmapi.entities.ExternalPaymentDetail
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileItem
import stubs.posserver.PosServer

/** The table jobs of the main menu, from its button to what reaches the stand-in POS server. */
@RunWith(RobolectricTestRunner::class)
class TableJobsTest {
    /**
     * Set in setUp for each test and closed in tearDown, so the port is free for the next test.
     */
    private lateinit var pos: PosServer

    @Before
    fun setUp() {
        // The order matters: the server must be up before pairing, and pairing must come before
        // loading data.
        pos = StandIn.start()
        StandIn.pair()
        // Logs in the seed's first supervisor, the employee the jobs below act for.
        StandIn.loadData()
    }

    @After
    fun tearDown() = pos.close()

    /**
     * A getter, so each access returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Gives the server's lines for a table as JSON objects, in the server's content order.
     */
    private fun lines(table: Long) = pos.boardInfo(table).getAsJsonArray("content").map { it.asJsonObject }

    /**
     * The started intent must carry the MobileAction under ACTION; the !! fails the test when
     * nothing was started.
     */
    private fun tableOf(intent: Intent?) = (intent!!.getSerializableExtra("ACTION") as MobileAction).table

    /**
     * Checks that the intent targets the expected screen before building it, so a wrong next
     * screen fails on its class name rather than on a later cast. A null intent fails on the !!.
     */
    private fun <T : Activity> open(intent: Intent?, type: Class<T>): T {
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Pops the next started intent, so each intent can be read only once; the result is null when
     * nothing was started.
     */
    private fun next(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /** Taps a page-0 menu button; returns the intent it starts. */
    private fun menu(button: Int): Intent? {
        val menu = Robolectric.buildActivity(InsideMenuActivity::class.java).setup()
        menu.get().findViewById<View>(button).performClick()
        // setup() already ran the menu's onResume before the tap; the menu is torn down so each
        // job starts from a new one.
        return next(menu.get()).also { menu.pause().stop().destroy() }
    }

    /** On the table picker, types the table (and persons) and confirms; returns the next screen's intent. */
    private fun pick(intent: Intent?, table: Int): Intent? {
        val pick = open(intent, PickBoardActivity::class.java)
        pick.findViewById<EditText>(R.id.tableInsert).setText("$table")
        // Persons is always 2, which a free table requires before the picker moves on.
        pick.findViewById<EditText>(R.id.personsNumberInsert).setText("2")
        pick.findViewById<View>(R.id.button1).performClick()
        // Null when the picker refused the table.
        return next(pick)
    }

    /** Back on the menu, the app sends its queue (InsideMenuActivity.onResume), as after every job. */
    private fun deliver() = Robolectric.buildActivity(InsideMenuActivity::class.java).setup().pause().stop().destroy()

    @Test
    fun newOrderWithAComplementReachesTheTable() {
        // Free table 1 is chosen by tapping its tile rather than typing its number, so the persons
        // count is entered first.
        val pick = open(menu(R.id.button1), PickBoardActivity::class.java)
        pick.findViewById<EditText>(R.id.personsNumberInsert).setText("2")
        StandIn.tap(pick) { (it as MobileBoard).id == 1 }
        val order = open(next(pick), OrderActivity::class.java)
        // A plain tap adds item 101; a long press on 201 opens its complement dialog instead.
        StandIn.tap(order) { (it as MobileItem).id == "101" }
        StandIn.tap(order, long = true) { (it as MobileItem).id == "201" }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Idling lets the dialog's list lay out before its first row is read.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<ListView>(R.id.listView).getChildAt(0).findViewById<CheckBox>(R.id.checkBox).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // button1 leads to the order list, and its button3 confirms; the action stays queued until
        // deliver() runs.
        order.findViewById<View>(R.id.button1).performClick()
        open(next(order), ListOrdersActivity::class.java).findViewById<View>(R.id.button3).performClick()
        deliver()
        StandIn.await("the app and the server") { lines(1).isNotEmpty() }
        // The lines keep the order they were sent in. parentPosition 1 points at index 1, which is
        // 201, so the positions count from 0.
        assertEquals(listOf("101", "201", "602"), lines(1).map { it["itemId"].asString })
        assertEquals(1, lines(1)[2]["parentPosition"].asInt)
        assertEquals(12.0, pos.boardInfo(1)["total"].asDouble, 0.001) // 1.00 + 9.50 + the fries 1.50
    }

    @Test
    fun voidCancelsALineWithAReason() {
        // Two lines are ordered through the app first so the void screen has something to list.
        StandIn.order(pos, 3, "102" to 1.0, "302" to 1.0)
        val void = open(pick(menu(R.id.button2), 3), VoidOrdersActivity::class.java)
        val list = void.findViewById<ListView>(R.id.listView)
        // The list fills from the server in the background, so the wait is on its adapter count.
        StandIn.await("the app and the server") { list.adapter.count == 2 }
        // Lays out the list's rows so getChildAt returns views.
        shadowOf(list).populateItems()
        // Delete on the first row, 102, opens the reason picker.
        list.getChildAt(0).findViewById<View>(R.id.delete).performClick()
        val reasons = ShadowAlertDialog.getLatestAlertDialog()
        // Picks the reason at index 1, which is compared with the settings' list below.
        shadowOf(reasons.findViewById<ListView>(R.id.item_selection_dialog_list_view)).performItemClick(1)
        reasons.findViewById<View>(R.id.item_selection_dialog_positive_button).performClick()
        void.findViewById<View>(R.id.button2).performClick()
        deliver()
        StandIn.await("the app and the server") { lines(3).size == 1 }
        assertEquals(listOf("302"), lines(3).map { it["itemId"].asString })
        // Reads back the latest sent action from the local store to check the reason recorded on
        // its first order.
        val sent = OfflineDataProvider(app).getActions(true, 4, 1, OfflineDataProvider.Order.Descendant, 1)
        assertEquals(Application.getMobileSettings(void).cancellationReasons!![1], sent[0].orders[0].cancellationReason)
    }

    @Test
    fun subtotalShowsTheBillAndMarksTheTable() {
        // Item 201 costs 9.50, the amount the price label has to show.
        StandIn.order(pos, 2, "201" to 1.0)
        val subtotal = open(pick(menu(R.id.button3), 2), SubtotalActivity::class.java)
        val price = subtotal.findViewById<TextView>(R.id.price)
        // The price view stays hidden until the bill comes back from the server.
        StandIn.await("the app and the server") { price.visibility == View.VISIBLE }
        // Accepts either decimal separator, since the formatting follows the default locale.
        assertTrue(price.text.toString(), price.text.contains("9.50") || price.text.contains("9,50"))
        // button3 marks the table; its local status reads 2 once the server has answered.
        subtotal.findViewById<View>(R.id.button3).performClick()
        val data = OfflineDataProvider(app)
        StandIn.await("the app and the server") { data.getBoardsStatus(2)?.status == 2 }
        assertEquals(2, data.getBoardsStatus(2)?.status)
    }

    @Test
    fun transferMovesALineAndPartOfAnotherToTheDestinationTable() {
        // Table 4 starts with 3 of 102 and 1 of 302.
        StandIn.order(pos, 4, "102" to 3.0, "302" to 1.0)
        // The transfer job picks two tables in turn: source 4, then destination 5.
        val transfer = open(pick(pick(menu(R.id.button5), 4), 5), BoardTransferActivity::class.java)
        val list = transfer.findViewById<ListView>(R.id.listView)
        StandIn.await("the app and the server") { list.adapter.count == 2 }
        shadowOf(list).populateItems()
        // Worked through: one decrease on 102 and a delete on 302 leave 2 of 102 on table 4, and
        // move 1 of 102 and all of 302 to table 5.
        list.getChildAt(0).findViewById<View>(R.id.decreaseQtt).performClick()
        list.getChildAt(1).findViewById<View>(R.id.delete).performClick()
        transfer.findViewById<View>(R.id.button2).performClick()
        deliver()
        // Waits on the destination table; the source is checked afterwards.
        StandIn.await("the app and the server") { lines(5).isNotEmpty() }
        assertEquals(listOf("102" to 2.0), lines(4).map { it["itemId"].asString to it["quantity"].asDouble })
        assertEquals(listOf("102" to 1.0, "302" to 1.0), lines(5).map { it["itemId"].asString to it["quantity"].asDouble })
    }

    @Test
    fun tableDiscountReachesTheBill() {
        StandIn.order(pos, 6, "302" to 1.0)
        val discount = open(pick(menu(R.id.button8), 6), DiscountActivity::class.java)
        val keypad = discount.findViewById<GridView>(R.id.gridView)
        // The discount is entered as two keypad taps by adapter position, 4 then 3, which should
        // give the header ratio of 15 checked below.
        keypad.performItemClick(null, 4, 0)
        keypad.performItemClick(null, 3, 0)
        discount.findViewById<View>(R.id.button2).performClick()
        deliver()
        // The ratio stays 0 until the discount action has been applied on the server.
        StandIn.await("the app and the server") { pos.boardInfo(6)["headerDiscountRatio"].asDouble > 0 }
        assertEquals(15.0, pos.boardInfo(6)["headerDiscountRatio"].asDouble, 0.0)
    }

    // ---- rules the jobs rest on (PickBoardActivity, PickBoardViewModel, ExternalPaymentBoardPickingValidator)

    /** Picks a table that must be refused: nothing opens. */
    private fun refused(intent: Intent?, table: Int) = assertNull(pick(intent, table))

    @Test
    fun pickerRefusesLockedInactiveUnknownForbiddenAndSameTables() {
        // The table word from the translation settings; the refusal messages insert it, so the
        // expected texts are built the same way.
        val phrase = Application.getMobileSettings(app).translateSettings.originalPhrase
        // Table 9 is locked, and the dialog shows the lock description from its local status.
        refused(menu(R.id.button3), 9)
        assertEquals(app.getString(R.string.reason, OfflineDataProvider(app).getBoardsStatus(9)!!.lockDescription),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Table 10 is inactive, and the refusal comes as a dialog rather than a toast.
        refused(menu(R.id.button3), 10)
        assertEquals(app.getString(R.string.reason, app.getString(R.string.inactivetable, phrase)),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // 42 is not a table in the data, so only a toast appears.
        refused(menu(R.id.button3), 42)
        assertEquals(app.getString(pt.xd.xdmapi.R.string.tablenotexists, phrase), ShadowToast.getTextOfLatestToast())
        // Table 4 gets a line before it is picked as the transfer source.
        StandIn.order(pos, 4, "102" to 1.0)
        // Picking the source table again as the destination is refused, with the table word
        // lowercased in the message.
        refused(pick(menu(R.id.button5), 4), 4)
        assertEquals(app.getString(R.string.selectedsametable, phrase.lowercase()), ShadowToast.getTextOfLatestToast())
        refused(pick(menu(R.id.button5), 4), 42)
        assertEquals(app.getString(pt.xd.xdmapi.R.string.tablenotexists, phrase), ShadowToast.getTextOfLatestToast())
        Application.employee = 3 // not among the Esplanada zone's authorised waiters
        // Table 7 is in that zone, so the new-order job refuses it for lack of permission.
        refused(menu(R.id.button1), 7)
        assertEquals(app.getString(R.string.nopermission), ShadowToast.getTextOfLatestToast())
        // A table this employee may use still opens the next screen, with the table set in the
        // action.
        assertEquals(1L, tableOf(pick(menu(R.id.button1), 1)))
    }

    @Test
    fun newOrderOnAFreeTableAsksForPersonsFirst() {
        val pick = open(menu(R.id.button1), PickBoardActivity::class.java)
        pick.findViewById<EditText>(R.id.tableInsert).setText("2")
        // Confirming a free table with no persons count starts nothing and moves focus to the
        // count field.
        pick.findViewById<View>(R.id.button1).performClick()
        assertNull(next(pick))
        val persons = pick.findViewById<EditText>(R.id.personsNumberInsert)
        assertTrue(persons.isFocused)
        persons.setText("3")
        pick.findViewById<View>(R.id.button1).performClick()
        // The typed count is carried as the action's personsNumber.
        assertEquals(3, (next(pick)!!.getSerializableExtra("ACTION") as MobileAction).personsNumber)
        // an occupied table needs no count
        StandIn.order(pos, 3, "102" to 1.0)
        // This second picker leaves persons empty; table 3 is occupied now, so the confirm goes
        // straight through.
        val busy = open(menu(R.id.button1), PickBoardActivity::class.java)
        busy.findViewById<EditText>(R.id.tableInsert).setText("3")
        busy.findViewById<View>(R.id.button1).performClick()
        assertEquals(3L, tableOf(next(busy)))
    }

    @Test
    fun tableWithAPendingCardPaymentTakesNoNewAction() {
        val data = OfflineDataProvider(app)
        // A queued action on table 2 that carries an external payment detail makes the picker
        // treat the table as having a pending card payment.
        data.sendToQueue(MobileAction(Application.employee, 4).apply {
            table = 2
            externalPaymentDetails = arrayListOf(ExternalPaymentDetail(true))
        })
        // Read back to learn the id the provider assigned to it.
        val payment = data.getActions(false, 1, 1, OfflineDataProvider.Order.Descendant, 1)[0]
        // Instead of the job screen, the picker opens the action dialog for that payment.
        val shown = pick(menu(R.id.button3), 2)!!
        assertEquals(ActionDialogActivity::class.java.name, shown.component!!.className)
        assertEquals(payment.id, shown.getIntExtra("ACTION_ID", -1))
        // Once the payment's status is changed to 4, the table is no longer held, and the subtotal
        // job opens with table 2.
        data.updateActionStatus(payment.id, 4)
        assertEquals(2L, tableOf(pick(menu(R.id.button3), 2)))
    }

    @Test
    fun typedCodesAndNfcTagsGoThroughTheTableMasks() {
        // With this mask stored, the typed code 995 resolves to table 5, as the next line checks.
        val mask = BarcodeMaskBE(3, "Pager", 3, "99*", maskType = 2, prefix = "", variableLength = 0, useCheckDigit = false)
        OfflineDataProvider(app).insertBarcodeMask(mask)
        assertEquals(5L, tableOf(pick(menu(R.id.button3), 995)))
        // Kept as a live controller so the NFC intent can be delivered to the running picker.
        val pick = Robolectric.buildActivity(PickBoardActivity::class.java, menu(R.id.button3)).setup()
        // Tag's hidden createMockTag is called by reflection to build a tag with the id bytes
        // given here; the check below expects these to resolve through the masks to table 7.
        val tag = ReflectionHelpers.callStaticMethod<Tag>(Tag::class.java, "createMockTag",
            ClassParameter.from(ByteArray::class.java, byteArrayOf(0x99.toByte(), 0x07)),
            ClassParameter.from(IntArray::class.java, intArrayOf()),
            ClassParameter.from(Array<Bundle>::class.java, arrayOf<Bundle>()), ClassParameter.from(Long::class.java, 0L))
        // Delivers ACTION_TAG_DISCOVERED with the tag, the way a scanned tag reaches the picker.
        pick.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        // peek leaves the intent in place so that next() can still read it after the wait.
        StandIn.await("the app and the server") { shadowOf(pick.get()).peekNextStartedActivity() != null }
        assertEquals(7L, tableOf(next(pick.get())))
    }

    // ---- the picker's pages (BoardsTabsFragment, BoardsTabsAdapter, BoardsFilterAdapter)

    private fun tablesOn(pages: PagerAdapter, page: Int): List<Int> =
        (pages.instantiateItem(FrameLayout(app), page) as View).findViewById<GridView>(R.id.gridView).adapter
            .let { grid -> (0 until grid.count).map { (grid.getItem(it) as MobileBoard).id }.sorted() }

    private fun titles(pages: PagerAdapter) = (0 until pages.count).map { pages.getPageTitle(it).toString() }

    @Test
    fun pickerFilterPagesListTheTablesOfTheirTitles() {
        val data = OfflineDataProvider(app)
        // Each of tables 1 to 3 gets its own id as its status: table 1 gets 1, table 2 gets 2,
        // table 3 gets 3. The other tables keep their loaded status.
        data.getBoards(false).filter { it.id in 1..3 }.forEach { it.status = it.id; data.updateBoard(it) }
        // The tertiary pager holds the status filter pages.
        val filters = open(menu(R.id.button1), PickBoardActivity::class.java).findViewById<ViewPager>(R.id.tertiaryViewPager).adapter!!
        // The expected lists are sorted ids for each page. With the statuses set above, table 2
        // appears on two pages and table 3 on two, so the filters overlap.
        assertEquals(listOf("Todas", "Abertas", "Pré-conta", "Livres", "Fechadas"), titles(filters))
        assertEquals(listOf((1..10).toList(), listOf(1, 3), listOf(2), listOf(3), listOf(2) + (4..10)),
            (0 until filters.count).map { tablesOn(filters, it) })
    }

    @Test
    fun pickerTabsFollowARefreshThatDropsTheOwnTablesTab() {
        // An order on table 1 makes it this waiter's own table, which adds the own-tables tab.
        StandIn.order(pos, 1, "102" to 1.0)
        val pick = open(menu(R.id.button1), PickBoardActivity::class.java)
        val tabs = pick.findViewById<ViewPager>(R.id.secondaryViewPager)
        // There are five tabs while the waiter has an own table, and the second is the own-tables
        // tab.
        assertEquals(listOf("Recentes", app.getString(R.string.mine2), "Todas", "Sala", "Esplanada"), titles(tabs.adapter!!))
        // The tab and filter selections are moved before the refresh; the click at the end checks
        // that tabs still map to the right pages afterwards.
        tabs.currentItem = 2
        val filters = pick.findViewById<ViewPager>(R.id.tertiaryViewPager)
        filters.currentItem = 1
        filters.currentItem = 0
        // another waiter moves the table: the status refresh leaves this waiter without own tables
        MobileAction.deliverActionRequestToServer(MobileAction(2, 5).apply { table = 1; additionalInfo = "2" })
        // The tab count drops from 5 to 4 once the own-tables tab is gone.
        StandIn.await("the status refresh") { tabs.adapter!!.count == 4 }
        assertEquals(listOf("Recentes", "Todas", "Sala", "Esplanada"), titles(tabs.adapter!!))
        // Pages 1 to 3 now hold all tables, then the first zone and then the second zone; table 10
        // appears on none of them.
        assertEquals(listOf((1..9).toList(), (1..6).toList(), listOf(7, 8, 9)), (1..3).map { tablesOn(tabs.adapter!!, it) })
        // The strip's first child holds one TextView per tab.
        val strip = pick.findViewById<ViewGroup>(R.id.secondarySlidingTabs).getChildAt(0) as ViewGroup
        (0 until strip.childCount).map { strip.getChildAt(it) as TextView }.first { it.text == "Esplanada" }.performClick()
        // Tapping the zone tab by its title selects page 3, so the strip follows the smaller
        // adapter.
        assertEquals(3, tabs.currentItem)
    }
}
