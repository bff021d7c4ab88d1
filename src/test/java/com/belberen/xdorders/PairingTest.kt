/*
 * Drives the Smart Connect pairing flow end to end under Robolectric against the PosServer from
 * StandIn.start, once by pair code and once by sign-in credentials, then checks what the app
 * holds. openSmartConnect walks from the launcher activity to the Smart Connect screen and stores
 * the settings activity and its pending request in the lateinit fields. awaitAnswer reads both
 * fields, so it must follow openSmartConnect in the same test. A finished dialog's result reaches
 * SettingsActivity only because awaitAnswer hands it over explicitly.
 */
package com.belberen.xdorders

import android.preference.PreferenceFragment
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.preference.PreferenceManager
import com.belberen.xdorders.presentation.ui.settings.SettingsActivity
import com.belberen.xdorders.presentation.ui.start_activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import pt.xd.xdmapi.R.id
import pt.xd.xdmapi.smartconnect.SmartConnectDialog
import pt.xd.xdmapi.utils.Application

/**
 * The app, started from its launcher activity, pairs with the stand-in POS server: Start ->
 * Settings -> "Smart Connect" -> offline (pair code) or online (sign-in cloud credentials) ->
 * SettingsActivity.onActivityResult -> Application.saveDeviceConfiguration. Run alone
 * (`mvn -B test -Dtest=PairingTest`) it is also the way to start the app in its host paired with
 * the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PairingTest {
    /**
     * Read through this Application's get operator on the Robolectric application; its ip,
     * terminal, token and deviceId are what the tests check after pairing.
     */
    private val app = Application[RuntimeEnvironment.getApplication()]
    private lateinit var settings: SettingsActivity
    private lateinit var request: IntentForResult

    @Test
    fun pairsByCode() {
        // use closes the server when the block ends, even when an assertion fails, so the next
        // test can start its own.
        StandIn.start().use {
            val smartConnect = openSmartConnect(id.offline)
            smartConnect.findViewById<EditText>(id.pairCode).setText(StandIn.PAIR_CODE)
            smartConnect.findViewById<View>(id.button1).performClick()
            awaitAnswer(smartConnect)

            // These values exist only after awaitAnswer has forwarded the dialog's result to the
            // settings page.
            assertEquals("127.0.0.1", app.ip)
            assertEquals(11, app.terminal)
            assertEquals("cred-0011", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_key_credentialsId", ""))
            assertFalse(app.token.isEmpty())
        }
    }

    @Test
    fun anUnknownCodeIsRefusedAndNothingIsSaved() {
        StandIn.start().use {
            val smartConnect = openSmartConnect(id.offline)
            // The server does not know this code, so the dialog must answer with a toast and stay
            // open.
            smartConnect.findViewById<EditText>(id.pairCode).setText("000000")
            smartConnect.findViewById<View>(id.button1).performClick()
            awaitAnswer(smartConnect)

            // A refusal shows the terminahasnointernet string and leaves the token as the empty
            // string it started as.
            assertEquals(app.getString(pt.xd.xdmapi.R.string.terminahasnointernet), ShadowToast.getTextOfLatestToast())
            assertFalse(smartConnect.isFinishing)
            assertEquals("", app.token)
        }
    }

    /** MyXD login -> credentials list from the sign-in stand-in (the expired one left out) -> pick one -> pairing. */
    @Test
    fun pairsWithACredentialChosenFromTheSignInCloud() {
        StandIn.start().use {
            StandIn.signIn().use { cloud ->
                val smartConnect = openSmartConnect(id.online)
                smartConnect.findViewById<EditText>(id.user).setText("waiters@casademo.example")
                smartConnect.findViewById<EditText>(id.password).setText("demo1234")
                smartConnect.findViewById<View>(id.button1).performClick()
                val list = smartConnect.findViewById<ListView>(id.listView)
                // The list fills asynchronously after the sign-in request, so the test polls
                // before counting its rows.
                StandIn.await("the credentials") { list.adapter.count > 0 }
                assertEquals(2, list.adapter.count)
                // Position 1 is the second of the two offered credentials; it pairs as terminal
                // 12, where the code test pairs as terminal 11.
                shadowOf(list).performItemClick(1)
                awaitAnswer(smartConnect)

                assertEquals(12, app.terminal)
                // single() also asserts that the sign-in server recorded exactly one
                // configuration, and that configuration's deviceId must be this device's.
                assertEquals(app.deviceId, cloud.configurations().single()["deviceId"].asString)
            }
        }
    }

    /** Launcher activity -> settings -> Smart Connect dialog -> the chosen mode's screen. */
    private fun openSmartConnect(mode: Int): SmartConnectDialog {
        // commit writes synchronously, so the flag is already stored when the launcher activity
        // below is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firsttime", false).commit()
        val start = Robolectric.buildActivity(StartActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        start.findViewById<View>(R.id.button2).performClick()
        // Robolectric starts no activity by itself, so the intent StartActivity fired is taken
        // from its shadow and built here.
        settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        val general = settings.fragmentManager.findFragmentById(R.id.container) as PreferenceFragment
        general.findPreference("smartconnect").performClick(general.preferenceScreen)
        // mode is the view id of the offline or online choice in the alert dialog that the Smart
        // Connect preference shows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(mode).performClick()
        // Kept so that awaitAnswer can deliver the dialog's result against this same request.
        request = shadowOf(settings).nextStartedActivityForResult
        return Robolectric.buildActivity(SmartConnectDialog::class.java, request.intent).setup().get()
    }

    /** Waits for the pairing to end; a finished screen's result goes back to the settings page. */
    private fun awaitAnswer(smartConnect: SmartConnectDialog) {
        // A success finishes the dialog and a refusal shows a toast, so either one ends the wait.
        StandIn.await("the pairing answer") { smartConnect.isFinishing || ShadowToast.shownToastCount() > 0 }
        if (smartConnect.isFinishing)
            // Robolectric does not pass results between activities it built separately, so the
            // result code and intent are handed to the settings activity here; without this step
            // no configuration would be saved.
            shadowOf(settings).receiveResult(request.intent, shadowOf(smartConnect).resultCode, shadowOf(smartConnect).resultIntent)
    }
}
