/*
 * Adds a message identifier and the replying server's identity to a network message.
 */
package pt.xd.xdmapi.networkmessages

import java.util.UUID

import pt.xd.xdmapi.entities.MobileServerIdentifier

interface INetworkMessageResponse : INetworkMessage {
    var messageIdentifier: UUID
    var serverIdentity: MobileServerIdentifier
}
