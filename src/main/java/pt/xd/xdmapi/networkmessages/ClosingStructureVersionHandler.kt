/*
 * Holds a default protocol version constant and a shared, mutable version that starts from it.
 */
package pt.xd.xdmapi.networkmessages

object ClosingStructureVersionHandler {
    const val DEFAULT_PROTOCOL_VERSION = 1
    var protocolVersion = DEFAULT_PROTOCOL_VERSION
}
