/*
 * Wraps FunctionResponseData for receipt reprint calls, passing the error list, error flag and
 * payload unchanged to the base class.
 */
package com.belberen.xdorders.data

import pt.xd.xdmapi.function_response.FunctionResponseData

open class ReceiptReprintFunctionResponse<T>(
    errorList: List<String>,
    mustShowError: Boolean,
    responseData: T
) : FunctionResponseData<T>(
    errorList = errorList,
    mustShowError = mustShowError,
    responseData = responseData
){
    /**
     * Preset for a pending result that fixes an empty error list and no shown error, so only the
     * payload is supplied.
     */
    class WaitingResponse<T>(responseData: T) : ReceiptReprintFunctionResponse<T>(
        errorList = arrayListOf(),
        mustShowError = false,
        responseData = responseData
    )
}
