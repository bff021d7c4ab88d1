/*
 * One order line, pairing an item key with a Double quantity, which allows fractional amounts.
 */
package pt.xd.xdmapi.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OnlineOrderConfirmationInfoDetail(var itemKeyId : String? = null,
                                             var quantity : Double = 0.0) : Parcelable
