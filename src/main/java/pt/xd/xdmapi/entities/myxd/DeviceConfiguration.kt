/*
 * Holds a device's server address, port, token, terminal, licence and credential id, mapped to
 * JSON keys through Gson. It can also travel between Android components as a Parcel or through
 * Java serialization. The parcel write and read must keep the same field order.
 */
package pt.xd.xdmapi.entities.myxd

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeviceConfiguration(
	@SerializedName(value= "ServerIP") var serverIP: String?,
	@SerializedName(value= "Port") var port: Int,
	@SerializedName(value= "Token") var token: String?,
	@SerializedName(value= "Terminal") var terminal: Int,
	@SerializedName(value= "Licence") var licence: String?,
	@SerializedName(value= "CredentialId") var credentialId: String?
): Parcelable, Serializable {

	companion object CREATOR : Parcelable.Creator<DeviceConfiguration> {
		override fun createFromParcel(parcel: Parcel): DeviceConfiguration {
			// Field order must match writeToParcel
			return DeviceConfiguration(
					parcel.readString(),
					parcel.readInt(),
					parcel.readString(),
					parcel.readInt(),
					parcel.readString(),
					parcel.readString()
			)
		}

		/**
		 * Returns an array of nulls for the Parcelable framework to fill.
		 */
		override fun newArray(size: Int): Array<DeviceConfiguration?> {
			return arrayOfNulls(size)
		}
	}

	/**
	 * Nullable strings are written as they are, while port and terminal are plain ints.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(serverIP)
		parcel.writeInt(port)
		parcel.writeString(token)
		parcel.writeInt(terminal)
		parcel.writeString(licence)
		parcel.writeString(credentialId)
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	override fun describeContents(): Int {
		return 0
	}
}
