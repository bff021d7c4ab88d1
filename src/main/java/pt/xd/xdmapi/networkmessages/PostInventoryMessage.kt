/*
 * Builds and reads the POSTINVENTORY text message, which carries one MobileDocument as
 * Base64-encoded Gson JSON along with a token and a protocol version. makeDeliverable serialises
 * the document, assembles messageString from NetworkMessageUtils fragments and wraps this instance
 * in a DeliverableMessage. toMessageString only returns that stored string, so it must be called
 * after makeDeliverable. parseMessage runs the reverse path, filling token, protocolVersion and
 * document from a received string. The nested Success and Failure types read the server's replies,
 * and only Failure pulls any content out of them.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64
import com.google.gson.Gson
import pt.xd.xdmapi.entities.MobileDocument
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostInventoryMessage() : INetworkMessage {

    /**
     * The identifier names the message, and DOCUMENT_PARAMETER is the key under which the encoded
     * document travels.
     */
    object Grammar {
        const val POST_MOBILE_INVENTORY_IDENTIFIER = "POSTINVENTORY"

        const val DOCUMENT_PARAMETER = "INVENTORY"
    }

    /**
     * Used only on the receiving side: both outgoing methods throw NotImplementedError and
     * parseMessage ignores its input, so a Success carries no data beyond its type.
     */
    class Success : INetworkMessage {
        object Grammar {
            const val DOCUMENT_SYNC_COMPLETED_IDENTIFIER = "INVENTORYSYNCSUCCESS"
        }

        override fun toMessageString(): String {
            throw NotImplementedError()
        }

        override fun makeDeliverable(): DeliverableMessage {
            throw NotImplementedError()
        }

        override fun parseMessage(messageToParse: String): INetworkMessage {
            return this
        }

        companion object {
            fun parse(networkMessage : String) : Success {
                // parseMessage returns the same instance, so the cast to Success holds.
                return Success().parseMessage(networkMessage) as Success
            }
        }
    }

    class Failure : INetworkMessage {
        /**
         * Stays 0 when the reply has no ERRORID parameter.
         */
        var errorId : Int = 0

        /**
         * Stays null unless an ERRORDESCRIPTION parameter is present, and its value is
         * Base64-decoded before it is stored.
         */
        var errorDescription : String? = null

        object Grammar {
            const val DOCUMENT_SYNC_FAILURE_IDENTIFIER = "INVENTORYSYNCFAILED"
        }

        override fun toMessageString(): String {
            throw NotImplementedError()
        }

        override fun makeDeliverable(): DeliverableMessage {
            throw NotImplementedError()
        }

        /**
         * Keys must match exactly, unknown keys are ignored, and a repeated key overwrites the
         * earlier value. Unlike the outer parseMessage, this one does not catch a parameter that
         * getMessageKeyValue cannot split, so that exception leaves the method.
         */
        override fun parseMessage(messageToParse: String): INetworkMessage {
            NetworkMessageUtils.getMessageParameters(messageToParse).forEach { item ->
                val parameterKeyValuePair : Pair<String, String> = NetworkMessageUtils.getMessageKeyValue(item)
                // A non-numeric ERRORID such as abc becomes 1100 rather than failing, while an
                // ERRORDESCRIPTION that is not valid Base64 makes Base64.decode throw.
                when (parameterKeyValuePair.first) {
                    "ERRORID" -> { errorId = try { Integer.parseInt(parameterKeyValuePair.second) } catch (e : Exception) { 1100 } }
                    "ERRORDESCRIPTION" -> { val decodedByteArray = Base64.decode(parameterKeyValuePair.second, Base64.DEFAULT) ; errorDescription = String(decodedByteArray) }
                }
            }

            return this
        }

        companion object {
            fun parse(networkMessage : String) : Failure {
                return Failure().parseMessage(networkMessage) as Failure
            }
        }
    }

    private var protocolVersion : Int = 1

    /**
     * Only makeDeliverable sets this field, so calling toMessageString earlier throws
     * UninitializedPropertyAccessException, and parseMessage never fills it.
     */
    private lateinit var messageString : String

    /**
     * Null after the no-argument constructor until parseMessage decodes a document.
     */
    private var document : MobileDocument? = null

    private var token : String? = null

    /**
     * Sending-side constructor; parse uses the no-argument one to get an empty instance to fill.
     */
    constructor(document : MobileDocument, token : String) : this() {
        this.document = document
        this.token = token
    }

    override fun toMessageString(): String {
        return this.messageString
    }

    /**
     * Rebuilds messageString on every call, appending fragments in this order: identifier,
     * protocol version, encoded document, token.
     */
    override fun makeDeliverable(): DeliverableMessage {
        val deliverableMessage = DeliverableMessage()

        // A null document serialises to the JSON text null, which is still encoded and sent.
        val jsonString = Gson().toJson(this.document)

        val data = jsonString.toByteArray()
        val base64Data = Base64.encode(data, Base64.DEFAULT)

        // Plain assignment here, not +=, discards any string left over from an earlier call.
        this.messageString = NetworkMessageUtils.identifyMessage(Grammar.POST_MOBILE_INVENTORY_IDENTIFIER)

        this.messageString += NetworkMessageUtils.addProtocolVersion(this.protocolVersion)

        this.messageString += NetworkMessageUtils.addMessageParameter(Grammar.DOCUMENT_PARAMETER, String(base64Data))

        this.messageString += NetworkMessageUtils.addMessageParameter("TOKEN", this.token)

        deliverableMessage.addMessage(PostInventoryMessage::class.java, this)

        return deliverableMessage
    }

    /**
     * Fills the fields from a received string and returns this same instance. A repeated key
     * overwrites the earlier value, and a non-numeric PROTOCOLVERSION throws NumberFormatException
     * out of the method because that parse sits outside any try.
     */
    override fun parseMessage(messageToParse: String): INetworkMessage {
        var entityString = ""

        NetworkMessageUtils.getMessageParameters(messageToParse).forEach { item ->
            val parameterKeyValuePair : Pair<String, String>

            try {
                parameterKeyValuePair = NetworkMessageUtils.getMessageKeyValue(item)
            } catch (e : Exception) {
                // skip parameters that can't be split into key and value
                return@forEach
            }

            when (parameterKeyValuePair.first) {
                "TOKEN" -> this.token = parameterKeyValuePair.second
                Grammar.DOCUMENT_PARAMETER -> entityString = parameterKeyValuePair.second
                "PROTOCOLVERSION" -> this.protocolVersion = Integer.parseInt(parameterKeyValuePair.second)
            }
        }

        // When INVENTORY is missing or empty, document keeps its prior value, which is null on an
        // instance built by parse.
        if (entityString.isEmpty()) {
            return this
        }

        // Base64 and JSON errors are printed and swallowed, so document keeps its prior value and
        // this is still returned.
        try {
            val base64DecodedData: ByteArray = Base64.decode(entityString, Base64.DEFAULT)
            val jsonString = String(base64DecodedData)

            this.document = Gson().fromJson(jsonString, MobileDocument::class.java)
        } catch (e : Exception) {
            e.printStackTrace()
        }

        return this
    }

    companion object {
        /**
         * Entry point for incoming text; the cast holds because parseMessage returns this.
         */
        fun parse(networkMessage : String) : PostInventoryMessage {
            return PostInventoryMessage().parseMessage(networkMessage) as PostInventoryMessage
        }
    }
}
