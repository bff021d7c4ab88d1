/*
 * Holds the string markers and keys of a plain-text message format. "[NP]" opens each parameter,
 * "[EQ]" separates its key from its value, and "[EOM]" is named for a message's end. The other
 * constants are parameter keys and error field names that NetworkMessageUtils writes and reads
 * inside that format.
 */
package pt.xd.xdmapi.networkutils

object NetworkLanguage
{
    const val NEW_MESSAGE_END_OF_MESSAGE = "[EOM]"
    // Each parameter is written as "[NP]KEY[EQ]value", so neither marker may appear inside a key
    // or a value.
    const val NEW_MESSAGE_PARAMETER_KEY = "[NP]"
    const val NEW_MESSAGE_PARAMETER_VALUE = "[EQ]"

    const val KEY_PROTOCOL_VERSION_IDENTIFIER = "PROTOCOLVERSION"
    const val KEY_SYNC_VERSION_IDENTIFIER = "SYNCVERSION"
    const val KEY_SERVER_IDENTIFIER = "SERVERIDENTIFIER"
    const val KEY_APPLICATION_VERSION = "APPVERSION"

    const val KEY_USER_ID = "USERID"
    const val KEY_LICENSE = "LICENSE"

    const val KEY_PENDING_MESSAGES = "MESSAGES"

    const val KEY_MESSAGE_ID = "MESSAGEID"
    const val KEY_MESSAGE_TYPE = "MESSAGETYPE"

    const val KEY_MESSAGE_OK = "MESSAGEOK"
    const val KEY_MESSAGE_GENERIC_ERROR = "MESSAGEERROR"
    const val KEY_MESSAGE_SERVER_NOT_AUTHORIZED = "NOTAUTHORIZED"
    const val KEY_SERVER_DISCONNECTED = "SERVERDISCONNECTED"
    const val KEY_MORE_INFO = "MOREINFO"
    const val KEY_TOKEN = "TOKEN"

    const val ERROR_ID_PARAMETER: String = "ERRORID"
    const val ERROR_DESCRIPTION_PARAMETER: String = "ERRORDESCRIPTION"
}
