/*
 * Tracks the device's active network from an Activity: a ConnectivityManager callback is
 * registered in onCreate and removed in onDestroy. When a network becomes available and validated,
 * the callback takes the first IPv4 link address and stores it in ipAddress. It also turns that
 * address's prefix length into a dotted-decimal netmask. Both values are then logged.
 */
package pt.xd.xdmapi.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.net.Inet4Address

class MyWifiManager: AppCompatActivity() {

    /**
     * Built once per instance, so onDestroy unregisters the very object that onCreate registered.
     */
    private val networkCallback = getNetworkCallBack()

    // System services are reachable only from onCreate, so the callback is registered there.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
    }

    override fun onDestroy() {
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }
    
    /**
     * Both fields start empty and are written only by onAvailable; a network that is not validated
     * leaves the earlier values in place.
     */
    var ipAddress : String = ""
        private set
    var netmask : String = ""
        private set
        
    private fun getNetworkCallBack(): ConnectivityManager.NetworkCallback {
        return object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                super.onLost(network)
            }
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                // A null result means no capabilities are known for this network, so the method
                // returns before logging.
                val networkCapabilities = cm.getNetworkCapabilities(network) ?: return
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    val linkProperties = cm.getLinkProperties(network)
                    // This line and the netmask below both pick the first IPv4 entry, so the
                    // address and the mask come from the same link address.
                    ipAddress = linkProperties?.linkAddresses?.firstOrNull { it.address is Inet4Address }?.address?.hostAddress!!
                    netmask = linkProperties!!.linkAddresses
                        .firstOrNull {
                            it.address is Inet4Address
                        }
                        ?.let {
                            getSubnetMask(it.prefixLength)
                        }!!

                }
                // Logs the fields as they stand, including earlier values when this network was
                // not validated.
                Log.i("MyIpAndMask", "$ipAddress$netmask")
            }

            /**
             * Fills octets left to right; for example, prefix 20 gives 8, 8, 4 and 0 bits, which
             * yields 255.255.240.0.
             */
            private fun getSubnetMask(prefixLength: Int): String {
                val subnetMaskBuilder = StringBuilder()
                for (i in 0 until 4) {
                    if (i > 0) {
                        subnetMaskBuilder.append(".")
                    }
                    // Number of prefix bits that fall into this octet (0..8)
                    val currentBytePrefixLength = 8.coerceAtMost(prefixLength - (i * 8)).coerceAtLeast(0)
                    val currentByteMask = if (currentBytePrefixLength < 8) {
                        // Masking with 0xFF drops the bits shifted past the octet; for example, 4
                        // bits gives 0xFF0 and 0xFF, which is 240, and 0 bits gives 0.
                        0xFF shl (8 - currentBytePrefixLength) and 0xFF
                    } else {
                        0xFF
                    }
                    subnetMaskBuilder.append(currentByteMask)
                }
                return subnetMaskBuilder.toString()
            }
        }
    }
}
