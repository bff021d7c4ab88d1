/*
 * Builds and reads the POSTMOBILEITEM message, which carries one MobileItem and a
 * MobileServerIdentifier as Base64-encoded Gson JSON along with a user id, a token and a protocol
 * version. One constructor takes a token and the other a server identifier, and whichever field is
 * not given stays null but is still written by makeDeliverable. makeDeliverable assembles
 * messageString and registers this instance in a DeliverableMessage, and toMessageString returns
 * that string afterwards. parseMessage restores the item, user id, token and version from received
 * text.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64
import com.google.gson.Gson
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileServerIdentifier
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostMobileItemMessage() : INetworkMessage {
    /**
     * Identifiers for this message and its replies, plus the keys for the encoded item and the
     * encoded server identifier.
     */
    object Grammar {
        const val POST_MOBILE_ITEM_IDENTIFIER = "POSTMOBILEITEM"
        const val MOBILE_ITEM_SYNC_COMPLETED = "MOBILEITEMSYNCSUCCESS"
        const val MOBILE_ITEM_SYNC_FAILED = "MOBILEITEMSYNCFAILED"

        const val MOBILE_ITEM_PARAMETER = "MOBILEITEM"

        const val SERVER_IDENTIFIER = "SERVERIDENTIFIER"
    }

    private var protocolVersion : Int = 1

    private lateinit var messageString : String

    private var item : MobileItem? = null

    private var userId : Int = 0

    private var token : String? = null

    /**
     * Set only by the second constructor.
     */
    private var identifier : MobileServerIdentifier? = null

    /**
     * With this constructor, identifier stays null.
     */
    constructor(item : MobileItem, userId : Int, token : String) : this() {
        this.item = item
        this.userId = userId
        this.token = token
    }

    /**
     * With this constructor, token stays null and is passed to addMessageParameter as is.
     */
    constructor(item : MobileItem, userId : Int, identifier : MobileServerIdentifier) : this() {
        this.item = item
        this.userId = userId
        this.identifier = identifier
    }

    override fun toMessageString(): String {
        return this.messageString
    }

    /**
     * Fragment order is identifier, version, encoded item, USERID, TOKEN, SERVERIDENTIFIER, and
     * messageString is rebuilt on every call.
     */
    override fun makeDeliverable(): DeliverableMessage {
        val deliverableMessage = DeliverableMessage()

        val jsonString = Gson().toJson(item)

        val data = jsonString.toByteArray()
        val base64Data = Base64.encode(data, Base64.DEFAULT)

        // A null identifier serialises to the text null, so SERVERIDENTIFIER then carries the
        // Base64 of those four characters, bnVsbA==.
        val jsonServerIdentifier = Gson().toJson(identifier)
        val serverIdentifierInByteArray = jsonServerIdentifier.toByteArray()
        val serverIdentifierInBase64 = Base64.encode(serverIdentifierInByteArray, Base64.DEFAULT)

        // Assignment clears any string left over from an earlier call before the appends.
        this.messageString = NetworkMessageUtils.identifyMessage(Grammar.POST_MOBILE_ITEM_IDENTIFIER)

        this.messageString += NetworkMessageUtils.addProtocolVersion(this.protocolVersion)

        this.messageString += NetworkMessageUtils.addMessageParameter(Grammar.MOBILE_ITEM_PARAMETER, String(base64Data))

        this.messageString += NetworkMessageUtils.addMessageParameter("USERID", this.userId)

        this.messageString += NetworkMessageUtils.addMessageParameter("TOKEN", this.token)

        this.messageString += NetworkMessageUtils.addMessageParameter(Grammar.SERVER_IDENTIFIER, String(serverIdentifierInBase64))

        deliverableMessage.addMessage(PostMobileItemMessage::class.java, this)

        return deliverableMessage
    }

    /**
     * Only the four listed keys are read, and any others are ignored. A non-numeric USERID or
     * PROTOCOLVERSION throws out of this method because those parses sit outside any try.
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
                "USERID" -> this.userId = Integer.parseInt(parameterKeyValuePair.second)
                Grammar.MOBILE_ITEM_PARAMETER -> entityString = parameterKeyValuePair.second
                "TOKEN" -> this.token = parameterKeyValuePair.second
                "PROTOCOLVERSION" -> this.protocolVersion = Integer.parseInt(parameterKeyValuePair.second)
            }
        }

        // With no MOBILEITEM value, item keeps its prior value, which is null on an instance built
        // by parse.
        if (entityString.isEmpty()) {
            return this
        }

        // Bad Base64 or JSON is printed and ignored, so item stays unchanged.
        try {
            val base64DecodedData: ByteArray = Base64.decode(entityString, Base64.DEFAULT)
            val jsonString = String(base64DecodedData)

            this.item = Gson().fromJson(jsonString, MobileItem::class.java)
        } catch (e : Exception) {
            e.printStackTrace()
        }

        return this
    }

    companion object {
        /**
         * Fills a fresh instance; the cast holds because parseMessage returns this.
         */
        fun parse(networkMessage : String) : PostMobileItemMessage {
            return PostMobileItemMessage().parseMessage(networkMessage) as PostMobileItemMessage
        }
    }
}
