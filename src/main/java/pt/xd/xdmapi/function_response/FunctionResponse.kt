/*
 * Represents the result of an operation: Success carries no errors, while Error carries one or
 * more messages and a changeable flag saying whether they should be shown. indexedErrorMessages
 * turns those messages into display text.
 */
package pt.xd.xdmapi.function_response

open class FunctionResponse protected constructor(
    private val errorList: List<String>?,
    var mustShowError: Boolean
)  {
    class Success : FunctionResponse(null, false)
    class Error : FunctionResponse{
        constructor (error: String, mustShowError: Boolean = true):this(mutableListOf(error), mustShowError)
        constructor (errorList: List<String>, mustShowError: Boolean = true):super(errorList, mustShowError)
        /**
         * Stores one empty message, so indexedErrorMessages returns "" for this error.
         */
        constructor (mustShowError: Boolean):this(mutableListOf(""), mustShowError)

    }

    val indexedErrorMessages: String get() {
        errorList ?: return ""
        if(errorList.isEmpty()) return ""
        if(errorList.size == 1) return errorList.first()
        // Numbers each message when there are several, for example ["a","b"] becomes "1 - a\n\n2 -
        // b".
        val indexedList = errorList.map { "${errorList.indexOf(it) + 1} - $it" }
        return indexedList.joinToString ( separator = "\n\n" )
    }
}
