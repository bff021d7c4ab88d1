/*
 * Runs two listeners on port 8988, each on its own thread. The UDP side answers every datagram
 * with MESSAGEOK and passes its UTF-8 text to the broadcast listeners. The TCP side gathers text
 * from each connection until it ends with [EOM], hands it to the sync listeners and replies
 * MESSAGEOK. stopListening clears keepRunning and then closes both sockets, which unblocks receive
 * and accept. After a socket error, each side restarts itself on a new thread as long as
 * keepRunning is still true.
 */
package pt.xd.xdmapi.network

import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.ServerSocket
import java.net.SocketException

class SyncServer{
    private var server : ServerSocket? = null
    private var broadcastServer : DatagramSocket? = null
    /**
     * Only stopListening changes this, and nothing sets it back to true. Once it is cleared, the
     * loops of this instance do not run again.
     */
    private var keepRunning : Boolean = true
    private val syncListeners: ArrayList<OnSyncMessageReceivedListener> = ArrayList()
    private val broadcastListeners: ArrayList<OnBroadcastMessageReceivedListener> = ArrayList()

    companion object {
        // These thread handles live in the companion, so every SyncServer instance shares them,
        // and the latest start or restart overwrites them.
        private var broadcastServerThread : Thread? = null
        private var messageServerThread : Thread? = null
    }

    fun setOnBroadcastReceivedListener(listener: OnBroadcastMessageReceivedListener){
        broadcastListeners.add(listener)
    }

    fun setOnMessageReceivedListener(listener: OnSyncMessageReceivedListener){
        syncListeners.add(listener)
    }

    /**
     * Each thread creates its own socket, so server and broadcastServer may still be null for a
     * short time after this returns.
     */
    fun startListening() {
        broadcastServerThread = Thread { this.listenToBroadcasts() }
        messageServerThread   = Thread { this.listenToMessages() }

        broadcastServerThread!!.start()
        messageServerThread!!.start()
    }

    fun stopListening() {
        // This has to be cleared before the sockets close. The SocketException that the close
        // raises in each worker then ends that worker instead of restarting it.
        keepRunning = false

        if (server != null) {
            try {
                server!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            messageServerThread = null
            server = null
        }

        if (broadcastServer != null) {
            broadcastServer!!.close()
            broadcastServerThread = null
            broadcastServer = null
        }
    }

    fun isShuttingDown(): Boolean {
        return !keepRunning
    }

    /**
     * Handles the UDP side. One 64 KiB buffer is reused for every packet, and each datagram is
     * acknowledged to its sender before the listeners run.
     */
    private fun listenToBroadcasts() {
        try {
            broadcastServer = DatagramSocket(8988)
            val buff = ByteArray(64 * 1024)

            while (keepRunning) {
                // A new packet resets the length to the full buffer each time. A datagram larger
                // than the buffer is cut short.
                val packet = DatagramPacket(buff, buff.size)
                broadcastServer!!.receive(packet)
                val data = packet.data
                // Only the bytes actually received, from offset for length bytes, are decoded.
                val msg = String(data, packet.offset, packet.length, Charsets.UTF_8)

                val sample = "MESSAGEOK".toByteArray(Charsets.UTF_8)
                val pack = DatagramPacket(sample, sample.size, packet.address, packet.port)

                // Send message to originator and notify listeners
                broadcastServer!!.send(pack)
                for(listener in broadcastListeners){ listener.onMessageReceived(msg)}
            }
        } catch(e: SocketException) {
            e.printStackTrace()
            if (broadcastServer != null) broadcastServer!!.close()
            // Restarts on a new thread instead of looping. The failed socket was closed first, so
            // the new thread can bind port 8988 again.
            if (keepRunning) {
                broadcastServerThread = Thread { this.listenToBroadcasts() }
                broadcastServerThread!!.start()
            }
        } catch(e: IOException) {
            e.printStackTrace()
            if (broadcastServer != null) broadcastServer!!.close()
            if (keepRunning) {
                broadcastServerThread = Thread { this.listenToBroadcasts() }
                broadcastServerThread!!.start()
            }
        }
    }

    /**
     * Handles the TCP side one connection at a time. The next accept waits until the current
     * client closes or an error occurs.
     */
    private fun listenToMessages() {
        try {
            server = ServerSocket(8988)
            Log.d("Service", "TCP socket running on ${server!!.localSocketAddress}:${server!!.localPort}")
            val cBuff = CharArray(32 * 1024)

            while (keepRunning) {
                val sock = server!!.accept()
                try {
                val buffReader = BufferedReader(InputStreamReader(sock.inputStream))
                var txt = ""

                // Read so far received
                while (true) {
                    // Blocks until data arrives. It returns -1 when the client closes its end, and
                    // that ends this connection.
                    val numRead = buffReader.read(cBuff, 0, cBuff.size)

                    if (numRead > 0) {
                        val tmp = String(cBuff, 0, numRead)
                        if (tmp.isNotEmpty()) txt += tmp

                        // The [EOM] mark stays in the text given to listeners. A chunk such as
                        // "a[EOM]b" does not end with the mark, so both parts keep building up
                        // until some read ends exactly at a mark.
                        if (txt.endsWith("[EOM]")) {
                            // Read until end of message mark, notify listeners and send response
                            Log.d("DataSync", "Received: $txt")

                            for(listener in syncListeners){ listener.onMessageReceived(txt)}

                            // No close follows the reply, and txt is reset, so one connection can
                            // carry several messages.
                            DataOutputStream(sock.outputStream).writeBytes("MESSAGEOK")
                            txt = ""
                        }
                    } else {
                        break
                    }
                }
                } finally {
                    // The client socket is closed even when a listener or the write throws. That
                    // exception then reaches the outer handlers, which close the server and
                    // restart it.
                    sock.close()
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
            try {
                // The server is closed before the restart, so the new thread can bind port 8988
                // again.
                if (server != null) server!!.close()
            } catch (e2: IOException) {
                e2.printStackTrace()
            }
            if (keepRunning) {
                messageServerThread = Thread { this.listenToMessages() }
                messageServerThread!!.start()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                if (server != null) server!!.close()
            } catch (e2: IOException) {
                e2.printStackTrace()
            }
            if (keepRunning) {
                messageServerThread = Thread { this.listenToMessages() }
                messageServerThread!!.start()
            }
        }
    }
}
