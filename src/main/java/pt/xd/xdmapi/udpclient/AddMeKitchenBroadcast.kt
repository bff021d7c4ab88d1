package pt.xd.xdmapi.udpclient

import android.content.Context
import android.net.wifi.WifiManager
import android.os.StrictMode
import java.net.DatagramPacket
import java.net.DatagramSocket
import pt.xd.xdmapi.entities.MobileKitchenOrder
import pt.xd.xdmapi.entities.MobileServerIdentifier
import pt.xd.xdmapi.utils.Device

/**
 *
 * Broadcasts a message using UDP to the network
 * so that the kitchen can add me as reference to a server
 *
 * passes the last order received from the kitchen to receive the last five orders stored
 *
 */
class AddMeKitchenBroadcast(private val ctx: Context, private val port: Int, private val identifier: MobileServerIdentifier, private var lastReceived: Int)
{

    companion object {
        const val PORT = 8988
    }

    /**
     * A missing last order maps to id 0, so the request below starts at -5.
     */
    constructor(ctx: Context, port: Int, identifier: MobileServerIdentifier, lastreceived: MobileKitchenOrder?): this(
        ctx, port, identifier,
        lastreceived?.orderId ?: 0
    )


    fun send()
    {
        val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Asks from five before the last received id, e.g. lastReceived 12 sends 7; no lower bound
        // is applied.
        val message = AddMeKitchenMessage(identifier, lastReceived - 5) // request five more

        val policy =
            StrictMode.ThreadPolicy.Builder().permitAll().build() // datagrams over network in main thread not fork and no handler
        // Lifts every StrictMode check for the calling thread, and it stays lifted after send
        // returns.
        StrictMode.setThreadPolicy(policy)

        val socket = DatagramSocket() //new random free UDP port
        socket.broadcast = true
        socket.soTimeout = 2000
        // Throws if makeDeliverable leaves prepMessage null.
        val sendPacket = message.makeDeliverable().prepMessage!!
        val sendData = sendPacket.toByteArray()
        val sendPacket2 = DatagramPacket(sendData, sendData.size, Device.getBroadcastAddress(wm), port)
        socket.send(sendPacket2) //Send the discovery packet

    }



}
