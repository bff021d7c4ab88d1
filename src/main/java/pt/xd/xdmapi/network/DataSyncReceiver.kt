/*
 * Receives a broadcast carrying a serialized SyncMessage under the extra "SyncMessage" and passes
 * it to a listener registered from a Context. Until that listener is set, each message is read and
 * then dropped.
 */
package pt.xd.xdmapi.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import pt.xd.xdmapi.networkmessages.SyncMessage

class DataSyncReceiver : BroadcastReceiver() {
    companion object { const val MessageReceived = "SyncMessageReceived" }
    private var listener: OnServiceMessageReceivedListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        val msg = intent.getSerializableExtra("SyncMessage") as SyncMessage
        val l = listener ?: return
        l.onMessageReceived(msg)
    }

    fun setOnServiceMessageReceivedListener(context: Context) {
        // The cast throws ClassCastException unless the context implements
        // OnServiceMessageReceivedListener.
        listener = (context as OnServiceMessageReceivedListener)
    }
}
