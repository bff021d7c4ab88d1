/*
 * Interface for receiving complete TCP messages ending in [EOM] from SyncServer.
 */
package pt.xd.xdmapi.network

import java.util.EventListener

/**
 * Interface used to listen to sync messages received by the sync server
 */
interface OnSyncMessageReceivedListener : EventListener {
    fun onMessageReceived(message: String)
}
