/*
 * Describes this terminal to a server as a Gson-serializable record, with the JSON keys set by the
 * annotations.
 */
package pt.xd.xdmapi.entities

import android.content.Context

import com.google.gson.annotations.SerializedName

import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Utils

data class MobileServerIdentifier(@SerializedName("IP") var ip: String? = null,
					 @SerializedName("Token") var token: String? = null,
					 @SerializedName("TerminalId") var terminalId: Int = 0,
					 @SerializedName("LicenseIdentification") var licenseIdentification: String? = null,
					 @SerializedName("DeviceType") var deviceType: String? = null,
					 @SerializedName("Port") var port: Int = 8988) {

	companion object {
		/**
		 * Fills every field from the local IP lookup and from the Application settings for this
		 * context. The port is set to 8988, the same value as the constructor default.
		 */
		fun get(cxt: Context): MobileServerIdentifier {
			val application = Application.get(cxt)

			return MobileServerIdentifier().apply {
				ip = Utils.getLocalIPAddress(cxt, true)
				token = application.token
				licenseIdentification = application.license
				deviceType = Application.get(cxt).name
				terminalId = Application.get(cxt).terminal
				port = 8988
			}
		}
	}
}
