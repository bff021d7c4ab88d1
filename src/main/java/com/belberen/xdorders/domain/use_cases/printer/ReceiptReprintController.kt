package com.belberen.xdorders.domain.use_cases.printer

import com.belberen.xdorders.di.dependency.IReceiptReprintController
import pt.xd.xdmapi.function_response.FunctionResponseData
import pt.xd.xdmapi.utils.Enumerator

class ReceiptReprintController : IReceiptReprintController {
    override suspend fun reprintReceipt(reprintReceiptType: Enumerator.ReprintReceiptType): FunctionResponseData<Enumerator.ReprintReceiptType> {
        // Throws instead of returning an error response, so callers get an exception rather than a
        // FunctionResponseData.
        throw NotImplementedError("Receipt reprinting is not implemented on Original Variant.")
    }
}
