package pt.xd.xdmapi.networkmessages

/**
 * Contract shared by requests and responses; implementers may throw NotImplementedError for
 * directions they never handle.
 */
interface INetworkMessage {

    /**
     * Converts this message, and its properties, into a DeliverableMessage ready to be sent.
     *
     *
     * The implementer builds the transmittable string of the message while doing so.
     *
     *
     * @return DeliverableMessage The DeliverableMessage containing this message.
     */
    fun makeDeliverable(): DeliverableMessage

    /**
     * receives the received string message and converts it into a INetworkMessage instance.
     *
     *
     * The receiver should implement a method that converts the transmitted string and parses it into
     * the INetworkMessage object.
     *
     *
     * @param messageToParse the received string message.
     * @return INetworkMessage returns the instantiated INetworkMessage.
     */
    fun parseMessage(messageToParse: String): INetworkMessage

    /**
     * Only valid after makeDeliverable has built the string.
     */
    fun toMessageString(): String
}
