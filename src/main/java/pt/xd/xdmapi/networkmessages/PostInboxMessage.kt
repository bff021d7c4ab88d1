/*
 * Sends and reads a list of InboxBE messages together with a token. For sending, the two-argument
 * constructor supplies the list and token. makeDeliverable turns the list into Gson JSON,
 * Base64-encodes it, writes header, MESSAGES and TOKEN parameters into messageString and wraps
 * this instance in a DeliverableMessage; toMessageString then returns that text. For receiving,
 * parse uses the empty constructor, and parseMessage fills in the token, protocol version and
 * decoded list.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostInboxMessage : INetworkMessage {

    /**
     * Set only by makeDeliverable, so calling toMessageString before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messageString: String
    private var messages: ArrayList<InboxBE>? = null
    private var token: String? = null
    private var protocolVersion: Int = 1

    constructor()

    constructor(messages: ArrayList<InboxBE>, token: String) {
        this.messages = messages
        this.token = token
    }

    override fun toMessageString(): String {
        return this.messageString
    }

    override fun makeDeliverable(): DeliverableMessage {
        val message = DeliverableMessage()

        // With the empty constructor, messages is null and Gson writes the JSON literal null.
        val messagesJson = Gson().toJson(messages)
        val encodedMessages: ByteArray = Base64.encode(messagesJson.toByteArray(), Base64.DEFAULT)

        //Header
        messageString = NetworkMessageUtils.identifyMessage(Grammar.POST_INBOX_IDENTIFIER)
        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)
        //Parameters
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.MESSAGES_PARAMETER, String(encodedMessages))
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)

        message.addMessage(PostInboxMessage::class.java, this)

        return message
    }

    override fun parseMessage(messageToParse: String): INetworkMessage {
        val parameters = NetworkMessageUtils.getMessageParameters(messageToParse)
        var listEntityString = ""

        for (parameter in parameters) {
            // The key/value Pair is destructured here, and a parameter that cannot be split is
            // skipped.
            val (first, second) = try {
                NetworkMessageUtils.getMessageKeyValue(parameter)
            } catch (ignored: Exception) {
                continue
            }
            when (first) {
                "TOKEN" -> {
                    token = second
                }
                Grammar.MESSAGES_PARAMETER -> listEntityString = second
                "PROTOCOLVERSION" -> protocolVersion = second.toInt()
            }

        }

        // Without a MESSAGES value, the list keeps its previous content, which is null for
        // instances created by parse.
        if (listEntityString.isEmpty()) return this

        try {
            val messagesJson = String(Base64.decode(listEntityString, Base64.DEFAULT))
            val listType = object : TypeToken<ArrayList<InboxBE>>() {

            }.type
            messages = Gson().fromJson<ArrayList<InboxBE>>(messagesJson, listType)
        } catch (e: Exception) {
            // Decode and JSON failures are printed and swallowed, leaving messages unchanged.
            e.printStackTrace()
        }

        return this
    }

    object Grammar {
        const val POST_INBOX_IDENTIFIER = "POSTINBOX"
        const val MESSAGES_PARAMETER = "MESSAGES"
        const val INBOX_SYNC_COMPLETED = "POSTINBOXSYNCSUCCESS"
        const val INBOX_SYNC_FAILED = "POSTINBOXSYNCFAILED"
    }

    companion object {
        fun parse(networkMessage: String): PostInboxMessage {
            val message = PostInboxMessage()
            return message.parseMessage(networkMessage) as PostInboxMessage
        }
    }
}
