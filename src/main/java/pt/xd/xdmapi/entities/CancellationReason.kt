/*
 * Cancellation reason that Gson maps from the JSON keys Id and Description.
 */
package pt.xd.xdmapi.entities

import com.google.gson.annotations.SerializedName

data class CancellationReason(
        @SerializedName("Id")
        val id: Int,
        @SerializedName("Description")
        val description: String
)
