/*
 * Builds and parses message parameter text. Each add function returns one "[NP]key[EQ]value"
 * fragment, and the caller concatenates the fragments. getMessageParameters splits a received
 * message back into fragments, and getMessageKeyValue then splits each fragment into its key and
 * value. decompressGZIP turns a gzip payload into text that can then be parsed.
 */
package pt.xd.xdmapi.networkutils

import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

object NetworkMessageUtils
{
    fun getMessageParameters(message: String): Array<String>
    {
        // The brackets are escaped because they are regex metacharacters. For example,
        // "HDR[NP]A[EQ]1[NP]B[EQ]2" splits into ["HDR", "A[EQ]1", "B[EQ]2"], and the leading
        // element is then dropped.
        val parameters = message.split(NetworkLanguage.NEW_MESSAGE_PARAMETER_KEY.replace("[", "\\[").replace("]", "\\]").toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

        return parameters.copyOfRange(1, parameters.size)
    }

    fun getMessageKeyValue(messageLine: String): Pair<String, String>
    {
        val keyValue = messageLine.split(NetworkLanguage.NEW_MESSAGE_PARAMETER_VALUE.replace("[", "\\[").replace("]", "\\]").toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

        // Trailing empty pieces are removed first, so a fragment such as "A[EQ]" fails this check
        // with IllegalArgumentException. If a value contains a second "[EQ]", only the text before
        // it is kept.
        require(keyValue.size >= 2)
        return Pair(keyValue[0], keyValue[1])
    }

    fun addMessageParameter(parameter: String, value: String?): String
    {
        var message: String = NetworkLanguage.NEW_MESSAGE_PARAMETER_KEY
        message += parameter
        message += NetworkLanguage.NEW_MESSAGE_PARAMETER_VALUE

        // A null value produces "[NP]key[EQ]" with nothing after it, which getMessageKeyValue
        // rejects when the message is parsed.
        if (value != null)
            message += value

        return message
    }

    /**
     * Adiciona o código de versão do protocolo à mensagem a ser transmitida
     */
    fun addProtocolVersion(protocolVersion: Int): String
    {
        return NetworkLanguage.NEW_MESSAGE_PARAMETER_KEY +
                NetworkLanguage.KEY_PROTOCOL_VERSION_IDENTIFIER +
                NetworkLanguage.NEW_MESSAGE_PARAMETER_VALUE +
                protocolVersion
    }

    fun addMessageParameter(parameter: String, value: Int): String
    {
        return addMessageParameter(parameter, value.toString())
    }

    fun addMessageParameter(parameter: String, value: Boolean): String
    {
        return if (value)
            // Booleans travel as "1" for true and "0" for false.
            addMessageParameter(parameter, "1")
        else
            addMessageParameter(parameter, "0")
    }

    fun decompressGZIP(compressed: ByteArray?): String
    {
        // A null payload gives empty text instead of an exception.
        if (compressed == null)
            return ""
        else
        {
            val decompressor: GZIPInputStream = GZIPInputStream(ByteArrayInputStream(compressed))

            // The stream is closed by use, and the text is decoded as UTF-8.
            return decompressor.bufferedReader().use { it.readText() }
        }

    }

    fun identifyMessage(identifier: String): String
    {
        // TODO: Verificar a identidade da mensagem
        return identifier
    }
}
