/*
 * A horizontally scrolling row of text tabs, one per adapter page, kept in step with a ViewPager.
 * Tapping a tab sets the pager's page. The pager's page changes come back through pageListener,
 * which bolds the tab and scrolls it into view.
 */
package pt.xd.xdmapi.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * Strip of tabs for a ViewPager: one tab per page title; a tap selects its page and the selected
 * tab is shown in bold.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    /**
     * This is the only child the scroll view holds; tabs are added to it.
     */
    private val strip = LinearLayout(context)
    private var viewPager: ViewPager? = null
    /**
     * A single instance is kept so the same listener can be removed when the pager changes.
     */
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = select(position)
    }

    init {
        isHorizontalScrollBarEnabled = false
        // This stretches the strip to the full width when the tabs are narrower, so their weights
        // share the space.
        isFillViewport = true
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(viewPager: ViewPager?) {
        // Old tabs are cleared first, so calling this again never duplicates them.
        strip.removeAllViews()
        // The strip may be moved to another pager (or set again): the old pager stops driving it.
        this.viewPager?.removeOnPageChangeListener(pageListener)
        // A null pager leaves the strip empty and unhooked.
        this.viewPager = viewPager ?: return
        // A pager without an adapter has no titles, so no tabs are built.
        val adapter = viewPager.adapter ?: return
        // 12 dp of padding in pixels; for example, 18 px at density 1.5.
        val padding = (12 * resources.displayMetrics.density).toInt()
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.setPadding(padding, padding, padding, padding)
            // The tap only moves the pager; the bold style follows through onPageSelected.
            tab.setOnClickListener { viewPager.currentItem = i }
            strip.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        viewPager.addOnPageChangeListener(pageListener)
        // Marks the current page at once, since onPageSelected fires only on a change.
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until strip.childCount) {
            (strip.getChildAt(i) as TextView).setTypeface(null, if (i == position) Typeface.BOLD else Typeface.NORMAL)
        }
        // A position with no tab is ignored instead of failing.
        strip.getChildAt(position)?.let { smoothScrollTo(it.left, 0) }
    }
}
