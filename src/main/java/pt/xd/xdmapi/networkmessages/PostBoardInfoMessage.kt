/*
 * Builds and reads the message that carries one BoardInfo object. makeDeliverable serializes
 * boardInfo with Gson and Base64-encodes the JSON. It then writes a header plus BOARDINFO and
 * TOKEN parameters into messageString and wraps this instance in a DeliverableMessage.
 * parseMessage reverses this and also copies the protocol version into the shared
 * ClosingStructureVersionHandler, resetting it to 1 when the message names none. boardInfo and
 * token must be set before makeDeliverable, and makeDeliverable must run before toMessageString.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64
import com.google.gson.Gson
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostBoardInfoMessage : INetworkMessage {

    lateinit var boardInfo: BoardInfo
    /**
     * Assigned only by makeDeliverable, so calling toMessageString earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messageString: String
    lateinit var token: String
    private var protocolVersion: Int = 1

    override fun toMessageString(): String {
        return messageString
    }

    override fun makeDeliverable(): DeliverableMessage {
        val message = DeliverableMessage()

        val jsonBoardInfo = Gson().toJson(boardInfo)
        val encodedBoardInfo: ByteArray = Base64.encode(jsonBoardInfo.toByteArray(), Base64.DEFAULT)

        // Header
        messageString = NetworkMessageUtils.identifyMessage(Grammar.POST_BOARD_CONTENT_IDENTIFIER)
        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)
        // Parameters
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.BOARD_INFO_PARAMETER, String(encodedBoardInfo))
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)

        message.addMessage(PostBoardInfoMessage::class.java, this)
        return message
    }

    override fun parseMessage(messageToParse: String): INetworkMessage {
        val parameters = NetworkMessageUtils.getMessageParameters(messageToParse)
        var boardInfoEncoded = ""

        for (parameter in parameters) {
            // A parameter whose key and value cannot be split is skipped rather than failing the
            // whole parse.
            val keyValuePair = try {
                NetworkMessageUtils.getMessageKeyValue(parameter)
            } catch (ignored: Exception) {
                continue
            }
            when (keyValuePair.first) {
                "TOKEN" -> token = keyValuePair.second
                Grammar.BOARD_INFO_PARAMETER -> boardInfoEncoded = keyValuePair.second
                "PROTOCOLVERSION" -> {
                    // A non-numeric version throws NumberFormatException, which is not caught and
                    // escapes parseMessage before the shared handler is updated.
                    protocolVersion = keyValuePair.second.toInt()
                    ClosingStructureVersionHandler.protocolVersion = protocolVersion
                }
            }
        }

        var protocolVersionFound = false
        // This matches on the raw parameter text, so a PROTOCOLVERSION parameter counts even if
        // its key/value split failed above.
        for (parameter in parameters) {
            if (parameter.startsWith("PROTOCOLVERSION")) {
                protocolVersionFound = true
                break
            }
        }

        // Messages without a protocol version fall back to version 1
        if (!protocolVersionFound) {
            if (ClosingStructureVersionHandler.protocolVersion != 1) {
                ClosingStructureVersionHandler.protocolVersion = 1
            }
        }

        // Without a BOARDINFO value, boardInfo stays uninitialized.
        if (boardInfoEncoded.isEmpty()) return this

        try {
            val boardInfoJson = String(Base64.decode(boardInfoEncoded, Base64.DEFAULT))
            // Gson yields null for empty JSON. The !! turns that into an exception, which the
            // catch prints, leaving boardInfo unset just as bad Base64 would.
            boardInfo = Gson().fromJson<BoardInfo>(boardInfoJson, BoardInfo::class.java)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return this
    }

    object Grammar {
        const val POST_BOARD_CONTENT_IDENTIFIER = "POSTBOARDCONTENT"
        const val BOARD_INFO_PARAMETER = "BOARDINFO"
    }

    companion object {
        fun parse(networkMessage: String): PostBoardInfoMessage {
            val message = PostBoardInfoMessage()
            return message.parseMessage(networkMessage) as PostBoardInfoMessage
        }
    }
}
