package pt.xd.xdmapi.udpclient

import android.util.Base64
import com.google.gson.Gson
import pt.xd.xdmapi.entities.MobileServerIdentifier
import pt.xd.xdmapi.networkmessages.DeliverableMessage
import pt.xd.xdmapi.networkmessages.INetworkMessage
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

/**
* Add-me message carrying the identifier of a server, encoded as base64 JSON
*/
class AddMeIdentifierMessage : INetworkMessage {

    var identifier: MobileServerIdentifier? = null

    /**
     * Set only by makeDeliverable; toMessageString before that throws, and a parsed instance never
     * has it set.
     */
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
    override fun toMessageString(): String {
        return messageString
    }

    // gets the deliverable string from parameters
    override fun makeDeliverable(): DeliverableMessage
    {
        val message = DeliverableMessage()

        // The head is "ADDME", the same value AddMeMessage uses, so the head alone doesn't tell
        // the two apart.
        messageString = NetworkMessageUtils.identifyMessage(Grammar.IDENTIFIER)

        // parse identifier to JSON string
        val json = Gson().toJson(this.identifier)

        // parse the JSON in base64 to form the message
        val base = Base64.encode(json.toByteArray(charset = Charsets.UTF_8), Base64.DEFAULT)
        messageString += NetworkMessageUtils.addMessageParameter(Grammar.SERVER_IDENTIFIER, base.toString(Charsets.UTF_8))

        // adds the assembled message to the DeliverableMessage instance
        message.addMessage(AddMeIdentifierMessage::class.java, this)

        return message
    }

    // grammar of the syntax of message
    object Grammar
    {
        const val IDENTIFIER = "ADDME"
        const val SERVER_IDENTIFIER = "SERVERIDENTIFIER"
    }

    // parses the network string to a proper AddMeIdentifierMessage
    override fun parseMessage(messageToParse: String): INetworkMessage
    {
        val amim = AddMeIdentifierMessage()

        var gotIdentifier = ""

        val messageKVPairs = NetworkMessageUtils.getMessageParameters(messageToParse)

        // Unreadable pairs are skipped; if a key repeats, the last value wins.
        for (keyValuePair in messageKVPairs)
        {
            var kv: Pair<String, String>
            try {
                kv = NetworkMessageUtils.getMessageKeyValue(keyValuePair)
            } catch (e: Exception) {continue}
            when(kv.first)
            {
                Grammar.SERVER_IDENTIFIER -> gotIdentifier = kv.second
            }
        }

        // A message with no server identifier parameter yields an AddMeMessage rather than an
        // AddMeIdentifierMessage, so callers can't assume the returned type.
        if (gotIdentifier.isEmpty()) return AddMeMessage()

        // parse the JSON in base64 to extract the MobileServerIdentifier object

        try {
            val decodedIdentifier = Base64.decode(gotIdentifier, Base64.DEFAULT)

            val a = decodedIdentifier.toString(Charsets.UTF_8)
            // On bad Base64 or JSON the stack trace is printed and the identifier stays null, yet
            // the message is still returned.
            amim.identifier = Gson().fromJson<MobileServerIdentifier>(a, MobileServerIdentifier::class.java)
        }catch (e: Exception) {
            e.printStackTrace()
        }


        return amim
    }

    companion object
    {

        fun parse(networkMessage: String): INetworkMessage {
            // As parseMessage: an AddMeMessage when the message carries no server identifier.
            return AddMeIdentifierMessage().parseMessage(networkMessage)
        }

    }



}
