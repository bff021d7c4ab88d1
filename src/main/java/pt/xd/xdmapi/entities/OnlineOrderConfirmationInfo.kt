/*
 * Holds an online order's IDs, order time, board number, line items and approval flag. It is
 * Parcelable so it can be passed between Android components. getTimeString turns the stored time
 * into display text.
 */
package pt.xd.xdmapi.entities

import android.os.Parcelable
import java.text.SimpleDateFormat
import kotlinx.parcelize.Parcelize

@Parcelize
data class OnlineOrderConfirmationInfo(var id: String? = null,
                                       var deliveryExtenderId: String? = null,
                                       var orderDateUnix: Long = 0,
                                       var boardId: Int = 0,
                                       var details: ArrayList<OnlineOrderConfirmationInfoDetail> = ArrayList(),
                                       var approved: Boolean = false) : Parcelable {
    companion object

    fun getTimeString() : String
    {
        // format receives the Long as a Number and reads it as milliseconds since the epoch. It
        // renders that in the device's default time zone as 24-hour time followed by
        // day-month-year.
        return SimpleDateFormat("HH:mm dd-MM-yyyy").format(orderDateUnix);
    }
}
