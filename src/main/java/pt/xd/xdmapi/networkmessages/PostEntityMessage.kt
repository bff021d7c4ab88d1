/*
 * Reads an incoming message that holds a list of MobileEntity objects. parseMessage picks out the
 * sync version, the protocol version and the ENTITY parameter. It then Base64-decodes that
 * parameter and parses the JSON into entities with Gson. Sending is not supported: toMessageString
 * and makeDeliverable throw NotImplementedError.
 */
package pt.xd.xdmapi.networkmessages

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pt.xd.xdmapi.entities.MobileEntity
import pt.xd.xdmapi.networkutils.NetworkMessageUtils

class PostEntityMessage : INetworkMessage {

    private var syncVersion: Int = 0
    private var protocolVersion: Int = 1

    /**
     * Stays null when the ENTITY parameter is absent or empty, or when decoding or JSON parsing
     * fails.
     */
    var entities: ArrayList<MobileEntity>? = null

    override fun toMessageString(): String {
        throw NotImplementedError()
    }

    override fun parseMessage(messageToParse: String): INetworkMessage {
        val parameters = NetworkMessageUtils.getMessageParameters(messageToParse)
        var entityString = ""

        for (parameter in parameters) {
            val keyValuePair = try {
                NetworkMessageUtils.getMessageKeyValue(parameter)
            } catch (ignored: Exception) {
                continue
            }
            when (keyValuePair.first) {
                "SYNCVERSION" -> syncVersion = keyValuePair.second.toInt()
                "PROTOCOLVERSION" -> protocolVersion = keyValuePair.second.toInt()
                Grammar.ENTITY_PARAMETER -> entityString = keyValuePair.second
            }
        }

        if (entityString.isEmpty()) return this

        try {
            val entitiesJson = String(Base64.decode(entityString, Base64.DEFAULT))
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MobileEntity items rather than untyped maps.
            val listType = object : TypeToken<ArrayList<MobileEntity>>() {

            }.type
            entities = Gson().fromJson<ArrayList<MobileEntity>>(entitiesJson, listType)
        } catch (e: Exception) {
            // Decode and JSON errors are printed and swallowed, and the partly parsed instance is
            // still returned.
            e.printStackTrace()
        }

        return this
    }

    override fun makeDeliverable(): DeliverableMessage {
        throw NotImplementedError()
    }

    object Grammar {
        const val POST_ENTITY_IDENTIFIER = "POSTENTITY"
        const val ENTITY_PARAMETER = "ENTITY"
    }

    companion object {

        fun parse(networkMessage: String): PostEntityMessage {
            val message = PostEntityMessage()
            return message.parseMessage(networkMessage) as PostEntityMessage
        }
    }
}
