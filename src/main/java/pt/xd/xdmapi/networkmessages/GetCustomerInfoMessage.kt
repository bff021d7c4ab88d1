/*
 * Builds and parses the GETCUSTOMERINFO request, which carries a search TEXT and a PAGE number
 * along with a user id and token. makeDeliverable writes the identifier, protocol version and
 * parameters into messageString and then passes itself to DeliverableMessage, which reads that
 * string back. For that reason toMessageString works only after makeDeliverable. parseMessage
 * fills the fields from a received string and returns the same instance.
 */
package pt.xd.xdmapi.networkmessages

import pt.xd.xdmapi.networkutils.NetworkMessageUtils

@Suppress("MemberVisibilityCanBePrivate", "unused")
class GetCustomerInfoMessage() : INetworkMessage {
    object Grammar {
        const val GET_CUSTOMER_INFO_IDENTIFIER = "GETCUSTOMERINFO"
        const val TEXT_PARAMETER = "TEXT"
        const val PAGE_PARAMETER = "PAGE"
    }

    /**
     * Only a parsed PROTOCOLVERSION moves this away from the constant default.
     */
    private var protocolVersion = ClosingStructureVersionHandler.DEFAULT_PROTOCOL_VERSION
    private lateinit var messageString: String

    /**
     * The no-argument constructor leaves text and token uninitialized. If a parsed message lacked
     * TEXT or TOKEN, makeDeliverable throws UninitializedPropertyAccessException when it reads
     * them.
     */
    lateinit var text: String
    private var page = 0
    private var userId = 0
    lateinit var token: String

    constructor(text: String, page: Int, userId: Int, token: String): this() {
        this.text = text
        this.page = page
        this.userId = userId
        this.token = token
    }

    override fun toMessageString(): String {
        return messageString
    }

    companion object {
        fun parse(networkMessage: String): GetCustomerInfoMessage {
            return GetCustomerInfoMessage().parseMessage(networkMessage) as GetCustomerInfoMessage
        }
    }

    override fun makeDeliverable(): DeliverableMessage {
        val message = DeliverableMessage()
        messageString = NetworkMessageUtils.identifyMessage(Grammar.GET_CUSTOMER_INFO_IDENTIFIER)
        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.TEXT_PARAMETER, text)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.PAGE_PARAMETER, page)
        messageString += NetworkMessageUtils.addMessageParameter("USERID", userId)
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)

        message.addMessage(GetCustomerInfoMessage::class.java, this)
        return message
    }

    override fun parseMessage(messageToParse: String): INetworkMessage {
        val messageParameters = NetworkMessageUtils.getMessageParameters(messageToParse)

        // A parameter whose key-value split throws is skipped, and the last duplicate of a key
        // wins. A non-numeric PAGE, USERID or PROTOCOLVERSION throws NumberFormatException out of
        // the parse.
        messageParameters.forEach {
            val keyValue: Pair<String, String>
            try {
                keyValue = NetworkMessageUtils.getMessageKeyValue(it)
            } catch (ex: Exception) {
                return@forEach
            }
            when (keyValue.first) {
                "TEXT" -> text = keyValue.second
                "PAGE" -> page = keyValue.second.toInt()
                "USERID" -> userId = keyValue.second.toInt()
                "TOKEN" -> token = keyValue.second
                "PROTOCOLVERSION" -> protocolVersion = keyValue.second.toInt()
                else -> {}
            }
        }

        return this
    }
}
