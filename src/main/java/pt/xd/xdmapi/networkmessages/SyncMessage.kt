/*
 * Carries a generic sync operation made of an operation name, an object already held as text, and
 * a type name. makeDeliverable writes the OPERATION parameter first, with no identifyMessage call,
 * then the protocol version, OBJECT and OBJECTTYPE. It wraps this instance in a
 * DeliverableMessage. parseMessage gathers the parameters into a new SyncMessage, maps the type
 * name from the BelbeRen.Entities namespace to the local entities package, and Base64-decodes the
 * object text.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64

import java.io.Serializable

import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class SyncMessage : Serializable, INetworkMessage {

    /**
     * Holds the parameter keys and the Create operation value; the PROTOCOLVERSION key is matched
     * as a literal in parseMessage.
     */
    object Grammar {
        // Messages
        const val SYNC_OPERATION_PARAMETER = "OPERATION"
        const val SYNC_OBJECT_PARAMETER = "OBJECT"
        const val SYNC_OBJECTTYPE_PARAMETER = "OBJECTTYPE"
        // Values
        const val OPERATION_CREATE = "Create"
    }

    /**
     * makeDeliverable assigns this, so toMessageString before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messageString: String
    private var protocolVersion = 1

    private var operation: String? = null
    /**
     * makeDeliverable sends this text as it stands. parseMessage stores the Base64-decoded text
     * here on the message it returns.
     */
    var `object`: String? = null
    private var objectType: String? = null

    constructor() {}

    constructor(`object`: String) {
        this.`object` = `object`
    }

    override fun toMessageString(): String {
        return messageString
    }

    fun setOperation(operation: String?) {
        this.operation = operation
    }

    fun getObjectType(): String? {
        return objectType
    }

    fun setObjectType(objectType: Class<*>) {
        // Class.name keeps the $ separator of nested classes. A class outside the entities package
        // keeps its full name, as with java.lang.Object.
        val codeName = objectType.name
        // Class names are rewritten into the server namespace, e.g. pt.xd.xdmapi.entities.Order
        // becomes BelbeRen.Entities.Order.
        val codeNetworkName = codeName.replace("pt.xd.xdmapi.entities", "BelbeRen.Entities")

        this.objectType = codeNetworkName
    }

    fun setObjectType(objectType: String) {
        this.objectType = objectType
    }

    override fun makeDeliverable(): DeliverableMessage {
        val deliverable = DeliverableMessage()
        // Identifies the message we're building
        messageString = NetworkMessageUtils.addMessageParameter(Grammar.SYNC_OPERATION_PARAMETER, operation)
        messageString += NetworkMessageUtils.addProtocolVersion(protocolVersion)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.SYNC_OBJECT_PARAMETER, `object`)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.SYNC_OBJECTTYPE_PARAMETER, objectType)

        deliverable.addMessage(SyncMessage::class.java, this)
        return deliverable
    }

    /**
     * Parsed values go to the new message, except protocolVersion, which is stored on the
     * receiver.
     */
    override fun parseMessage(messageToParse: String): INetworkMessage {
        val message = SyncMessage()
        var serializedObject = ""
        var serializedObjectType = ""

        // Get a list of everything
        val fields = NetworkMessageUtils.getMessageParameters(messageToParse)
        var field: String
        for (i in fields.indices) {
            field = fields[i]
            // Try to match the parameter with a field
            val kvpValue = try {
                NetworkMessageUtils.getMessageKeyValue(field)
            } catch (npae: Exception) {
                continue
            }

            when (kvpValue.first) {
                Grammar.SYNC_OBJECT_PARAMETER -> {
                    serializedObject = kvpValue.second
                }
                Grammar.SYNC_OPERATION_PARAMETER -> {
                    // The operation is set on the new message at once, while object and type wait
                    // until both are known.
                    message.setOperation(kvpValue.second)
                }
                "PROTOCOLVERSION" -> {
                    protocolVersion = kvpValue.second.toInt()
                }
                Grammar.SYNC_OBJECTTYPE_PARAMETER -> {
                    serializedObjectType = kvpValue.second
                }
                else -> {
                }
            }
        }

        // If OBJECT or OBJECTTYPE is missing or empty, the receiver is returned instead of the new
        // message. parse then yields its blank instance, with only protocolVersion filled.
        if (serializedObjectType.isEmpty() || serializedObject.isEmpty()) {
            return this
        }

        // Map the server-side entity namespace to the local entities package
        try {
            // For example, BelbeRen.Entities.Order becomes pt.xd.xdmapi.entities.Order. If an
            // exception is thrown, the type falls back to the name of Any::class.java, which is
            // java.lang.Object.
            message.setObjectType(serializedObjectType.replace("BelbeRen.Entities", "pt.xd.xdmapi.entities"))
        } catch (e: Exception) {
            message.setObjectType(Any::class.java)
        }


        try {
            val decoded = Base64.decode(serializedObject, Base64.DEFAULT)
            message.`object` = String(decoded)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return message
    }

    companion object {

        fun parse(networkMessage: String): SyncMessage {
            val message = SyncMessage()
            return message.parseMessage(networkMessage) as SyncMessage
        }
    }
}
