/*
 * Loads every binding class from the build output by reflection and calls its static
 * inflate(LayoutInflater). All failures are collected into one message, so a single run reports
 * every broken layout.
 */
package com.belberen.xdorders

import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Every view-binding class inflates its layout under the app theme and finds each view it binds. */
@RunWith(RobolectricTestRunner::class)
class LayoutBindingTest {
    @Test
    fun everyBindingInflatesAndBindsItsLayout() {
        // The themed context makes theme attributes in the layouts resolve as they do in the app.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Light))
        // The path is relative to the test's working directory; the !! fails the test at once if
        // the folder is missing.
        val names = File("target/classes/com/belberen/xdorders/databinding").list()!!
            .filter { it.endsWith("Binding.class") }.map { it.removeSuffix(".class") }.sorted()
        val failures = names.mapNotNull { name ->
            runCatching {
                // invoke wraps errors, so the failure text digs up to two causes deep to report
                // the inflation error itself.
                Class.forName("com.belberen.xdorders.databinding.$name")
                    .getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            }.exceptionOrNull()?.let { e -> "$name: ${(e.cause ?: e).let { c -> c.cause ?: c }}" }
        }
        // The count is pinned, so adding or losing a binding class also fails the test.
        assertEquals(69, names.size)
        // Comparing with "" prints every failing binding in the assertion message.
        assertEquals("", failures.joinToString("\n"))
    }
}
