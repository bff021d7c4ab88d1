/*
 * Drives the real UI path: StartActivity opens SettingsActivity, "loaddata" is clicked and
 * confirmed, and the test waits for the "synced" toast. Only then does it read the database and
 * check users, boards, zone, item, complements and a server setting.
 */
package com.belberen.xdorders

import android.app.AlertDialog
import android.preference.PreferenceFragment
import android.view.View
import androidx.preference.PreferenceManager
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.presentation.ui.settings.SettingsActivity
import com.belberen.xdorders.presentation.ui.start_activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Settings "load data" -> Application.downloadFromServer -> 15 GetLocalDataAsyncTask requests
 * (gzip lists) -> the app's database holds the stand-in's restaurant (stubs/server/seed.json).
 */
@RunWith(RobolectricTestRunner::class)
class LoadDataTest {
    /**
     * This is the Application Robolectric created for this test.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun loadDataFillsTheDatabaseWithTheServersRestaurant() {
        // use closes what StandIn.start() returns, even when an assertion fails.
        StandIn.start().use {
            StandIn.pair()
            // commit() writes at once, so StartActivity reads the flag as already set.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firsttime", false).commit()
            val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            start.findViewById<View>(R.id.button2).performClick()
            // The intent StartActivity started is replayed, so SettingsActivity opens as it would
            // in the app.
            val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
            val general = settings.fragmentManager.findFragmentById(R.id.container) as PreferenceFragment
            general.findPreference("loaddata").performClick(general.preferenceScreen)
            // The download only starts after the confirmation dialog is accepted.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val synced = app.getString(pt.xd.xdmapi.R.string.synced)
            // The sync runs in the background, so the database is read only after its toast
            // appears.
            StandIn.await("the sync") { ShadowToast.getTextOfLatestToast() == synced }

            // A new provider reads what the sync stored.
            val db = OfflineDataProvider(app)
            assertEquals(listOf("Ana Silva", "João Santos", "Maria Costa"), db.users.map { it.name })
            assertEquals(9, db.getBoards(true).size)
            assertEquals("Esplanada", db.getBoardZoneByBoard(7)?.name)
            assertEquals("Bitoque", db.getItem("201")?.name)
            // Sorted because the order of complements from the database is not relied on.
            assertEquals(listOf("601", "602", "604"), db.getComplements("201").map { it.id!! }.sorted())
            assertEquals("Mesa", db.getServerSetting("translateconfigoriginalphrase"))
        }
    }
}
