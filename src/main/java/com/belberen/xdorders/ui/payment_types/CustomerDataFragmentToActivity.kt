/*
 * Callback contract passing a MobileAction or an integer id onward.
 */
package com.belberen.xdorders.ui.payment_types

import pt.xd.xdmapi.entities.MobileAction

interface CustomerDataFragmentToActivity {
    fun transferAction(action: MobileAction)
    fun transferInt(id: Int)
}
