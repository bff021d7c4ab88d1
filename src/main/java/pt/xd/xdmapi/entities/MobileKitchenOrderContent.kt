/*
 * Models one line of a kitchen order, serialised by Gson and Serializable like its order, with a
 * 20-slot printer mask. respectsPrinters tests the mask against a station's enabled printers,
 * filterToPrinters narrows it in place, and clone copies the mask so filtering a copy leaves the
 * original alone.
 */
package pt.xd.xdmapi.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MobileKitchenOrderContent : Serializable {

    @SerializedName("Id")
    var id: Int = 0

    @SerializedName("ParentId")
    var parentId = 0

    @SerializedName("ParentOrder")
    var parentOrder = 0

    @SerializedName("ItemKeyId")
    var itemKeyId: String? = null

    @SerializedName("ItemType")
    var itemType: Int = 0

    @SerializedName("ItemDescription")
    var itemDescription: String? = null

    @SerializedName("ItemShortName")
    var itemShortName: String? = null

    @SerializedName("Quantity")
    var quantity: Double = 0.0

    @SerializedName("PreparationTime")
    var preparationTime = 0.0

    /**
     * Both checks below read indices 0 to 19, so this array and the respected list need at least
     * 20 entries or indexing throws.
     */
    @SerializedName("Printers")
    var printers: BooleanArray? = null

    @SerializedName("Guid")
    var guid: String? = null

     constructor()

    constructor(
        id: Int,
        parentId: Int,
        parentOrder: Int,
        itemKeyId: String?,
        itemType: Int,
        itemDescription: String?,
        itemShortName: String?,
        quantity: Double,
        preparationTime: Double,
        printers: BooleanArray,
        guid: String?
    ) {
        this.id = id
        this.parentId = parentId
        this.parentOrder = parentOrder

        this.itemKeyId = itemKeyId
        this.itemType = itemType
        this.itemDescription = itemDescription
        this.itemShortName = itemShortName

        this.quantity = quantity
        this.preparationTime = preparationTime
        this.printers = printers
        this.guid = guid
    }

    /**
     * printers!! makes clone throw when printers is null.
     */
    fun clone(): MobileKitchenOrderContent {
        return MobileKitchenOrderContent(
            id,
            parentId, parentOrder,
            itemKeyId,
            itemType, itemDescription, itemShortName,
            quantity, preparationTime, printers!!.clone(), guid
        )
    }

    companion object {
        /**
         * Equal to parentId's default of 0.
         */
        const val NO_PARENT = 0

    }

    /**
     * True when any of the 20 indices is set in both masks; respected [true,false,...] against
     * printers [false,true,...] gives false. A null list or mask passes.
     */
    fun respectsPrinters(respectedPrinters: ArrayList<Boolean>?): Boolean {
        if(respectedPrinters != null && printers!=null) {
            for (i in 0..19) {
                if (respectedPrinters[i] && printers!![i]) {
                    return true
                }
            }

            return false
        }
        return true
    }

    /**
     * ANDs each slot in place: respected true,false with printers true,true leaves true,false.
     * Null input leaves the mask as it was.
     */
    fun filterToPrinters(respectedPrinters: ArrayList<Boolean>?){
        if(respectedPrinters != null && printers!=null) {
            for (i in 0..19) {
                printers!![i] = respectedPrinters[i] && printers!![i]
            }
        }
    }
}
