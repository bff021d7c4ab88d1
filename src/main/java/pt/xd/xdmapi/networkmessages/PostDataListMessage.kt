/*
 * Reads one part of a list of objects that arrives in chunks. parseMessage collects the counters
 * (total size, part, size, limit, sync and protocol versions), the encoded object text, its type
 * name and a compression flag. It resolves the type name to a local class and stores that class's
 * name in objectType. objectString receives either the still-encoded text, when the object is
 * compressed, or its Base64-decoded form. Only receiving is supported: toMessageString and
 * makeDeliverable throw NotImplementedError, so instances come from parse.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostDataListMessage : INetworkMessage {

    var totalSize: Int = 0
    /**
     * objectString and objectType are lateinit. Both stay unset when parseMessage returns early,
     * and objectString also stays unset when decoding fails.
     */
    lateinit var objectString: String
    lateinit var objectType: String
    var objectIsCompressed: Boolean = false
        private set
    var syncVersion: Int = 0
    var part: Int = 0
    var size: Int = 0

    private var limit: Int = 0
    private var protocolVersion: Int = 1

    /**
     * Stores the fully qualified name, not the Class itself; for example, Any::class.java gives
     * java.lang.Object.
     */
    fun setObjectType(objectType: Class<*>) {
        this.objectType = objectType.name
    }

    override fun parseMessage(messageToParse: String): INetworkMessage {
        val parameters = NetworkMessageUtils.getMessageParameters(messageToParse)
        var entityTypeName = ""
        var objectEncoded = ""

        // Each numeric value goes through toInt, so a non-numeric one throws NumberFormatException
        // out of parseMessage, while an unsplittable parameter is skipped.
        for (parameter in parameters) {
            val keyValuePair = try {
                NetworkMessageUtils.getMessageKeyValue(parameter)
            } catch (ignored: Exception) {
                continue
            }
            when (keyValuePair.first) {
                Grammar.DATA_LIST_TOTAL_SIZE_PARAMETER -> totalSize = keyValuePair.second.toInt()
                Grammar.DATA_LIST_OBJECT_PARAMETER -> objectEncoded = keyValuePair.second
                Grammar.DATA_LIST_OBJECT_TYPE_PARAMETER -> entityTypeName = keyValuePair.second
                // Any nonzero integer means compressed, so "2" gives true and "0" gives false.
                Grammar.DATA_LIST_OBJECT_IS_COMPRESSED -> objectIsCompressed = keyValuePair.second.toInt() != 0
                "SYNCVERSION" -> syncVersion = keyValuePair.second.toInt()
                Grammar.DATA_LIST_PART_PARAMETER -> part = keyValuePair.second.toInt()
                Grammar.DATA_LIST_SIZE_PARAMETER -> size = keyValuePair.second.toInt()
                Grammar.DATA_LIST_LIMIT_PARAMETER -> limit = keyValuePair.second.toInt()
                "PROTOCOLVERSION" -> protocolVersion = keyValuePair.second.toInt()
            }
        }

        // Both the type name and the object are required. If either is missing, the counters keep
        // their parsed or default values.
        if (entityTypeName.isEmpty() || objectEncoded.isEmpty()) return this

        try {
            // Type names under the "BelbeRen.Entities" namespace are mapped to this package, so
            // "BelbeRen.Entities.Foo" loads pt.xd.xdmapi.entities.Foo; unknown types fall back to
            // Any.
            setObjectType(Class.forName(entityTypeName.replace("BelbeRen.Entities", "pt.xd.xdmapi.entities")))
        } catch (e: ClassNotFoundException) {
            // Only ClassNotFoundException is caught here; an unknown name ends up as
            // java.lang.Object.
            setObjectType(Any::class.java)
        }

        try {
            objectString =
                    if (objectIsCompressed)
                        // Compressed payloads are kept exactly as received. Otherwise the text is
                        // Base64-decoded, so for example "SGk=" becomes "Hi".
                        objectEncoded
                    else
                        String (Base64.decode(objectEncoded, Base64.DEFAULT))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return this
    }

    object Grammar {
        const val POST_DATA_LIST_IDENTIFIER = "POSTDATALIST"
        const val DATA_LIST_OBJECT_PARAMETER = "OBJECT"
        const val DATA_LIST_LIMIT_PARAMETER = "LIMIT"
        const val DATA_LIST_SIZE_PARAMETER = "SIZE"
        const val DATA_LIST_TOTAL_SIZE_PARAMETER = "TOTALSIZE"
        const val DATA_LIST_PART_PARAMETER = "PART"
        const val DATA_LIST_OBJECT_TYPE_PARAMETER = "OBJECTTYPE"
        const val DATA_LIST_OBJECT_IS_COMPRESSED = "OBJECTISCOMPRESSED"
    }

    companion object {
        fun parse(networkMessage: String): PostDataListMessage {
            val message = PostDataListMessage()
            return message.parseMessage(networkMessage) as PostDataListMessage
        }
    }

    override fun toMessageString(): String { throw NotImplementedError() }

    override fun makeDeliverable(): DeliverableMessage { throw NotImplementedError() }
}
