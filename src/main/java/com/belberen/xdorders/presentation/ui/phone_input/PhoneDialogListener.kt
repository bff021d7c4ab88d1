/*
 * Callback interface whose single method reports a confirm click to the implementer.
 */
package com.belberen.xdorders.presentation.ui.phone_input

interface PhoneDialogListener {
    fun onConfirmClick()
}
