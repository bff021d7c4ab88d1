/*
 * Checks the app's launch path under Robolectric. The launcher intent opens the start screen, a
 * first run offers the demo data and loads it, and the stored language picks which demo set loads.
 * When the server limits access, settings stay closed until a supervisor logs in, and the language
 * chosen in settings drives the summary texts. State that lives across tests in one process,
 * namely the open database, the logged-in waiter and the JVM locale, is reset around each test.
 * The supervisor test uses the StandIn helpers in their required order: start, pair, loadData.
 */
package com.belberen.xdorders

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.preference.ListPreference
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.settings.SettingsActivity
import com.belberen.xdorders.presentation.ui.start_activity.StartActivity
import com.belberen.xdorders.ui.user_login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** The launcher opens the start screen, which shows the version and, on a first run, offers the demo data. */
@RunWith(RobolectricTestRunner::class)
class StartScreenTest {
    /**
     * Taken when the test instance is made, so it is the application Robolectric built for this
     * test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The open database and the logged-in waiter are process-wide: don't take them from, or leave them to, other tests. */
    @Before @After
    fun freshState() {
        // This is the library's shared database handle, a different class from the app's
        // OfflineDataProvider used in the assertions.
        pt.xd.xdmapi.OfflineDataProvider.closeInstance()
        // 0 means nobody is logged in; the supervisor test relies on this to get the login prompt
        // from the settings button.
        Application.employee = 0
    }

    @Test
    fun firstRunOffersTheDemoDataAndLoadsItWhenAccepted() {
        // The manifest must name the app's Application subclass, because the casts and image paths
        // below rely on it.
        assertTrue(app is Application)
        // Resolves the launcher intent from the manifest, so this checks the declared launcher
        // activity instead of opening StartActivity by name.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, launch.component!!.className)
        // The launch intent is passed through, so the activity sees the same intent as it would
        // from the home screen.
        val activity = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()
        // The version label is compared as exact text, so this line changes whenever the app's
        // version name does.
        assertEquals("Versão 2.17.1", activity.findViewById<TextView>(R.id.vText).text.toString())

        // configure() runs on Dispatchers.Default and shows the dialog on Main
        val dialog = awaitDialog()
        // The offer is identified by its message, compared against the app's own string resource.
        assertEquals(app.getString(R.string.demodbdesc), shadowOf(dialog).message.toString())
        // Reading with a default of true makes this fail if the key was never written, so it shows
        // the first-run flag was already set to false by the time the dialog appears.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firsttime", true))
        // Accepting starts the demo load, and idle() runs its posted work so the toast and data
        // are in place for the checks below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(app.getString(R.string.demodbsuccess), ShadowToast.getTextOfLatestToast())
        // A new provider reads what the demo load wrote to the database.
        val db = OfflineDataProvider(app)
        // Users come back in stored order; these are the default-language names, in contrast to
        // the Spanish set in the next test.
        assertEquals(listOf("Ana Silva", "João Santos", "Maria Costa"), db.users.map { it.name })
        // Tables and zones have exact counts, while items are only bounded from below.
        assertEquals(10, db.getBoards(false).size)
        assertEquals(2, db.getBoardsZone().size)
        assertTrue(db.getItems().size > 10)
        // The demo flag is stored as the string true, not as a boolean.
        assertEquals("true", db.getServerSetting("is_demo"))
        // One user image and one item image show that the demo pictures were written to the app's
        // image folders.
        assertTrue(File((app as Application).usersImagePath, "1.jpg").exists())
        assertTrue(File(app.itemsImagePath, "201.jpg").exists())
    }

    @Test
    fun spanishSettingsLoadTheSpanishDemoData() {
        // The language key is set before the load, and the Spanish user names below show that
        // loadDemoDB chooses its data set from it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_language", "es").commit()

        // Called directly, with no start screen or dialog involved.
        OfflineDataProvider.loadDemoDB(app)

        val db = OfflineDataProvider(app)
        assertEquals(listOf("Ana García", "Juan López", "María Pérez"), db.users.map { it.name })
        assertEquals("true", db.getServerSetting("is_demo"))
        assertTrue(File((app as Application).usersImagePath, "1.jpg").exists())
    }

    @Test
    fun supervisorWhoLogsInOpensTheLimitedSettingsFromTheSameStartScreen() {
        // The seed is changed so the server hands out limitsettingsaccess 1, and use closes the
        // server however the test ends.
        StandIn.start(StandIn.seedWith("limitsettingsaccess", "1")).use {
            StandIn.pair()
            // loadData logs in a supervisor; the next line logs them out again so the start screen
            // sees nobody logged in.
            StandIn.loadData()
            Application.employee = 0
            // Marking the first run as done keeps the demo dialog from covering the start screen.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firsttime", false).commit()
            val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            // With access limited and nobody logged in, the settings button only shows a toast and
            // starts nothing.
            start.findViewById<View>(R.id.button2).performClick()
            assertEquals(app.getString(R.string.plzloginsettings), ShadowToast.getTextOfLatestToast())

            start.findViewById<View>(R.id.button1).performClick()
            // Robolectric starts no activity by itself, so the login screen is built from the
            // intent the start screen tried to start.
            val login = Robolectric.buildActivity(UserLoginActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
            StandIn.pickWaiter(login, "Ana Silva") // a supervisor
            // The PIN has to match this supervisor's PIN in the seed.
            StandIn.typePinAndLogIn(login, "1111")

            // The same start screen instance is reused; after the login, the settings button opens
            // SettingsActivity.
            start.findViewById<View>(R.id.button2).performClick()
            assertEquals(SettingsActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun languageChosenInSettingsShowsTheTextsInThatLanguage() {
        // Settings → Interface, opened as the user does
        fun interfacePage(): SettingsActivity.InterfaceSettings {
            // A new settings activity is built on each call, so the page reads the stored
            // preference afresh.
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            // Uses the framework FragmentManager, because these settings pages are
            // android.preference fragments.
            val general = settings.fragmentManager.findFragmentById(R.id.container) as SettingsActivity.GeneralSettings
            // The click listener is called directly; it starts the interface page as a second
            // SettingsActivity, which is taken from the started-activity queue.
            general.findPreference("interface").let { it.onPreferenceClickListener.onPreferenceClick(it) }
            val page = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
            return page.fragmentManager.findFragmentById(R.id.container) as SettingsActivity.InterfaceSettings
        }
        // taps Language, picks the language in its list, then opens the page again
        fun choose(name: String): String {
            val page = interfacePage()
            // The page's preferences are rows of the fragment's ListView, and row 0 is the
            // Language preference.
            val rows = page.view!!.findViewById<ListView>(android.R.id.list)
            rows.performItemClick(rows.getChildAt(0), 0, 0)
            shadowOf(Looper.getMainLooper()).idle()  // the list dialog is laid out on the next frame
            // The entries are read in the current display language, so the row is found by its
            // visible name rather than a fixed index.
            val entries = (page.findPreference("pref_key_language") as ListPreference).entries.map { it.toString() }
            // clickOnItem picks that row in the list dialog, which saves the choice.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entries.indexOf(name))
            shadowOf(Looper.getMainLooper()).idle()
            // A fresh page is opened so that its summary reflects the saved value.
            return interfacePage().findPreference("pref_key_language").summary.toString()
        }
        // Saved before any choice, so the finally block can restore it even if an assertion fails.
        val locale = Locale.getDefault()
        try {
            // English comes first and Portuguese second, so the Portuguese label in the second
            // summary shows that the texts follow the choice rather than the locale the test
            // started in.
            assertEquals("Current: English", choose("English"))
            assertEquals("Atual: Português", choose("Português"))
        } finally {
            Locale.setDefault(locale)  // the app sets the JVM's default locale
        }
    }

    /**
     * Polls for up to 10 s of wall time. Each pass drains the main looper so the result from
     * configure() can post the dialog, then sleeps 10 ms to give the background dispatcher time.
     * It throws if no dialog appears.
     */
    private fun awaitDialog(): AlertDialog {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowAlertDialog.getLatestAlertDialog()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no demo data dialog")
    }
}
