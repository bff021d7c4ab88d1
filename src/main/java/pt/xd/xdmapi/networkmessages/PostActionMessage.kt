/*
 * Sends a MobileAction to the server and reads the two replies to it. makeDeliverable turns the
 * action into JSON with Gson, Base64-encodes it and puts it under the QUEUE parameter next to the
 * protocol version and token; parseMessage reverses those steps. The nested Success and Failure
 * types only parse: they read a sync version or error details plus an optional Base64 JSON list of
 * InboxBE entries, and their toMessageString and makeDeliverable throw NotImplementedError.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostActionMessage : INetworkMessage {
    private var protocolVersion = 2
    private var action: MobileAction? = null
    /**
     * Nullable, but makeDeliverable requires it: the !! there throws when no token was given or
     * parsed.
     */
    private var token: String? = null

    private lateinit var messageString: String

    constructor() {}

    constructor(action: MobileAction, token: String) {
        this.action = action
        this.token = token
    }

    /**
     * converts a PostActionMessage object to its string representation
     */
    override fun toMessageString(): String {
        return messageString
    }

    override fun makeDeliverable(): DeliverableMessage {
        val responseMessage = DeliverableMessage()
        // With no action set, Gson writes the text null, so an empty instance still produces a
        // QUEUE parameter.
        val json = Gson().toJson(action)
        // Base64.DEFAULT wraps its output with line breaks; String(actionFormatted) below turns
        // the encoded bytes back into text with the platform default charset.
        val actionFormatted = Base64.encode(json.toByteArray(), Base64.DEFAULT)

        messageString = NetworkMessageUtils.identifyMessage(Grammar.POST_MOBILEACTION_IDENTIFIER)

        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)

        messageString += NetworkMessageUtils.addMessageParameter(Grammar.ACTION_PARAMETER, String(actionFormatted))
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token!!)

        responseMessage.addMessage(PostActionMessage::class.java, this)

        return responseMessage
    }

    /**
     * Parses a PostActionMessage into an PostActionMessage object
     */
    override fun parseMessage(messageToParse: String): INetworkMessage {
        val params = NetworkMessageUtils.getMessageParameters(messageToParse)
        var messageData = ""

        for (param in params) {
            val keyValue: Pair<String, String>
            try {
                keyValue = NetworkMessageUtils.getMessageKeyValue(param)
            } catch (ex: Exception) {
                //ignore the exception
                continue
            }

            when (keyValue.first) {
                // Only the last QUEUE value is kept; decoding waits until all parameters have been
                // read.
                Grammar.ACTION_PARAMETER -> messageData = keyValue.second
                "TOKEN" -> token = keyValue.second
                "PROTOCOLVERSION" -> protocolVersion = keyValue.second.toInt()
            }
        }

        // Without action data a new empty instance is returned, so a TOKEN or PROTOCOLVERSION read
        // above does not reach the result.
        if (messageData.isEmpty()) {
            return PostActionMessage()
        }

        // A bad Base64 or JSON payload is printed and swallowed, which leaves action as it was and
        // still returns this.
        try {
            val dataBytes = Base64.decode(messageData, Base64.DEFAULT)
            val dataDecoded = String(dataBytes)
            action = Gson().fromJson(dataDecoded, MobileAction::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return this
    }

    companion object {
        fun parse(networkMessage: String): PostActionMessage = PostActionMessage().parseMessage(networkMessage) as PostActionMessage
    }

    /**
     * Parsed reply to a failed action post, holding an error id, a description, the value read
     * from MOREINFO into guid, and any inbox messages.
     */
    class Failure : INetworkMessage {
        var errorId: Int = 0
        var errorDescription: String? = null
        var messages: ArrayList<InboxBE>? = null
        var guid: String? = null

        /**
         * Not Implemented
         */
        override fun toMessageString(): String {
            throw NotImplementedError()
        }

        override fun makeDeliverable(): DeliverableMessage {
            throw NotImplementedError()
        }

        /**
         * Parses a PostActionMessage Failure into a Failure object
         */
        override fun parseMessage(messageToParse: String): INetworkMessage {
            val params = NetworkMessageUtils.getMessageParameters(messageToParse)
            var inboxMessagesSync = ""

            for (param in params) {
                // Unlike the outer parseMessage, a parameter that cannot be split into key and
                // value is not caught here and ends the parse.
                val keyValue = NetworkMessageUtils.getMessageKeyValue(param)

                when (keyValue.first) {
                    "ERRORID" -> {
                        try {
                            errorId = keyValue.second.toInt()
                        } catch (e: Exception) {
                            // A non-numeric ERRORID falls back to this fixed code instead of
                            // failing.
                            errorId = 1100
                        }

                    }
                    "ERRORDESCRIPTION" -> {
                        try {
                            val dataBytes = Base64.decode(keyValue.second, Base64.DEFAULT)
                            errorDescription = String(dataBytes)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    "MOREINFO" -> {
                        // Not wrapped in a try, so invalid Base64 here propagates out of
                        // parseMessage.
                        val dataBytes = Base64.decode(keyValue.second, Base64.DEFAULT)
                        guid = String(dataBytes)
                    }
                    "MESSAGES" -> inboxMessagesSync = keyValue.second
                }
            }

            if (inboxMessagesSync.isEmpty()) {
                return this
            }

            try {
                val dataBytes = Base64.decode(inboxMessagesSync, Base64.DEFAULT)
                val dataDecoded = String(dataBytes)
                // This pattern ends in z, so Failure dates carry a time zone, while Success parses
                // them without one.
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssz").create()
                // The anonymous TypeToken subclass keeps the generic ArrayList<InboxBE> type,
                // which a plain class literal would lose to erasure.
                messages = gson.fromJson<ArrayList<InboxBE>>(dataDecoded, object : TypeToken<ArrayList<InboxBE>>() {

                }.type)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return this
        }

        companion object {
            fun parse(networkMessage: String): Failure = Failure().parseMessage(networkMessage) as Failure
        }

        object Grammar {
            const val ACTION_SYNC_FAILURE_IDENTIFIER = "QUEUESYNCFAILED"
        }
    }

    /**
     * Parsed reply to a successful action post, holding the sync version and the inbox messages
     * returned with it.
     */
    class Success : INetworkMessage {
        var syncVersion: Int = 0
        var messages: ArrayList<InboxBE>? = null

        /**
         * Not Implemented
         */
        override fun toMessageString(): String {
            throw NotImplementedError()
        }

        override fun makeDeliverable(): DeliverableMessage {
            throw NotImplementedError()
        }

        /**
         * Parses a PostActionMessage Success result into a Success object
         */
        override fun parseMessage(messageToParse: String): INetworkMessage {
            val params = NetworkMessageUtils.getMessageParameters(messageToParse)
            var inboxMessagesStringBase64 = ""
            for (param in params) {
                val keyValue = NetworkMessageUtils.getMessageKeyValue(param)
                when (keyValue.first) {
                    "SYNCVERSION" -> try {
                        syncVersion = keyValue.second.toInt()
                    } catch (e: Exception) {
                        // An unparsable SYNCVERSION is printed and leaves syncVersion at 0.
                        e.printStackTrace()
                    }

                    "MESSAGES" -> inboxMessagesStringBase64 = keyValue.second
                }
            }
            // With no MESSAGES parameter, messages stays null.
            if (inboxMessagesStringBase64.isEmpty()) {
                return this
            }
            try {
                val dataBytes = Base64.decode(inboxMessagesStringBase64, Base64.DEFAULT)
                val dataDecoded = String(dataBytes)
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                messages = gson.fromJson<ArrayList<InboxBE>>(dataDecoded, object : TypeToken<ArrayList<InboxBE>>() {

                }.type)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return this
        }

        companion object {
            fun parse(networkMessage: String): Success = Success().parseMessage(networkMessage) as Success
        }

        object Grammar {
            const val ACTION_SYNC_COMPLETED_IDENTIFIER = "QUEUESYNCSUCCESS"
        }
    }

    /**
     * POSTQUEUE identifies the outgoing message and QUEUE names its payload parameter; the reply
     * identifiers are in the nested Grammar objects.
     */
    object Grammar {
        const val POST_MOBILEACTION_IDENTIFIER = "POSTQUEUE"
        const val ACTION_PARAMETER = "QUEUE"
    }

}
