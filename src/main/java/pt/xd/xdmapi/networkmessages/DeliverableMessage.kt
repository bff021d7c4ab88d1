/*
 * Turns an encoded request into its final wire string. It appends a MESSAGETYPE parameter, a fresh
 * MESSAGEID and an [EOM] terminator to the text the request built itself. The result is read
 * through prepMessage and type.
 */
package pt.xd.xdmapi.networkmessages

import java.util.UUID

import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class DeliverableMessage {
    val prepMessage get() = prepMessage_
    private var prepMessage_: String? = null
        private set

    val type get() = type_
    private var type_: Class<*>? = null
        private set

    fun addMessage(messageType: Class<*>, message: INetworkMessage) {
        type_ = messageType

        var messageTypeName = messageType.name
        // The wire type name swaps this package prefix for "BelbeRen.Entities", so the receiver
        // sees its own namespace.
        messageTypeName = messageTypeName.replace("pt.xd.xdmapi.networkmessages", "BelbeRen.Entities")
        // This reads message.toMessageString() right away, so the caller must build its own text
        // before calling. Each call draws a new random UUID, so two calls on the same request give
        // different MESSAGEIDs.
        prepMessage_ = message.toMessageString() +
                NetworkMessageUtils.addMessageParameter("MESSAGETYPE", messageTypeName) +
                NetworkMessageUtils.addMessageParameter("MESSAGEID", UUID.randomUUID().toString()) +
                "[EOM]"
    }
}
