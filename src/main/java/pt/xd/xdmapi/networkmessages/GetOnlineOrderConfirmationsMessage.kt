/*
 * Builds and reads the request for a user's online order confirmations, with the same fields as
 * the inbox request: the identifier, protocol version 1 by default, USERID and TOKEN.
 * makeDeliverable writes these into messageString and registers this instance in a
 * DeliverableMessage under its own class. parseMessage fills the fields from a received string and
 * returns the same instance, which the companion parse casts back.
 */
package pt.xd.xdmapi.networkmessages

import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class GetOnlineOrderConfirmationsMessage : INetworkMessage {
    private lateinit var messageString: String
    private var protocolVersion = 1
    private var userId: Int = 0
    /**
     * Public and lateinit, so reading it on an instance made by the no-argument constructor throws
     * until parseMessage has seen a TOKEN parameter.
     */
    lateinit var token: String

    constructor() {}

    constructor(userId: Int, token: String) {
        this.userId = userId
        this.token = token
    }

    /**
     * converts a GetOnlineOrderConfirmationsMessage object to its string representation
     */
    override fun toMessageString(): String {
        // Throws if makeDeliverable has not run yet, since messageString is only assigned there.
        return messageString
    }

    override fun makeDeliverable(): DeliverableMessage {
        val responseMessage = DeliverableMessage()
        messageString = NetworkMessageUtils.identifyMessage(Grammar.GET_ONLINE_ORDER_CONFIRMATIONS_IDENTIFIER)

        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)

        messageString += NetworkMessageUtils.addMessageParameter("USERID", userId)
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)

        responseMessage.addMessage(GetOnlineOrderConfirmationsMessage::class.java, this)

        return responseMessage
    }

    /**
     * Parses a sync getOnlineOrderConfirmations message into a GetOnlineOrderConfirmationsMessage object
     */
    override fun parseMessage(messageToParse: String): INetworkMessage {
        for (param in NetworkMessageUtils.getMessageParameters(messageToParse)) {
            val keyValue: Pair<String, String>
            try {
                keyValue = NetworkMessageUtils.getMessageKeyValue(param)
            } catch (ex: Exception) {
                //ignore the exception
                continue
            }

            when (keyValue.first) {
                "USERID" -> userId = keyValue.second.toInt()
                "TOKEN" -> token = keyValue.second
                "PROTOCOLVERSION" -> protocolVersion = keyValue.second.toInt()
            }
        }

        return this
    }

    companion object {

        /**
         * The cast holds because parseMessage returns this.
         */
        fun parse(networkMessage: String): GetOnlineOrderConfirmationsMessage = GetOnlineOrderConfirmationsMessage().parseMessage(networkMessage) as GetOnlineOrderConfirmationsMessage
    }

    object Grammar {
        const val GET_ONLINE_ORDER_CONFIRMATIONS_IDENTIFIER = "GETONLINEORDERCONFIRMATIONS"
    }
}
