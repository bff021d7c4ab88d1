/*
 * Gson-mapped print request carrying content, device, credentials and a numeric document type
 * under the annotated JSON keys.
 */
package pt.xd.xdmapi.entities

import com.google.gson.annotations.SerializedName

data class MobilePrintJob(@SerializedName("Content") val content : String,
				@SerializedName("DeviceId") val deviceId : String,
				@SerializedName("CredentialsId") val credentialsId : String,
				@SerializedName("DocumentType") val documentType : Int) {
}
