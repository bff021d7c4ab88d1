/*
 * Covers both login paths on UserLoginActivity. In the first, waiters are downloaded and one logs
 * in after a wrong then a right PIN. In the second, the demo database logs a waiter in on the pick
 * alone. Application.employee holds the logged-in waiter's id, 0 when none.
 */
package com.belberen.xdorders

import android.os.AsyncTask
import android.os.Looper
import android.view.View
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuActivity
import com.belberen.xdorders.ui.user_login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

/** A waiter picks their name on the login grid and, unless this is the demo, types their PIN. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the login grid decodes the waiters' pictures
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The open database and the logged-in waiter are process-wide: don't take them from, or leave them to, other tests. */
    @Before @After
    fun freshState() {
        // Closing the shared instance makes the next access open the database again for this
        // test's data.
        pt.xd.xdmapi.OfflineDataProvider.closeInstance()
        Application.employee = 0
    }

    @Test
    fun waiterFromThePosLogsInWithTheirPinOnly() {
        StandIn.start().use {
            StandIn.pair()
            // the waiters come from the POS, as "load data" in the settings fetches them
            val first = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()
            // downloadFromServer only queues requests; the call below waits for them.
            Application.get(first).downloadFromServer(first)
            finishBackgroundTasks()
            // Three waiters show the download stored all users before the login screen is rebuilt.
            assertEquals(3, OfflineDataProvider(app).users.size)

            // A new activity reads the downloaded waiters.
            val login = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()
            StandIn.pickWaiter(login, "Ana Silva")
            assertEquals(View.VISIBLE, login.findViewById<View>(R.id.passwordBox).visibility)

            // A wrong PIN shows the toast, leaves employee at 0 and starts nothing.
            StandIn.typePinAndLogIn(login, "4321")
            assertEquals(app.getString(R.string.wrongpw), ShadowToast.getTextOfLatestToast())
            assertEquals(0, Application.employee)
            assertNull(shadowOf(login).nextStartedActivity)

            // The right PIN sets employee to the waiter's id and opens InsideMenuActivity.
            StandIn.typePinAndLogIn(login, "1111")
            assertEquals(1, Application.employee)
            assertEquals(InsideMenuActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
            finishBackgroundTasks() // the refresh of tables and inbox that the login starts
        }
    }

    @Test
    fun demoWaiterLogsInWithoutPinOrPairing() {
        // The demo database needs no pairing.
        OfflineDataProvider.loadDemoDB(app)
        val login = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()

        // In the demo, picking the name alone logs in, with no PIN box.
        StandIn.pickWaiter(login, "João Santos")

        assertEquals(2, Application.employee)
        assertEquals(InsideMenuActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        finishBackgroundTasks() // the inbox request, which has no server to reach here
    }

    /** The app's server requests run one by one on AsyncTask.SERIAL_EXECUTOR: wait until all have run. */
    private fun finishBackgroundTasks() {
        // The latch's task is queued last, so it runs only after every task queued before it.
        val done = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
        val deadline = System.currentTimeMillis() + 15_000
        // The loop polls instead of blocking, so main-looper posts from those tasks keep running;
        // otherwise a task waiting on the main thread would never finish.
        while (done.count > 0) {
            // The deadline is 15 seconds, so a stuck task fails the test instead of hanging it.
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A final idle runs callbacks posted by the last task.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
