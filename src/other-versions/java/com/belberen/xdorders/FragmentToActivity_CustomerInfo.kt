package com.belberen.xdorders

import pt.xd.xdmapi.entities.MobileAction

/**
 * Callbacks from a customer info fragment to its hosting activity
 */
interface FragmentToActivity_CustomerInfo {
    //region main declaration
    fun  transferAction(action: MobileAction)
    /**
     * Passes a bare integer id back to the hosting activity.
     */
    fun  transferInt(id: Int)
    //endregion
}
