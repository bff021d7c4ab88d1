/*
 * Adds an optional typed payload to the success-or-error result, so a caller can return data along
 * with errors or in place of them. Success never has errors, while Error may still carry data.
 */
package pt.xd.xdmapi.function_response

open class FunctionResponseData<T> protected constructor(
    errorList: List<String>?,
    mustShowError: Boolean,
    val responseData: T?
): FunctionResponse(errorList, mustShowError){
    class Success<T>(responseData: T? = null): FunctionResponseData<T>(null, false, responseData)
    class Error<T> : FunctionResponseData<T>{
        constructor(error: String, mustShowError: Boolean = true, responseData: T? = null):this(mutableListOf(error), mustShowError, responseData)
        constructor(errorList: List<String>, mustShowError: Boolean = true, responseData: T? = null):super(errorList, mustShowError, responseData)
        /**
         * With no arguments the Error holds one empty message and asks for nothing to be shown.
         */
        constructor():this(mutableListOf(""), false, null)
        constructor(mustShowError: Boolean):this(mutableListOf(""), mustShowError, null)
    }
}
