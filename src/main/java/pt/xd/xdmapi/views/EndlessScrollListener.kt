/*
 * Tracks the list's row count between scroll callbacks to decide when to request another page. It
 * avoids asking again while a requested page has not yet arrived.
 */
package pt.xd.xdmapi.views

import android.widget.AbsListView

/**
 * Asks for the next page when the list is scrolled near its end. Pages start at 1; onLoadMore
 * returns whether rows were added.
 */
abstract class EndlessScrollListener(private val visibleThreshold: Int = 5) : AbsListView.OnScrollListener {
    private var currentPage = 1
    private var previousTotalItemCount = 0
    private var loading = false

    abstract fun onLoadMore(page: Int, totalItemsCount: Int): Boolean

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Fewer rows than before means the data was reset, so paging starts over from page 1.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1
            previousTotalItemCount = totalItemCount
        }
        // A higher row count means the awaited page arrived, so requests may resume.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        // For example, with 20 rows, first visible 12, 4 visible and threshold 5, 12+4+5=21 ≥ 20,
        // so page 2 is requested.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            // When onLoadMore returns false, nothing is awaited and the page number stays, so the
            // same page is asked again on the next scroll.
            loading = onLoadMore(currentPage + 1, totalItemCount)
            if (loading) currentPage++
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
}
