package pt.xd.xdmapi.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * Customer the invoice is issued to; travels inside MobileAction and as the "CUSTOMER_DATA" result extra.
 */
@Parcelize
data class MobileCustomerData(
    var vatNumber: String? = null,
    var name: String? = null,
    var address: String? = null,
    var zipCode: String? = null,
    var city: String? = null,
    var phone: String? = null
) : Parcelable, Serializable
