/*
 * Builds and reads the wire message that posts one mobile user. makeDeliverable turns the user
 * into JSON, Base64-encodes it and appends it to the message string after the identifier and
 * protocol version, followed by the user id and token. It then wraps this instance in a
 * DeliverableMessage. The companion parse runs parseMessage on a fresh instance, which fills
 * userId, token and protocolVersion from the matching parameters and decodes the user back.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64

import com.google.gson.Gson

import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostMobileUserMessage : INetworkMessage {

    /**
     * Holds the message identifier and the key of the encoded user; the USERID, TOKEN and
     * PROTOCOLVERSION keys are written as literals in makeDeliverable and parseMessage.
     */
    object Grammar {
        // Messages
        const val POST_MOBILE_USER_IDENTIFIER = "POSTMOBILEUSER"

        // Semantics
        const val MOBILE_USER_SYNC_COMPLETED = "MOBILEUSERSYNCSUCCESS"
        const val MOBILE_USER_SYNC_FAILED = "MOBILEUSERSYNCFAILED"

        // Parameters
        const val MOBILE_USER_PARAMETER = "MOBILEUSER"
    }

    /**
     * Only makeDeliverable assigns this. Because it is lateinit, calling toMessageString first
     * throws UninitializedPropertyAccessException, and that includes instances built by parse.
     */
    private lateinit var messageString: String
    private var protocolVersion = 1

    var user: MobileUser? = null
    var userId: Int = 0
    var token: String? = null

    constructor() {}

    constructor(user: MobileUser, userId: Int, token: String) {
        this.user = user
        this.userId = userId
        this.token = token
    }

    override fun toMessageString(): String {
        return messageString
    }

    companion object {
        fun parse(networkMessage: String): PostMobileUserMessage {
            val message = PostMobileUserMessage()
            return message.parseMessage(networkMessage) as PostMobileUserMessage
        }
    }

    override fun makeDeliverable(): DeliverableMessage {
        val deliverable = DeliverableMessage()
        // Gson writes a null user as the text "null", so the parameter is still sent and decodes
        // back to a null user.
        val messageJson = Gson().toJson(user)
        // With Base64.DEFAULT the encoded text is wrapped with line breaks and ends with a
        // newline.
        val parameter = Base64.encode(messageJson.toByteArray(), Base64.DEFAULT)

        // Identifies the message we're building
        messageString = NetworkMessageUtils.identifyMessage(Grammar.POST_MOBILE_USER_IDENTIFIER)
        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.MOBILE_USER_PARAMETER, String(parameter))
        messageString += NetworkMessageUtils.addMessageParameter("USERID", userId)
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)

        // Registers this instance under its class, so the deliverable carries the object whose
        // messageString was just built.
        deliverable.addMessage(PostMobileUserMessage::class.java, this)
        return deliverable
    }

    /**
     * Keys are matched exactly. A repeated key keeps its last value, and unknown keys are ignored.
     */
    override fun parseMessage(messageToParse: String): INetworkMessage {
        var serializedObject = ""
        // Get a list of everything
        val fields = NetworkMessageUtils.getMessageParameters(messageToParse)
        var field: String
        for (i in fields.indices) {
            field = fields[i]
            // Try to match the parameter with a field
            val kvpValue = try {
                NetworkMessageUtils.getMessageKeyValue(field)
            } catch (npae: Exception) {
                // A field whose key and value cannot be extracted is skipped, and parsing goes on
                // with the next one.
                continue
            }

            when (kvpValue.first) {
                Grammar.MOBILE_USER_PARAMETER -> {
                    serializedObject = kvpValue.second
                }
                "USERID" -> {
                    userId = kvpValue.second.toInt()
                }
                "TOKEN" -> {
                    token = kvpValue.second
                }
                "PROTOCOLVERSION" -> {
                    protocolVersion = kvpValue.second.toInt()
                }
                else -> {}
            }
        }

        // Without a MOBILEUSER value, user keeps its earlier value (null on a parse instance),
        // while userId and token are already set.
        if (serializedObject.isEmpty()) {
            return this
        }

        // Base64 and JSON errors are printed and swallowed, leaving user unchanged; this is still
        // returned.
        try {
            val decoded = Base64.decode(serializedObject, Base64.DEFAULT)
            val decodeArray = String(decoded)
            user = Gson().fromJson(decodeArray, MobileUser::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return this
    }
}
