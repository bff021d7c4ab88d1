/*
 * Decides whether a table may take a new action by scanning the local action queue for an external
 * payment on that table that the server has not confirmed. Success means the table is free. The
 * error carries the localized message and the blocking action.
 */
package com.belberen.xdorders.ui.pick_board

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.di.component.DaggerOfflineDataProviderComponent
import com.belberen.xdorders.domain.utils.Application
import pt.xd.xdmapi.R
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.function_response.FunctionResponseData

/**
 * A payment already charged on an external (card) terminal lives in the send queue until the server
 * has it (status 4). Until then its table takes no new action.
 */
class ExternalPaymentBoardPickingValidator {

    /**
     * The error carries the queued payment action, so the caller can point the user at it.
     */
    fun canReceiveNewAction(boardId: Long): FunctionResponseData<MobileAction> {
        // A new provider is obtained from a fresh component on every call.
        val dataProvider = DaggerOfflineDataProviderComponent.create().offlineDataProvider
        val pendingExternalPayment = dataProvider
            .getActions(false, 0, 1, OfflineDataProvider.Order.Ascendant, Int.MAX_VALUE)
            .firstOrNull { it.table == boardId && it.status != 4 && it.externalPaymentDetails != null }
            ?: return FunctionResponseData.Success()

        return FunctionResponseData.Error(
            Application.instance.getString(R.string.incompleteTransaction),
            true,
            pendingExternalPayment
        )
    }
}
