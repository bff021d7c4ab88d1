/*
 * Runs under Robolectric against the test application, whose database instance is held in a
 * static, so closing it around every test keeps rows queued by one test out of the next. The
 * paging and port tests build real activities with setup(), so their views and preference fragment
 * exist before they are looked up.
 */
package pt.xd.xdmapi

import android.os.Looper
import android.preference.EditTextPreference
import android.preference.PreferenceFragment
import android.widget.ExpandableListView
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.presentation.ui.settings.SettingsActivity
import com.belberen.xdorders.ui.list_actions.ListActionsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Hash

/**
 * Library parts the screens rest on: the PIN hash login compares, the action log's paging and the
 * port setting kept as a number.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Annotated for both sides, so each test starts and ends with no open instance.
     */
    @Before
    @After
    fun closeDatabase() {
        pt.xd.xdmapi.OfflineDataProvider.closeInstance()
    }

    @Test
    fun pinHashIsLowercaseHexSha256() {
        // The server sends users' passwords in this form; login compares it with the typed PIN.
        assertEquals("03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4", Hash.GetSHA256("1234"))
    }

    @Test
    fun actionLogLoadsTheNextHundredWhenScrolledToTheEnd() {
        val dataProvider = OfflineDataProvider(app)
        // Queues 101 actions with tables 1 to 101 (it + 1). That is one more than the 100 rows the
        // first page shows, so the second page must hold exactly one row.
        repeat(101) { dataProvider.sendToQueue(MobileAction(mobileUserId = 1, action = 1).apply { table = it + 1L }) }

        val activity = Robolectric.buildActivity(ListActionsActivity::class.java).setup().get()
        val list = activity.findViewById<ExpandableListView>(R.id.listView)
        assertEquals(100, list.expandableListAdapter.groupCount)

        // Selecting row 99, the last row of the first page, stands for scrolling to the end.
        // Idling the main looper then runs the load that follows before the count is read.
        list.setSelection(99)
        shadowOf(Looper.getMainLooper()).idle()

        // Page 2 once: the 101st action, no repeat of the first hundred.
        assertEquals(101, list.expandableListAdapter.groupCount)
    }

    @Test
    fun portTypedInSettingsIsStoredAsANumber() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val page = activity.fragmentManager.findFragmentById(R.id.container) as PreferenceFragment
        val port = page.findPreference("pref_key_port") as EditTextPreference
        // 8978 is the value the page shows before any edit.
        assertEquals("8978", port.text)

        // What the preference's dialog does on OK.
        port.text = "9001"

        // Application[app] reads the saved settings back, and the test needs the int 9001 there,
        // not the typed string.
        assertEquals(9001, Application[app].port)
    }
}
