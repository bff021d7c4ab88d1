/*
 * Callbacks a menu combo page uses to close its host or move between pages.
 */
package com.belberen.xdorders.ui.menu_combo

interface MenuComboDialogFragmentToActivityInterface {
    fun close(setResult: Boolean)

    fun goToNextPage()

    fun goToPreviousPage()

    fun updateWindowTo(view: Int)

    fun goToLastPage()

    fun goTo(page: Int)
}
