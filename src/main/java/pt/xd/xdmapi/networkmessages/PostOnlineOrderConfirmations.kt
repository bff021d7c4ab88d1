/*
 * Builds and reads the wire message that posts a list of online order confirmations.
 * makeDeliverable serialises the list to JSON, Base64-encodes it and appends it with the token
 * after the identifier and protocol version. It then wraps this instance in a DeliverableMessage.
 * parseMessage, reached through the companion parse on a fresh instance, reads the token and
 * protocol version and turns the Base64 JSON back into the list.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostOnlineOrderConfirmations : INetworkMessage {

    /**
     * Holds the message identifier and the key of the encoded list; the TOKEN and PROTOCOLVERSION
     * keys are literals in the methods.
     */
    object Grammar {
        // Semantics
        const val ONLINE_ORDER_COMPLETED = "POSTONLINEORDERCOMPLETED"
        const val ONLINE_ORDER_FAILED = "POSTONLINEORDERFAILED"

        // Parameters
        const val CONFIRMATIONS_PARAMETER = "CONFIRMATIONS"

        // Messages
        const val POST_ONLINE_ORDER_IDENTIFIER = "POSTONLINEORDERCONFIRMATIONS"
    }

    /**
     * Only makeDeliverable assigns this. Calling toMessageString first throws
     * UninitializedPropertyAccessException, even on a parsed instance.
     */
    private lateinit var messageString: String
    private var protocolVersion = 1

    private var confirmations: ArrayList<OnlineOrderConfirmationInfo>? = null
    private var token: String? = null

    constructor() {}

    constructor(confirmations: ArrayList<OnlineOrderConfirmationInfo>, token: String) {
        this.confirmations = confirmations
        this.token = token
    }

    override fun toMessageString(): String {
        return messageString
    }

    companion object {
        fun parse(networkMessage: String): PostOnlineOrderConfirmations {
            val message = PostOnlineOrderConfirmations()
            return message.parseMessage(networkMessage) as PostOnlineOrderConfirmations
        }
    }

    override fun makeDeliverable(): DeliverableMessage {
        val deliverable = DeliverableMessage()
        // A null list becomes "null" and an empty list becomes "[]". Both are sent, and they
        // decode back to null and an empty list.
        val messageJson = Gson().toJson(confirmations)
        val parameter = Base64.encode(messageJson.toByteArray(), Base64.DEFAULT)

        // Identifies the message we're building
        messageString = NetworkMessageUtils.identifyMessage(Grammar.POST_ONLINE_ORDER_IDENTIFIER)
        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.CONFIRMATIONS_PARAMETER, String(parameter))
        // The token is the last parameter; the CONFIRMATIONS value before it is the Base64.DEFAULT
        // text, which contains line breaks.
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)

        deliverable.addMessage(PostOnlineOrderConfirmations::class.java, this)
        return deliverable
    }

    /**
     * Parameter keys are compared exactly. When a key appears twice, the later value wins; other
     * keys are ignored.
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
                // A field without a readable key and value is skipped rather than ending the
                // parse.
                continue
            }

            when (kvpValue.first) {
                Grammar.CONFIRMATIONS_PARAMETER -> {
                    serializedObject = kvpValue.second
                }
                "TOKEN" -> {
                    token = kvpValue.second
                }
                "PROTOCOLVERSION" -> {
                    protocolVersion = kvpValue.second.toInt()
                }
                else -> {
                }
            }
        }

        // With no CONFIRMATIONS value the list stays as it was (null after parse), but token and
        // protocolVersion are already filled.
        if (serializedObject.isEmpty()) {
            return this
        }

        try {
            val decoded = Base64.decode(serializedObject, Base64.DEFAULT)
            val decodeArray = String(decoded)
            // The TypeToken keeps the element type, so Gson builds OnlineOrderConfirmationInfo
            // items; a plain ArrayList class would give generic map entries.
            val type = object : TypeToken<ArrayList<OnlineOrderConfirmationInfo>>() {}.type
            confirmations = Gson().fromJson(decodeArray, type)
        } catch (e: Exception) {
            // Bad Base64 or JSON is printed and ignored, so confirmations keeps its earlier value
            // and this is still returned.
            e.printStackTrace()
        }

        return this
    }
}
