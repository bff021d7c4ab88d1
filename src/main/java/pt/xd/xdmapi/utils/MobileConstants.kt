/*
 * Holds broadcast action names and numeric message identifiers, and maps an incoming message's
 * text prefix to one of those identifiers.
 */
package pt.xd.xdmapi.utils

open class MobileConstants {
    object BroadcastAction {
        /**
         * Receivers must match the string value, which differs from the constant's name.
         */
        const val BoardUpdateReceived = "BoardStatusReceived"
        const val MessageReceived = "MessageReceived"
        const val ActionSent = "ActionSent"
        const val ActionNotSent = "ActionNotSent"
        const val ActionBeingSent = "ActionBeingSent"
        const val DocumentSent = "DocumentSent"
        const val DocumentNotSent = "DocumentNotSent"
        const val DocumentBeingSent = "DocumentBeingSent"
        const val UserChanged = "UserChanged"
        const val StatusMessageChanged = "StatusMessageChanged"
        const val MwPaymentMessageReceived = "MwPaymentMessageReceived"
    }

    object MessageIdentifier {
        const val POST_DATA_LIST_IDENTIFIER = 0
        const val ACTION_SYNC_COMPLETED = 1
        const val ACTION_SYNC_FAILURE = 2
        const val AUTH_SUCCESS = 3
        const val AUTH_FAILURE = 4
        const val DOCUMENT_SYNC_COMPLETED = 5
        const val DOCUMENT_SYNC_FAILURE = 6
        const val POST_BOARD_INFO = 7
        const val GET_DATA_LIST_SYNC_FAILURE = 8
        const val POST_ENTITY = 9
    }

    companion object {
        /**
         * Tests the prefixes in order, and the first match wins. It returns -1 when none match,
         * and no prefix yields AUTH_SUCCESS or AUTH_FAILURE.
         */
        fun getMessageIdentifier(message: String): Int {
            return when {
                message.startsWith("POSTDATALIST") -> MessageIdentifier.POST_DATA_LIST_IDENTIFIER
                message.startsWith("QUEUESYNCSUCCESS") -> MessageIdentifier.ACTION_SYNC_COMPLETED
                message.startsWith("QUEUESYNCFAILED") -> MessageIdentifier.ACTION_SYNC_FAILURE
                message.startsWith("INVENTORYSYNCSUCCESS") -> MessageIdentifier.DOCUMENT_SYNC_COMPLETED
                message.startsWith("INVENTORYSYNCFAILED") -> MessageIdentifier.DOCUMENT_SYNC_FAILURE
                message.startsWith("GETDATALISTFAILURE") -> MessageIdentifier.GET_DATA_LIST_SYNC_FAILURE
                message.startsWith("POSTBOARDCONTENT") -> MessageIdentifier.POST_BOARD_INFO
                message.startsWith("POSTENTITY") -> MessageIdentifier.POST_ENTITY
                else -> -1
            }
        }

        /**
         * Puts the time first, then day-month-year.
         */
        const val DateTimeFormat = "HH:mm dd-MM-yyyy"
        /**
         * An ISO-8601-style local date-time with no time zone.
         */
        const val GlobalDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss"
    }
}
