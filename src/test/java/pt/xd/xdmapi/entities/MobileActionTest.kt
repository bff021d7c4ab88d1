package pt.xd.xdmapi.entities

import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import com.belberen.xdorders.presentation.ui.voice_control.VoiceControlDialog
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.belberen.xdorders.domain.entities.MobileException as AppMobileException

/**
 * The waiter's action as the app queues it (OfflineDataProvider's queue table), reads it back for
 * sending and for the action log, copies it, and builds it from a spoken phrase.
 */
@RunWith(RobolectricTestRunner::class)
class MobileActionTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun closeDatabase() {
        // The open database is shared through a static: each test opens its own.
        pt.xd.xdmapi.OfflineDataProvider.closeInstance()
        Application.employee = 0
    }

    @Test
    fun queuedActionComesBackAsSentWithItsStatusAndError() {
        val cash = MobilePaymentType(1, "Numerário", "NU", true)
        val sent = MobileAction(mobileUserId = 2, action = 4).apply {
            table = 7
            tableLocation = longArrayOf(1, 3)
            personsNumber = 3
            additionalInfo = "1||12.5|0"
            orders = arrayListOf(MobileOrder(itemId = "12", quantity = 2.0, price = 1.5), MobileOrder(itemId = "30", quantity = 1.0, parentPosition = 0))
            customerData = MobileCustomerData(vatNumber = "123456789", name = "Maria Santos", city = "Porto")
            setPaymentDetails(arrayListOf(MobilePaymentDetail(cash, 12.5)))
            externalPaymentDetails = arrayListOf(ExternalPaymentDetail(true).apply { transactionKey = "T-1" })
            setProtocolVersion(2)
        }
        val dataProvider = OfflineDataProvider(app)
        dataProvider.sendToQueue(sent)

        // The sender reads pending actions with their lines (Extensions.tryToDeliverAll).
        val queued = dataProvider.getActions(true, 1, 0, OfflineDataProvider.Order.Ascendant).single()
        assertEquals(4, queued.type)
        assertEquals(2, queued.employeeId)
        assertEquals(7L, queued.table)
        assertArrayEquals(longArrayOf(1, 3), queued.tableLocation)
        assertEquals(3, queued.personsNumber)
        assertEquals("1||12.5|0", queued.additionalInfo)
        assertEquals(sent.orders, queued.orders)
        assertEquals(sent.customerData, queued.customerData)
        assertEquals(sent.paymentDetails, queued.paymentDetails)
        assertEquals("T-1", queued.externalPaymentDetails!!.single().transactionKey)
        assertEquals(2, queued.protocolVersion)
        assertEquals(sent.guid, queued.guid)
        assertEquals(1, queued.status)
        // The action log shows when it was queued.
        assertTrue(queued.time > 0)
        // The log list reads rows without their lines.
        assertTrue(dataProvider.getActions(false, 0, 1, OfflineDataProvider.Order.Ascendant).single().orders.isEmpty())

        // A refused send is kept with its error; the reply that confirms it marks it done.
        dataProvider.updateActionError(queued.id, AppMobileException(801, queued, "Sem permissão", app))
        dataProvider.updateActionStatus(queued.id, 4)
        val answered = dataProvider.getAction(queued.id, true)!!
        assertEquals(801, answered.error!!.code)
        assertEquals("Sem permissão", answered.error!!.description)
        assertTrue(answered.shouldNotBeResent())
        assertEquals(0, dataProvider.countOnQueue(1))

        dataProvider.updateActionError(queued.id, null)
        assertEquals(null, dataProvider.getAction(queued.id, false)!!.error)
    }

    @Test
    fun actionWithoutEmployeeIsNotQueued() {
        val dataProvider = OfflineDataProvider(app)
        dataProvider.sendToQueue(MobileAction(mobileUserId = 0, action = 1).apply { table = 5 })

        assertEquals(0, dataProvider.countOnQueue())
        assertEquals(app.getString(R.string.noway), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copyIsANewActionWithItsOwnLines() {
        // ListOrdersActivity queues the order and hands a copy, as type 4, to the payment screen.
        val order = MobileAction(mobileUserId = 1, action = 1).apply {
            table = 5
            orders = arrayListOf(MobileOrder(itemId = "12", quantity = 2.0))
        }
        val payment = order.clone()
        payment.orders = ArrayList()
        payment.type = 4

        assertEquals(1, order.orders.size)
        assertEquals(5L, payment.table)
        // The server applies each guid once: the payment must not pass for the order.
        assertNotEquals(order.guid, payment.guid)
    }

    @Test
    fun spokenOrderOpensTheOrderScreenWithTableAndMatchedItems() {
        val dataProvider = OfflineDataProvider(app)
        dataProvider.insertServerSettings(MobileServerSettings("translateconfigoriginalphrase", "Mesa/Table"))
        dataProvider.insertItem(app, MobileItem().apply { id = "12"; name = "Coca Cola" })
        dataProvider.insertItem(app, MobileItem().apply { id = "40"; name = "Café" })
        // The settings are cached process-wide; re-read them as a data download does.
        Application.getMobileSettings(app).forceToRecreate()
        Application.employee = 3

        val dialog = Robolectric.buildActivity(VoiceControlDialog::class.java).setup().get()
        // What the speech recognizer hands over.
        dialog.onResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("Table 5 duas coca cola e um café"))
        })
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(OrderActivity::class.java.name, started.component!!.className)
        val action = started.getSerializableExtra("ACTION") as MobileAction
        assertEquals(5L, action.table)
        assertEquals(3, action.employeeId)
        assertEquals(listOf("12" to 2.0, "40" to 1.0), action.orders.map { it.itemId to it.quantity })
    }
}
