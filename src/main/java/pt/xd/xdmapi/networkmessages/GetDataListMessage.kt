/*
 * Builds and parses the GETDATALIST request, which asks for one part of a list of objects of an
 * entity type, with a limit, user id, token and compression flag. Setting objectType always
 * rewrites the local pt.xd.xdmapi.entities prefix to BelbeRen.Entities. The nested Failure type
 * only decodes the GETDATALISTFAILURE reply, with its error id and Base64 description. As in the
 * other requests, makeDeliverable must run before toMessageString, because it is the only place
 * that fills messageString.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64

import pt.xd.xdmapi.networkutils.NetworkMessageUtils

/**
 * \ingroup network_section
 * @defgroup get Get commands
 */

/**
 * \ingroup get
 * @class GetDataListMessage
 *
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class GetDataListMessage() : INetworkMessage {
    object Grammar {
        const val GET_DATA_LIST_IDENTIFIER = "GETDATALIST"
        const val SYNC_OBJECT_TYPE_PARAMETER = "OBJECTTYPE"
        const val SYNC_PART_PARAMETER = "PART"
        const val SYNC_LIMIT_PARAMETER = "LIMIT"
        const val GET_DATA_LIST_COMPRESSION_SUPPORTED = "COMPRESSIONSUPPORTED"
    }

    @Suppress("ClassName")
    class Failure() : INetworkMessage {
        object Grammar {
            const val GET_DATA_LIST_FAILURE = "GETDATALISTFAILURE"
        }

        var errorId = 0

        var errorDescription: String? = null

        override fun toMessageString(): String {
            throw NotImplementedError()
        }

        companion object {
            /**
             * Creates failure(s) feedback message from the network expected format.
             */
            fun parse(networkMessage: String): Failure {
                return Failure().parseMessage(networkMessage) as Failure
            }
        }

        override fun makeDeliverable(): DeliverableMessage {
            throw NotImplementedError()
        }

        override fun parseMessage(messageToParse: String): INetworkMessage {
            val messageParameters = NetworkMessageUtils.getMessageParameters(messageToParse)

            messageParameters.forEach {
                // Unlike the request parser, an exception from the key-value split is not caught
                // here and ends the whole parse. Keys other than ERRORID and ERRORDESCRIPTION are
                // ignored.
                val keyValue: Pair<String, String> = NetworkMessageUtils.getMessageKeyValue(it)
                // ERRORDESCRIPTION is Base64-decoded with flag 0 (Base64.DEFAULT), then made into
                // a String in the platform default charset.
                when (keyValue.first) {
                    "ERRORID" -> errorId = try {
                        keyValue.second.toInt()
                    } catch (ex: Exception) {
                        1100 // Error on message
                    }
                    "ERRORDESCRIPTION" -> errorDescription = String(Base64.decode(keyValue.second, 0))
                }
            }

            return this
        }
    }

    private var protocolVersion = ClosingStructureVersionHandler.DEFAULT_PROTOCOL_VERSION
    private lateinit var messageString: String

    lateinit var objectType: String

    private var part = 0

    /**
     * Defaults to PART_LIMIT (5000) and is sent as LIMIT; no setter exists, so only a parsed LIMIT
     * changes it.
     */
    private var limit = PART_LIMIT

    private var userId = 0

    lateinit var token: String

    private var supportForCompression = false

    /**
     * The string form gets the same prefix rewrite as setObjectType, and userId stays 0. Only the
     * Class-based constructors leave part at 0.
     */
    constructor(objectType: String, token: String, part: Int): this() {
        this.objectType = objectType.replace("pt.xd.xdmapi.entities", "BelbeRen.Entities")
        this.token = token
        this.part =part
    }

    constructor(objectType: Class<*>, token: String): this() {
        setObjectType(objectType)
        this.token = token
    }

    constructor(objectType: Class<*>, token: String, userId: Int): this(objectType, token) {
        this.userId = userId
    }

    fun setSupportForCompression(supportForCompression: Boolean) {
        this.supportForCompression = supportForCompression
    }

    /**
     * For example, pt.xd.xdmapi.entities.Board becomes BelbeRen.Entities.Board; names outside that
     * package are sent unchanged.
     */
    fun setObjectType(objectType: Class<*>) {
        this.objectType = objectType.name.replace("pt.xd.xdmapi.entities", "BelbeRen.Entities")
    }

    override fun toMessageString(): String {
        return messageString
    }

    companion object {
        /**
         * Creates a Get Data List command message from the network expected format.
         */
        fun parse(networkMessage: String): GetDataListMessage {
            return GetDataListMessage().parseMessage(networkMessage) as GetDataListMessage
        }

        const val PART_LIMIT = 5000
    }

    override fun makeDeliverable(): DeliverableMessage {
        val message = DeliverableMessage()
        messageString = NetworkMessageUtils.identifyMessage(Grammar.GET_DATA_LIST_IDENTIFIER)
        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.SYNC_OBJECT_TYPE_PARAMETER, objectType)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.SYNC_PART_PARAMETER, part)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.SYNC_LIMIT_PARAMETER, limit)
        messageString += NetworkMessageUtils.addMessageParameter("USERID", userId)
        messageString += NetworkMessageUtils.addMessageParameter("TOKEN", token)
        // parseMessage reads this key back as an integer, where "1" gives true and "0" gives
        // false.
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.GET_DATA_LIST_COMPRESSION_SUPPORTED, supportForCompression)

        message.addMessage(GetDataListMessage::class.java, this)
        return message
    }

    override fun parseMessage(messageToParse: String): INetworkMessage {
        val messageParameters = NetworkMessageUtils.getMessageParameters(messageToParse)
        // Holds the received OBJECTTYPE so the class lookup runs once, after every parameter is
        // read.
        var classType = ""

        // A parameter whose key-value split throws is skipped, and duplicates keep the last value.
        // A non-numeric PART, LIMIT, USERID, COMPRESSIONSUPPORTED or PROTOCOLVERSION throws
        // NumberFormatException.
        messageParameters.forEach {
            val keyValue: Pair<String, String>
            try {
                keyValue = NetworkMessageUtils.getMessageKeyValue(it)
            } catch (ex: Exception) {
                return@forEach
            }
            when (keyValue.first) {
                "OBJECTTYPE" -> classType = keyValue.second
                "PART" -> part = keyValue.second.toInt()
                "LIMIT" -> limit = keyValue.second.toInt()
                "USERID" -> userId = keyValue.second.toInt()
                "TOKEN" -> token = keyValue.second
                "COMPRESSIONSUPPORTED" -> supportForCompression = keyValue.second.toInt() != 0
                "PROTOCOLVERSION" -> protocolVersion = keyValue.second.toInt()
                else -> {}
            }
        }

        // Without OBJECTTYPE, objectType stays uninitialized, and makeDeliverable would then throw
        // UninitializedPropertyAccessException when it reads it.
        if (classType.isEmpty()) {
            return this
        }

        try {
            // The received name keeps its "BelbeRen.Entities" prefix. If no local class has that
            // name, objectType becomes java.lang.Object instead of failing the parse.
            val classObj = Class.forName(classType)
            setObjectType(classObj)
        } catch (e1: ClassNotFoundException) {
            setObjectType(Any::class.java)
        }
        return this
    }
}
