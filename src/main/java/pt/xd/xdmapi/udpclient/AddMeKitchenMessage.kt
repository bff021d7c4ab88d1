package pt.xd.xdmapi.udpclient

import android.util.Base64
import com.google.gson.Gson
import pt.xd.xdmapi.entities.MobileKitchenOrder
import pt.xd.xdmapi.entities.MobileServerIdentifier
import pt.xd.xdmapi.networkmessages.DeliverableMessage
import pt.xd.xdmapi.networkmessages.INetworkMessage
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

/**
 * Builds and parses an AddMeKitchenMessage using the network grammar
 */
class AddMeKitchenMessage : INetworkMessage
{

    var identifier: MobileServerIdentifier? = null
    // Defaults to 0 and stays 0 when the parameter is missing or not an integer.
    private var lastReceived: Int = 0

    // Assigned only in makeDeliverable; calling toMessageString first throws, and parsed instances
    // never set it.
    private lateinit var messageString: String

    constructor()
    {

    }

    // A null order is sent as id 0.
    constructor(identifier: MobileServerIdentifier, lastReceived: MobileKitchenOrder?) : this(identifier, lastReceived?.orderId?: 0)
    {
    }

    constructor(identifier: MobileServerIdentifier, lastReceived: Int) : this()
    {
        this.identifier = identifier
        this.lastReceived = lastReceived
    }

    override fun toMessageString(): String
    {
        return messageString;
    }

    // grammar of the syntax of the message
    object Grammar
    {
        const val IDENTIFIER = "ADDMEKITCHEN"
        const val RESPONSE = "ADDEDBY"
        const val SERVER_IDENTIFIER = "SERVERIDENTIFIER"
        const val LAST_RECEIVED = "LASTRECEIVED"
    }

    override fun makeDeliverable(): DeliverableMessage
    {
        val message = DeliverableMessage()

        // The head "ADDMEKITCHEN" starts with "ADDME", so any matching on heads by prefix has to
        // test this one first.
        messageString = NetworkMessageUtils.identifyMessage(Grammar.IDENTIFIER)

        // parse identifier to JSON string
        val json = Gson().toJson(this.identifier)

        // parse the JSON in base64 to form the message
        val base = Base64.encode(json.toByteArray(charset = Charsets.UTF_8), Base64.DEFAULT)

        messageString += NetworkMessageUtils.addMessageParameter(Grammar.SERVER_IDENTIFIER, base.toString(Charsets.UTF_8))
        // The integer is written as is, and a negative value such as -5 is allowed.
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.LAST_RECEIVED, lastReceived)

        // adds the assembled message to the DeliverableMessage instance
        message.addMessage(AddMeKitchenMessage::class.java, this)

        return message
    }

    override fun parseMessage(messageToParse: String): INetworkMessage
    {

        // add me to the system message object to be returned
        val amm = AddMeKitchenMessage()

        // vars to receive information about the broadcasted server
        var gotIdentifier = ""

        // general split to answer from a get
        val messageKVPairs = NetworkMessageUtils.getMessageParameters(messageToParse)

        // iterate over parameters in message to extract info
        for (keyValuePair in messageKVPairs)
        {
            var kv: Pair<String, String>
            try {
                kv = NetworkMessageUtils.getMessageKeyValue(keyValuePair)
            } catch (e: Exception) {continue}
            when(kv.first)
            {
                Grammar.SERVER_IDENTIFIER -> gotIdentifier = kv.second
                Grammar.LAST_RECEIVED -> {
                    try {
                        // Written straight to amm even if the identifier later turns out to be
                        // missing, in which case a new empty message is returned and this value is
                        // dropped.
                        amm.lastReceived = kv.second.toInt()
                    } catch (e: Exception) {}
                }
            }
        }


        // return an empty message if the server identifier hasn't been retrieved
        // corrupted message or not the one
        if(gotIdentifier.isEmpty()) return AddMeKitchenMessage()

        // parse the JSON in base64 to extract the MobileServerIdentifier object

        try {
            val decodedIdentifier = Base64.decode(gotIdentifier, Base64.DEFAULT)

            val a = decodedIdentifier.toString(Charsets.UTF_8)
            // On bad Base64 or JSON the identifier stays null and the message is still returned
            // with any lastReceived already read.
            amm.identifier = Gson().fromJson<MobileServerIdentifier>(a, MobileServerIdentifier::class.java)
        }catch (e: Exception) {
            e.printStackTrace()
        }


        return amm

    }


    companion object {

        fun parse(networkMessage: String): AddMeKitchenMessage
        {
            return AddMeKitchenMessage().parseMessage(networkMessage) as AddMeKitchenMessage
        }

    }


}
