/*
 * Interface for receiving the text of UDP datagrams that SyncServer receives and acknowledges.
 */
package pt.xd.xdmapi.network

import java.util.EventListener

/**
 * Interface used to listen to broadcast messages received by the sync server
 */
interface OnBroadcastMessageReceivedListener : EventListener {
    fun onMessageReceived(message: String)
}
