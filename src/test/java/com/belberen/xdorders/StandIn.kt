package com.belberen.xdorders

import android.app.Activity
import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.belberen.xdorders.ui.user_login.UserLoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.belberen.xdorders.domain.entities.deliverActionRequestToServer
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.myxd.MyXDCredentials
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.udpclient.DeviceAuthClient
import pt.xd.xdmapi.utils.Application
import stubs.posserver.PosServer
import stubs.posserver.SignInServer
import java.nio.file.Path
import java.time.Duration

/**
 * Test helper: starts the stand-in POS server on 127.0.0.1 and pairs the app with it through the
 * app's own pairing client. The app's UDP datagrams go to the broadcast address of the Wi-Fi DHCP
 * info, so that info is set to 127.0.0.1 with a full mask.
 */
object StandIn {
    /** Pair code of terminal 11 in stubs/server/seed.json. */
    const val PAIR_CODE = "482913"

    /** Starts the stand-in from stubs/server/seed.json, or from the given (changed) seed. */
    fun start(seed: JsonObject? = null): PosServer {
        // Before any TLS client of this JVM is made: the sign-in stand-in's certificate is trusted.
        SignInServer.trustInThisJvm()
        // Done on every start because each Robolectric test gets a fresh application, and with it
        // a fresh shadow WifiManager.
        pointWifiAtLoopback()
        // Both branches bind the port the app's pairing client sends to, so pair() reaches this
        // server; the relative seed path resolves against the working directory.
        val server = if (seed == null) PosServer(Path.of("stubs/server/seed.json"), DeviceAuthClient.Port) else PosServer(seed, DeviceAuthClient.Port)
        // Callers close the returned server, through use or in @After, so the next test can bind
        // the same port.
        return server.start()
    }

    /** The seed of stubs/server/seed.json with one server setting changed. */
    fun seedWith(setting: String, value: String): JsonObject =
        JsonParser.parseString(java.io.File("stubs/server/seed.json").readText()).asJsonObject
            .also { it.getAsJsonObject("settings").addProperty(setting, value) }

    /**
     * Replaces the DHCP info on the shadow WifiManager. Netmask -1 has all 32 bits set, so no host
     * bits remain, and a broadcast derived as (ip & mask) | ~mask equals the address itself.
     */
    fun pointWifiAtLoopback() {
        val context = RuntimeEnvironment.getApplication()
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcp = DhcpInfo()
        dhcp.ipAddress = 0x0100007F
        dhcp.netmask = -1
        // Only the shadow can set this; the app's later getDhcpInfo calls on the same WifiManager
        // return this object.
        shadowOf(wifi).setDhcpInfo(dhcp)
    }

    /** Pairs by code as the SmartConnect dialog does, and stores the configuration the server hands out. */
    fun pair(code: String = PAIR_CODE) {
        // The library's Application accessor, indexed with the Android application; it is distinct
        // from the app's own Application class that loadData casts to.
        val app = Application[RuntimeEnvironment.getApplication()]
        val credentials = MyXDCredentials()
        // The pair code travels as the credentials' authorization; no other credential field is
        // set.
        credentials.authorization = code
        // requestDeviceConfiguration returns the server's reply directly, so pair() must follow
        // start(); the configuration is saved before any sync can run.
        app.saveDeviceConfiguration(DeviceAuthClient(app, credentials).requestDeviceConfiguration())
    }

    /** The sign-in cloud stand-in where the app's fixed address points (api-test.example:443, stubs/server/hosts). */
    fun signIn(): SignInServer = SignInServer(Path.of("stubs/server/seed.json"), 443).start()

    /**
     * Runs the main looper until done() holds (background work posts its results there), at most
     * 15 s; the looper's clock moves on with real time, so the app's delayed posts run too.
     */
    fun await(what: String, done: () -> Boolean) {
        // The deadline is wall-clock time, not looper time, because the loop also sleeps to give
        // background threads real time.
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            // idleFor moves the paused looper's clock 20 ms and runs what is due, including
            // delayed posts; done() is checked right after, so results posted in this pass count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            // Checked after done(), so a condition that holds on the last pass still succeeds;
            // failing throws IllegalStateException naming what was awaited.
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            // Each pass costs at least 40 ms, 20 of looper time and 20 of sleep, so the 15 s
            // deadline allows at most about 375 passes.
            Thread.sleep(20)
        }
    }

    /**
     * Loads the data lists as Settings "load data" does (Application.downloadFromServer), waits
     * for the sync, and logs in the given waiter, or else the seed's first supervisor; returns its id.
     */
    fun loadData(waiter: Int? = null): Int {
        // The sync counters are process-wide; each test starts as a fresh process would.
        SyncVars.neededRuns = 0
        SyncVars.countRuns = 0
        // Without this, a leftover error from an earlier test would remain visible to this one.
        SyncVars.error = null
        // downloadFromServer is on the app's own Application subclass, so this cast needs the test
        // application to be that class.
        val app = RuntimeEnvironment.getApplication() as com.belberen.xdorders.domain.utils.Application
        // A throwaway, fully set-up Activity is passed because downloadFromServer takes one; none
        // of the app's screens is opened.
        app.downloadFromServer(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Relies on the reset above, which lets neededRuns read 0 once the sync is done; await
        // idles the main looper, where the sync posts its results.
        await("the sync") { SyncVars.neededRuns == 0 }
        val users = com.belberen.xdorders.data.local.database.OfflineDataProvider(app).users
        // With a waiter id, the user with that id is picked; with null, the first user flagged as
        // supervisor in stored order. first throws NoSuchElementException when none matches, such
        // as for an id absent from the seed.
        val id = users.first { if (waiter == null) it.isSupervisor else it.id == waiter }.id
        // Sets the process-wide logged-in employee, which order() and the app's actions read.
        com.belberen.xdorders.domain.utils.Application.employee = id
        return id
    }

    /**
     * A depth-first walk that collects every GridView in child order, so tap() tries an earlier
     * grid's tiles before a later grid's. A GridView's own children are not searched further.
     */
    private fun grids(v: View): List<GridView> = when (v) {
        is GridView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { grids(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps (or long-presses) the first tile on screen whose item matches. */
    fun tap(screen: Activity, long: Boolean = false, match: (Any) -> Boolean) {
        // Matches adapter items rather than views, so a tile counts even when it is not laid out
        // or is scrolled away; i is the adapter position.
        for (grid in grids(screen.window.decorView)) for (i in 0 until grid.adapter.count)
            if (match(grid.adapter.getItem(i))) {
                // The long-click listener is called directly with a null view and id 0, so the
                // grid must have one set.
                if (long) grid.onItemLongClickListener.onItemLongClick(grid, null, i, 0)
                else grid.performItemClick(null, i, 0)
                // Only the first match across all grids is tapped.
                return
            }
        throw AssertionError("no such tile")
    }

    /** On the login screen, taps the waiter with this name. */
    fun pickWaiter(login: UserLoginActivity, name: String) {
        val grid = login.findViewById<GridView>(R.id.gridView)
        // Matches on the name drawn in a freshly inflated tile view rather than on the adapter
        // item; first throws if no tile shows that name.
        val position = (0 until grid.adapter.count).first {
            grid.adapter.getView(it, null, grid).findViewById<android.widget.TextView>(R.id.userName).text == name
        }
        // The click passes a freshly made view for the tile and uses the position as the id.
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
        // Runs what the click posted to the main looper before the caller types the PIN.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types the PIN and taps the login button. */
    fun typePinAndLogIn(login: UserLoginActivity, pin: String) {
        login.findViewById<android.widget.EditText>(R.id.passwordInput).setText(pin)
        login.findViewById<View>(R.id.loginButton).performClick()
        // Drains the main looper so the login's posted work finishes before the caller checks its
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Posts an order for the table through the app's own send path and waits until the stand-in has its lines. */
    fun order(pos: PosServer, table: Long, vararg items: Pair<String, Double>) {
        // Built for the employee that loadData logged in; without loadData the action carries
        // whatever employee is set.
        val action = MobileAction(com.belberen.xdorders.domain.utils.Application.employee, 1)
        action.table = table
        // Each pair gives an item id and a quantity, and becomes one MobileOrder in the given
        // order.
        items.forEach { (id, quantity) -> action.orders.add(MobileOrder(itemId = id, quantity = quantity)) }
        // Uses the app's own send path instead of writing to the server, so the queue and sync
        // counters move as they do in the app.
        MobileAction.deliverActionRequestToServer(action)
        await("the order on the server") {
            // Waits for as many lines on the table as items were passed, and for no pending sync
            // run. For example, order(pos, 3, "102" to 1.0, "302" to 1.0) waits for a content size
            // of 2, so the table has to start empty.
            pos.boardInfo(table).getAsJsonArray("content").size() == items.size && SyncVars.neededRuns == 0
        }
    }
}
