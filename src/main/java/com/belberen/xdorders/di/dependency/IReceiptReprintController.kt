/*
 * Suspending contract that reprints a receipt of the given type; its response also carries a
 * reprint type.
 */
package com.belberen.xdorders.di.dependency

import pt.xd.xdmapi.function_response.FunctionResponseData
import pt.xd.xdmapi.utils.Enumerator

interface IReceiptReprintController {
    suspend fun reprintReceipt(reprintReceiptType: Enumerator.ReprintReceiptType): FunctionResponseData<Enumerator.ReprintReceiptType>
}
