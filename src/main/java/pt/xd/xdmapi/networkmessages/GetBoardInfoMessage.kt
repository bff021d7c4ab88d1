/*
 * Builds and parses the GETBOARDCONTENT request, which asks for a board's content by board id and
 * request type for a user and token. makeDeliverable writes the identifier, protocol version and
 * parameters into messageString. It then passes itself to DeliverableMessage, which reads that
 * string back through toMessageString, so toMessageString works only after makeDeliverable.
 * parseMessage fills the same fields from a received string and returns the same instance, so
 * parse followed by makeDeliverable re-encodes a received request.
 */
package pt.xd.xdmapi.networkmessages

import pt.xd.xdmapi.networkutils.NetworkMessageUtils

@Suppress("MemberVisibilityCanBePrivate", "unused")
class GetBoardInfoMessage() : INetworkMessage {
    object Grammar {
        const val GET_BOARD_CONTENT_IDENTIFIER = "GETBOARDCONTENT"
        const val BOARD_ID_PARAMETER = "BOARDID"
        const val TYPE_PARAMETER = "TYPE"
    }

    /**
     * These are the intended values for TYPE; nothing here checks that type is one of them.
     */
    object RequestType {
        const val ONLY_CONTENT = 0
        const val WITH_SUBTOTAL = 1
        const val WITH_STATUS = 2
    }

    /**
     * Starts from the constant default, not from the shared
     * ClosingStructureVersionHandler.protocolVersion; only a parsed PROTOCOLVERSION changes it.
     */
    private var protocolVersion = ClosingStructureVersionHandler.DEFAULT_PROTOCOL_VERSION
    private lateinit var messageString: String

    private var boardId: Long? = 0
    private var type = 0
    private var userId = 0
    private var token: String? = null

    constructor(boardId: Long, type: Int, userId: Int, token: String): this() {
        this.boardId = boardId
        this.type = type
        this.userId = userId
        this.token = token
    }

    override fun toMessageString(): String {
        return messageString
    }

    companion object {
        fun parse(networkMessage: String): GetBoardInfoMessage {
            return GetBoardInfoMessage().parseMessage(networkMessage) as GetBoardInfoMessage
        }
    }

    override fun makeDeliverable(): DeliverableMessage {
        val message = DeliverableMessage()
        messageString = NetworkMessageUtils.identifyMessage(Grammar.GET_BOARD_CONTENT_IDENTIFIER)
        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)
        // A received BOARDID that failed toLongOrNull leaves boardId null, and this !! then throws
        // a NullPointerException.
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.BOARD_ID_PARAMETER, boardId!!.toString())
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.TYPE_PARAMETER, type)
        messageString += NetworkMessageUtils.addMessageParameter("USERID", userId)
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)

        message.addMessage(GetBoardInfoMessage::class.java, this)
        return message
    }

    override fun parseMessage(messageToParse: String): INetworkMessage {
        val messageParameters = NetworkMessageUtils.getMessageParameters(messageToParse)

        // A parameter whose key-value split throws is skipped. A later duplicate of a key
        // overwrites the earlier one, and unlisted keys are ignored. A non-numeric TYPE, USERID or
        // PROTOCOLVERSION throws NumberFormatException out of the parse.
        messageParameters.forEach {
            val keyValue: Pair<String, String>
            try {
                keyValue = NetworkMessageUtils.getMessageKeyValue(it)
            } catch (ex: Exception) {
                return@forEach
            }
            when (keyValue.first) {
                "BOARDID" -> boardId = keyValue.second.toLongOrNull()
                "TYPE" -> type = keyValue.second.toInt()
                "USERID" -> userId = keyValue.second.toInt()
                "TOKEN" -> token = keyValue.second
                "PROTOCOLVERSION" -> protocolVersion = keyValue.second.toInt()
                else -> {}
            }
        }

        return this
    }
}
