package pt.xd.xdmapi.udpclient

import android.util.Base64
import com.google.gson.Gson
import pt.xd.xdmapi.entities.MobileServerIdentifier
import pt.xd.xdmapi.networkmessages.DeliverableMessage
import pt.xd.xdmapi.networkmessages.INetworkMessage
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

/**
* Message broadcasted to the network so that a server can be added
*
* Subclasses can change the identifier and hook into makeDeliverable
*/
open class AddMeMessage : INetworkMessage {

    /**
     * JVM getter renamed so it doesn't clash with the open getIdentifier(), which returns the head
     * string.
     */
    @get:JvmName("getIdentifierObject") // returns the object format
    var identifier: MobileServerIdentifier? = null

    private lateinit var messageString: String

    // bean
    constructor()
    {

    }

    // add me with parameters
    constructor(identifier: MobileServerIdentifier)
    {
        this.identifier = identifier
    }

    // returns the string
    override fun toMessageString(): String
    {
        return messageString;
    }

    // grammar of the syntax of the message
    object Grammar
    {
        const val IDENTIFIER = "ADDME"
        const val SERVER_IDENTIFIER = "SERVERIDENTIFIER"
    }

    // gets the deliverable string of a message created with the no parameter constructor
    // parameters have to be set
    override fun makeDeliverable(): DeliverableMessage
    {
        val message = DeliverableMessage()

        // The head comes from the overridable getIdentifier, so subclasses can send another head
        // with the same body.
        messageString = NetworkMessageUtils.identifyMessage(getIdentifier())

        // parse identifier to JSON string
        val json = Gson().toJson(this.identifier)

        // parse the JSON in base64 to form the message
        val base = Base64.encode(json.toByteArray(charset = Charsets.UTF_8), Base64.DEFAULT)

        messageString += NetworkMessageUtils.addMessageParameter(Grammar.SERVER_IDENTIFIER, base.toString(Charsets.UTF_8))

        // Runs after the string is complete, so a subclass can still append to or change
        // messageString before it is handed to DeliverableMessage.
        injectionPointMakeDeliverableBeforeAddMessage()

        // adds the assembled message to the DeliverableMessage instance
        message.addMessage(AddMeMessage::class.java, this)

        return message
    }

    // hook for subclasses, called before the message is added to the deliverable
    open fun injectionPointMakeDeliverableBeforeAddMessage() {}

    // returns an empty AddMeMessage; the network string isn't parsed
    override fun parseMessage(messageToParse: String): INetworkMessage
    {
        // Parsing is not done at this level, so the given string is ignored.
        return AddMeMessage()
    }

    // returns the identifier written at the head of the message
    open fun getIdentifier(): String
    {
        return Grammar.IDENTIFIER
    }

    companion object
    {

        fun parse(networkMessage: String): AddMeMessage
        {
            // Always yields an empty AddMeMessage because parseMessage ignores its input.
            return AddMeMessage().parseMessage(networkMessage) as AddMeMessage
        }

    }

}
