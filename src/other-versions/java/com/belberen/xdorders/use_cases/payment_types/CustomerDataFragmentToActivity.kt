/*
 * Callbacks for handing an action or an integer id to a host activity.
 */
package com.belberen.xdorders.use_cases.payment_types

import pt.xd.xdmapi.entities.MobileAction

interface CustomerDataFragmentToActivity {

    fun transferAction(action: MobileAction)
    fun transferInt(id: Int)
}
