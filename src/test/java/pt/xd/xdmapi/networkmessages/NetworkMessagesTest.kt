/*
 * Tests three message paths without a socket. A PostBoardInfoMessage is serialised with
 * makeDeliverable and parsed back. A POSTDATALIST reply carrying a gzip-compressed JSON list is
 * fed straight into GetLocalDataAsyncTask.messageReceived and then read from the database. A
 * QUEUESYNCFAILED reply is parsed into its error code, text and guid. The wire strings are built
 * with addMessageParameter, and MobileConstants.getMessageIdentifier is checked on each one, so
 * the identifier these strings carry is pinned down too.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.data.network_client.GetLocalDataAsyncTask
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.networkutils.NetworkMessageUtils.addMessageParameter
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.utils.MobileConstants
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * The POS protocol as the app speaks it: IDENT[NP]KEY[EQ]value... with Base64 Gson payloads.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkMessagesTest {

    /**
     * The data-list test writes item families to the database; closing it before and after keeps
     * those rows away from other tests.
     */
    @Before
    @After
    fun closeDatabase() {
        pt.xd.xdmapi.OfflineDataProvider.closeInstance()
    }

    @Test
    fun boardInfoMessageIsBuiltAndParsedBack() {
        val sent = PostBoardInfoMessage()
        sent.token = "token-1"
        sent.boardInfo = BoardInfo(
            content = arrayListOf(MobileOrder(itemId = "12", quantity = 2.0, price = 1.5, total = 3.0)),
            total = 3.0,
            tableLocation = longArrayOf(1, 4)
        )

        // prepMessage holds the full wire text. It must end with [EOM] and carry a MESSAGETYPE
        // parameter that names the entity class.
        val wire = sent.makeDeliverable().prepMessage!!
        assertTrue(wire.endsWith("[EOM]"))
        assertTrue(wire.contains("MESSAGETYPE[EQ]BelbeRen.Entities.PostBoardInfoMessage"))

        // Parsing a fresh instance from that text must give back the token and every board field,
        // including the table location array.
        val received = PostBoardInfoMessage().parseMessage(wire) as PostBoardInfoMessage
        assertEquals("token-1", received.token)
        assertEquals(3.0, received.boardInfo.total, 0.0)
        assertArrayEquals(longArrayOf(1, 4), received.boardInfo.tableLocation)
        assertEquals("12", received.boardInfo.content.single().itemId)
        assertEquals(2.0, received.boardInfo.content.single().quantity, 0.0)
    }

    @Test
    fun compressedDataListReplyIsUnpackedIntoTheDatabase() {
        // A part of the data download as the server sends it when the app supports compression.
        val json = """[{"id":1,"name":"Bebidas","parentId":0,"visible":true},{"id":2,"name":"Cafetaria","parentId":1,"visible":true}]"""
        // use closes the gzip stream before toByteArray, so the gzip trailer is written and the
        // bytes form a complete gzip file.
        val gzip = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(json.toByteArray()) } }.toByteArray()
        // OBJECTISCOMPRESSED is true, so OBJECT must be Base64-decoded and gunzipped before its
        // JSON can be read; the families found below show that it was.
        val wire = "POSTDATALIST" +
            addMessageParameter("PROTOCOLVERSION", 1) +
            addMessageParameter("OBJECTTYPE", "BelbeRen.Entities.MobileItemFamily") +
            addMessageParameter("PART", 0) +
            addMessageParameter("SIZE", 2) +
            addMessageParameter("OBJECTISCOMPRESSED", true) +
            addMessageParameter("OBJECT", Base64.encodeToString(gzip, Base64.DEFAULT))
        assertEquals(MobileConstants.MessageIdentifier.POST_DATA_LIST_IDENTIFIER, MobileConstants.getMessageIdentifier(wire))

        // What TCPClient hands the download task when the reply has arrived.
        val app = RuntimeEnvironment.getApplication()
        val task = GetLocalDataAsyncTask(app, false)
        // Calling messageReceived directly skips the network read, so the task must store the two
        // families from the reply text alone.
        task.messageReceived(StringBuilder(wire), TCPClient(task))

        // Both families come back for argument 0, in id order, and the second one keeps parentId
        // 1.
        val families = OfflineDataProvider(app).getItemsFamilies(0)
        assertEquals(listOf(1 to "Bebidas", 2 to "Cafetaria"), families.map { it.id to it.name })
        assertEquals(1, families[1].parentId)
    }

    @Test
    fun refusedActionReplyGivesCodeTextAndGuid() {
        // The description and the guid arrive as Base64 of UTF-8 bytes, while the error id is a
        // plain number. Parsing must decode both strings, including the ã in the text.
        val wire = "QUEUESYNCFAILED" +
            addMessageParameter("ERRORID", 801) +
            addMessageParameter("ERRORDESCRIPTION", Base64.encodeToString("Sem permissão".toByteArray(), Base64.DEFAULT)) +
            addMessageParameter("MOREINFO", Base64.encodeToString("guid-7".toByteArray(), Base64.DEFAULT))
        assertEquals(MobileConstants.MessageIdentifier.ACTION_SYNC_FAILURE, MobileConstants.getMessageIdentifier(wire))

        val failure = PostActionMessage.Failure.parse(wire)
        assertEquals(801, failure.errorId)
        assertEquals("Sem permissão", failure.errorDescription)
        assertEquals("guid-7", failure.guid)
    }
}
