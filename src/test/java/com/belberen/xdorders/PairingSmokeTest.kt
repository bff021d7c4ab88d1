package com.belberen.xdorders

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.xd.xdmapi.utils.Application

@RunWith(RobolectricTestRunner::class)
class PairingSmokeTest {
    @Test
    fun pairs() {
        StandIn.start().use { pos ->
            StandIn.pair()
            val app = Application[RuntimeEnvironment.getApplication()]
            assertEquals("127.0.0.1", app.ip)
            assertTrue(app.token.isNotEmpty())
        }
    }
}
