/*
 * Builds and reads the POSTMOBILEBOARD message, which carries one MobileBoard as Base64-encoded
 * Gson JSON plus a user id, a token and a protocol version. makeDeliverable encodes the board,
 * concatenates the NetworkMessageUtils fragments into messageString and registers this instance in
 * a DeliverableMessage. toMessageString just returns that string, so it needs makeDeliverable to
 * have run first. parseMessage reverses the process for received text.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64
import com.google.gson.Gson
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostMobileBoardMessage() : INetworkMessage {
    /**
     * Holds the outgoing identifier, the reply identifiers for this exchange, and the key under
     * which the encoded board is sent.
     */
    object Grammar {
        const val POST_MOBILE_BOARD_IDENTIFIER = "POSTMOBILEBOARD"
        const val MOBILE_BOARD_SYNC_COMPLETED = "MOBILEBOARDSYNCSUCCESS"
        const val MOBILE_BOARD_SYNC_FAILED = "MOBILEBOARDSYNCFAILED"

        const val MOBILE_BOARD_PARAMETER = "MOBILEBOARD"
    }

    private var protocolVersion : Int = 1

    private lateinit var messageString : String

    private var board : MobileBoard? = null

    /**
     * Zero until the constructor or a USERID parameter sets it.
     */
    private var userId : Int = 0

    private var token : String? = null

    /**
     * Sending-side constructor; the no-argument one gives parse an empty instance to fill.
     */
    constructor(board : MobileBoard, userId : Int, token : String) : this() {
        this.board = board
        this.userId = userId
        this.token = token
    }

    override fun toMessageString(): String {
        return this.messageString
    }

    /**
     * Rebuilds messageString each call in this order: identifier, version, encoded board, USERID,
     * TOKEN.
     */
    override fun makeDeliverable(): DeliverableMessage {
        val deliverableMessage = DeliverableMessage()

        // A null board is encoded as the JSON text null.
        val jsonString = Gson().toJson(board)

        val data = jsonString.toByteArray()
        val base64Data = Base64.encode(data, Base64.DEFAULT)

        // Assignment resets messageString before the += steps that follow.
        this.messageString = NetworkMessageUtils.identifyMessage(Grammar.POST_MOBILE_BOARD_IDENTIFIER)

        this.messageString += NetworkMessageUtils.addProtocolVersion(this.protocolVersion)

        this.messageString += NetworkMessageUtils.addMessageParameter(Grammar.MOBILE_BOARD_PARAMETER, String(base64Data))

        this.messageString += NetworkMessageUtils.addMessageParameter("USERID", this.userId)

        this.messageString += NetworkMessageUtils.addMessageParameter("TOKEN", this.token)

        deliverableMessage.addMessage(PostMobileBoardMessage::class.java, this)

        return deliverableMessage
    }

    /**
     * USERID and PROTOCOLVERSION go through Integer.parseInt outside any try, so a non-numeric
     * value throws out of this method. Parameters that cannot be split are skipped, and a later
     * duplicate key wins.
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
                "TOKEN" -> this.token = parameterKeyValuePair.second
                Grammar.MOBILE_BOARD_PARAMETER -> {
                    entityString = parameterKeyValuePair.second
                }
                "PROTOCOLVERSION" -> this.protocolVersion = Integer.parseInt(parameterKeyValuePair.second)
            }
        }

        // Without a MOBILEBOARD value, board keeps its prior value, which is null when called
        // through parse.
        if (entityString.isEmpty()) {
            return this
        }

        // Decode or JSON errors are printed, and board is left unchanged.
        try {
            val base64DecodedData: ByteArray = Base64.decode(entityString, Base64.DEFAULT)
            val jsonString = String(base64DecodedData)

            this.board = Gson().fromJson(jsonString, MobileBoard::class.java)
        } catch (e : Exception) {
            e.printStackTrace()
        }

        return this
    }

    companion object {
        /**
         * Builds an empty instance and fills it; parseMessage returns this, so the cast holds.
         */
        fun parse(networkMessage : String) : PostMobileBoardMessage {
            return PostMobileBoardMessage().parseMessage(networkMessage) as PostMobileBoardMessage
        }
    }
}
