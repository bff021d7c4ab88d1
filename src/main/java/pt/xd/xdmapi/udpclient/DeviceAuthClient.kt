/*
 * Exchanges JSON requests with a device over UDP on port 8978 and turns the replies into device
 * configurations. Both public requests serialize a request object with Gson and append an "[EOM]"
 * marker. They then go through one blocking send-and-receive helper, which targets either a
 * configured certification host or the Wi-Fi broadcast address. After a successful configuration
 * request, a new mobile-id record is also registered with the remote API.
 */
package pt.xd.xdmapi.udpclient

import android.content.Context
import android.net.wifi.WifiManager
import android.nfc.FormatException
import android.os.Build
import android.os.StrictMode
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.UUID
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.myxd.DeviceAuthenticationRequest
import pt.xd.xdmapi.entities.myxd.DeviceConfiguration
import pt.xd.xdmapi.entities.myxd.MyXDCredentials
import pt.xd.xdmapi.entities.myxd.MyXDMobileId
import pt.xd.xdmapi.entities.myxd.SmartReconnect
import pt.xd.xdmapi.networkutils.XDApi
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Device

/**
 * Credentials may be null. Only requestDeviceConfiguration needs them; requestSmartReconnect uses
 * the application token instead.
 */
class DeviceAuthClient(private var ctx: Context, private var credentials: MyXDCredentials?) {
    companion object {
        const val Port = 8978
    }

    /**
     * Returns the configured host address when certification mode is on and a host is set,
     * otherwise the Wi-Fi broadcast address
     */
    private fun getAddressBasedOnApplicationMode(): InetAddress {
        val wifi = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)
        if (sharedPreferences == null) {
            return Device.getBroadcastAddress(wifi)
        }
        val hostAddress =
            sharedPreferences.getString("certification_mode_config_host_address", "")
        // The certification host is used only when the mode flag is true and the stored host is
        // non-blank. Every other case falls through to the broadcast address.
        if (sharedPreferences.getBoolean("is_on_certification_mode", false)) {
            if (!hostAddress.isNullOrBlank()) {
                return InetAddress.getByName(hostAddress)
            }
        }
        return Device.getBroadcastAddress(wifi)
    }

    /**
     * Sends the packet to the address chosen by [getAddressBasedOnApplicationMode]
     * and waits for the reply
     * @return the server response
     */
    private fun sendAndReceivePacketBasedOnApplicationMode(json: String): String {
        // Permitting everything lets the socket calls run on whatever thread invokes this,
        // including the main thread, and the relaxed policy stays on that thread afterwards.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        DatagramSocket().use { socket ->
            socket.broadcast = true
            // If no reply arrives within five seconds, receive throws a SocketTimeoutException,
            // which is an IOException and propagates to the caller.
            socket.soTimeout = 5_000
            val buf = json.toByteArray()
            val packet = DatagramPacket(
                buf,
                buf.size,
                getAddressBasedOnApplicationMode(),
                Port
            )
            socket.send(packet)
            // Only the first 32768 bytes of a reply fit; pack.length gives how many bytes were
            // actually received.
            val buffer = ByteArray(32768)
            val pack = DatagramPacket(buffer, buffer.size)
            socket.receive(pack)
            return String(buffer, 0, pack.length)
        }
    }

    /**
     * Get MyXD Configuration
     */
    @Throws(IOException::class, JsonSyntaxException::class, MobileException::class, FormatException::class)
    fun requestDeviceConfiguration(): DeviceConfiguration {
        // Null credentials raise FormatException before any network traffic is sent.
        this.credentials ?: throw FormatException("This function needs a credential")
        val app = Application.get(ctx)
        val gson = Gson()
        val deviceAuthenticationRequest = DeviceAuthenticationRequest()
        deviceAuthenticationRequest.applicationId = app.id
        deviceAuthenticationRequest.authorizationCode = credentials!!.authorization
        deviceAuthenticationRequest.deviceId = app.deviceId
        deviceAuthenticationRequest.alias = Device.model

        // The wire form is the JSON object immediately followed by the marker, for example
        // {"applicationId":"a",...}[EOM].
        val json = gson.toJson(deviceAuthenticationRequest) + "[EOM]"
        val payload = sendAndReceivePacketBasedOnApplicationMode(json)

        // A reply containing ERROR602 anywhere becomes an IOException carrying the raw payload as
        // its message, so nothing is parsed or registered.
        if (payload.contains("ERROR602")) {
            throw IOException(payload) // "ERROR602[EOM]": the Smart Connect screen reads the code from the message
        } else {
            val cred = gson.fromJson(payload.replace("[EOM]", ""), DeviceConfiguration::class.java)
            // New Item
            val ret = MyXDMobileId()
            ret.alias = Build.PRODUCT
            ret.applicationId = app.id
            // A fresh random UUID is generated on each call, so repeated requests register
            // distinct configuration ids.
            ret.configurationId = UUID.randomUUID().toString()
            ret.deviceId = app.deviceId
            // When the credential id is null or empty, the id comes from the parsed reply.
            // Registration then runs on a new thread, and its failures are only printed. Otherwise
            // registration runs on the calling thread, and its exceptions propagate.
            if (this.credentials?.credentialId.isNullOrEmpty()) {
                val thread = Thread(Runnable {
                    ret.credentialsId = cred.credentialId
                    try {
                        XDApi.getApiClient().addConfiguration(ret)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
                thread.start()
            }
            else {
                ret.credentialsId = this.credentials!!.credentialId
                XDApi.getApiClient().addConfiguration(ret)
            }

            return cred
        }
    }

    /**
     * Call to smart reconnect
     * @return the device configuration sent by the server
     */
    @Throws(IOException::class, JsonSyntaxException::class, MobileException::class)
    fun requestSmartReconnect(): DeviceConfiguration {
        val gson = Gson()
        val smartReconnect = SmartReconnect()
        val app = Application.get(ctx)
        smartReconnect.token = app.token
        val json = gson.toJson(smartReconnect)
        // The SMARTRECON prefix precedes the JSON, giving for example
        // SMARTRECON{"token":"t"}[EOM].
        val payload = sendAndReceivePacketBasedOnApplicationMode("SMARTRECON$json[EOM]")
        // The reply is parsed the same way as a configuration request, but nothing is registered
        // with the remote API.
        return gson.fromJson(payload.replace("[EOM]", ""), DeviceConfiguration::class.java)
    }
}
