/*
 * Interface for receiving the network messages that DataSyncReceiver forwards from incoming
 * broadcasts.
 */
package pt.xd.xdmapi.network

import pt.xd.xdmapi.networkmessages.INetworkMessage

/**
 * Interface used to listen to messages received from the service
 */
interface OnServiceMessageReceivedListener {
    fun onMessageReceived(message: INetworkMessage)
}
