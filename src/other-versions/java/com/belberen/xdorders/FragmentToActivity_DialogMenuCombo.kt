package com.belberen.xdorders

/**
 * Callbacks from a menu combo dialog fragment to its hosting activity
 */
interface FragmentToActivity_DialogMenuCombo {
    //region main declaration
    fun goTo(page: Int)
    fun goToNextPage()
    fun goToPreviousPage()
    fun goToLastPage()
    /**
     * The view argument is an Int, not a View object.
     */
    fun updateWindowTo(view: Int)
    fun close(setResult: Boolean)
    //endregion
}
