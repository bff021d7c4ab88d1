/*
 * Builds and reads the request for a user's inbox. A user id and token are either given to the
 * constructor and written by makeDeliverable into messageString, or read back from a received
 * string by parseMessage, which fills this instance and returns it. makeDeliverable must run
 * before toMessageString, because the lateinit messageString is only assigned there.
 */
package pt.xd.xdmapi.networkmessages

import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class GetInboxMessage : INetworkMessage {
    /**
     * Sent as the protocol version parameter; parseMessage overwrites it whenever the received
     * text carries PROTOCOLVERSION.
     */
    private var protocolVersion = 2
    private var userId: Int = 0
    lateinit var token: String

    private lateinit var messageString: String

    constructor() {}

    constructor(userId: Int, token: String) {
        this.userId = userId
        this.token = token
    }

    /**
     * converts a GetInboxMessage object to its string representation
     */
    override fun toMessageString(): String = messageString

    override fun makeDeliverable(): DeliverableMessage {
        val responseMessage = DeliverableMessage()
        // Plain assignment restarts the string, so a second call to makeDeliverable rebuilds it
        // instead of repeating the parameters.
        messageString = NetworkMessageUtils.identifyMessage(Grammar.GET_INBOX_IDENTIFIER)

        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)

        messageString += NetworkMessageUtils.addMessageParameter("USERID", userId)
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)

        responseMessage.addMessage(GetInboxMessage::class.java, this)

        return responseMessage
    }

    /**
     * Parses a sync getInbox message into a GetInboxMessage object
     */
    override fun parseMessage(messageToParse: String): INetworkMessage {
        for (param in NetworkMessageUtils.getMessageParameters(messageToParse)) {
            val keyValue: Pair<String, String>
            try {
                // Parameters that cannot be split into a key and value are skipped, but a
                // non-numeric USERID or PROTOCOLVERSION still throws from toInt below.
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

        fun parse(networkMessage: String): GetInboxMessage = GetInboxMessage().parseMessage(networkMessage) as GetInboxMessage
    }

    object Grammar {
        const val GET_INBOX_IDENTIFIER = "GETINBOX"
    }
}
