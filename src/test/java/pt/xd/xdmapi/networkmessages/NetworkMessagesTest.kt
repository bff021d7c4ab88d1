package pt.xd.xdmapi.networkmessages

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileOrder

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkMessagesTest {

    @Test
    fun boardInfoMessageIsBuiltAndParsedBack() {
        val sent = PostBoardInfoMessage()
        sent.token = "token-1"
        sent.boardInfo = BoardInfo(
            content = arrayListOf(MobileOrder(itemId = "12", quantity = 2.0, price = 1.5, total = 3.0)),
            total = 3.0,
            tableLocation = longArrayOf(1, 4)
        )

        val wire = sent.makeDeliverable().prepMessage!!
        assertTrue(wire.endsWith("[EOM]"))
        assertTrue(wire.contains("MESSAGETYPE[EQ]BelbeRen.Entities.PostBoardInfoMessage"))

        val received = PostBoardInfoMessage().parseMessage(wire) as PostBoardInfoMessage
        assertEquals("token-1", received.token)
        assertEquals(3.0, received.boardInfo.total, 0.0)
        assertArrayEquals(longArrayOf(1, 4), received.boardInfo.tableLocation)
        assertEquals("12", received.boardInfo.content.single().itemId)
        assertEquals(2.0, received.boardInfo.content.single().quantity, 0.0)
    }
}
