package pt.xd.xdmapi.udpclient

import android.content.Context
import android.net.wifi.WifiManager
import android.os.StrictMode
import java.net.DatagramPacket
import java.net.DatagramSocket
import pt.xd.xdmapi.utils.Device

/**
 *
 * Broadcasts a message using UDP to the network
 * so that the master can add me as reference to a server
 *
 */
abstract class AddMeBroadcast(private val ctx: Context, private val port: Int)
{

    /**
     * Builds the add-me packet from the given message and broadcasts it once on the configured
     * port; nothing is read back, so the timeout set here never applies.
     */
    open fun send(message: AddMeMessage)
    {
        val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        val policy =
            StrictMode.ThreadPolicy.Builder().permitAll().build() // datagrams over network in main thread not fork and no handler
        // Lifts every StrictMode check for the calling thread, not just for this send, so network
        // calls on that thread stay permitted afterwards.
        StrictMode.setThreadPolicy(policy)

        val socket = DatagramSocket() //new random free UDP port
        socket.broadcast = true
        socket.soTimeout = 2000
        // Throws if makeDeliverable leaves prepMessage null; the message is rebuilt on every call.
        val sendPacket = message.makeDeliverable().prepMessage!!
        val sendData = sendPacket.toByteArray()
        val sendPacket2 = DatagramPacket(sendData, sendData.size, Device.getBroadcastAddress(wm), port)
        socket.send(sendPacket2) //Send the discovery packet

    }



}
