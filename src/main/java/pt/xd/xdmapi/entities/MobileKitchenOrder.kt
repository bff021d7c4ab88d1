/*
 * Models one kitchen order exchanged as JSON through Gson (the SerializedName keys) and passable
 * as Java Serializable, holding table, user, terminal and timing data, a list of content lines and
 * an order-level printer mask. respectsPrinters and respectsZones decide whether an order belongs
 * to a station, given its enabled printers and zones. respectsPrinters also removes non-matching
 * content lines from this same order, so it changes the object it checks. clone copies every
 * content line but shares the printers array, while cloneWithoutContent keeps all header fields
 * with an empty content list.
 */
package pt.xd.xdmapi.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MobileKitchenOrder : Serializable {

    @SerializedName("OrderId")
    var orderId: Int = 0

    @SerializedName("TableNumber")
    var tableNumber: Int = 0

    /**
     * A zone of 0 makes respectsZones accept the order whatever zones are enabled.
     */
    @SerializedName("TableZone")
    var tableZone: Int = 0

    // Gson may leave the backing field null, so it is checked as nullable
    @SerializedName("TableDescription")
    var tableDescription: String = ""
        get() = if(!(field as String?).isNullOrEmpty()) field else "Mesa/Cartão $tableNumber"

    @SerializedName("UserId")
    var userId: Int = 0

    @SerializedName("UserName")
    var userName: String? = null

    @SerializedName("TerminalId")
    var terminalId: Int = 0

    @SerializedName("Content")
    var content: ArrayList<MobileKitchenOrderContent>? = null

    @SerializedName("Status")
    var status: Int = 0

    @SerializedName("Printers")
    var printers: BooleanArray? = null

    @SerializedName("ApplicationVersion")
    var applicationVersion = 0.0

    @SerializedName("TimeReceived")
    var timeReceived = 0L

    @SerializedName("TimeFinished")
    var timeFinished = 0L

    @SerializedName("PrintingConfig")
    var printingConfig = 0

    constructor()

    constructor(
        orderId: Int,
        tableNumber: Int,
        tableZone: Int,
        tableDescription: String,
        userId: Int,
        userName: String?,
        terminalId: Int,
        status: Int,
        content: ArrayList<MobileKitchenOrderContent>?,
        printers: BooleanArray?,
        applicationVersion: Double,
        timeReceived: Long,
        timeFinished: Long,
        printingConfig: Int = 0
    ) {
        this.orderId = orderId
        this.tableNumber = tableNumber
        this.tableZone = tableZone
        this.tableDescription = tableDescription
        this.userId = userId
        this.userName = userName
        this.terminalId = terminalId

        this.content = content
        this.status = status
        this.printers = printers
        this.applicationVersion = applicationVersion

        this.timeReceived = timeReceived
        this.timeFinished = timeFinished
        this.printingConfig = printingConfig
    }

    /**
     * Passes the order unchanged when either list is null. Otherwise each content line failing its
     * own printer check is dropped from content, and the order passes only if at least one line
     * survives; null content fails at once. Despite the check, the order-level printers array is
     * never compared itself.
     */
    fun respectsPrinters(respectedPrinters: ArrayList<Boolean>?): Boolean {
        if(respectedPrinters!=null && printers!=null) {
            if (content == null) return false

            for (i in content!!.size - 1 downTo 0) {
                val c = content!![i]
                if (!c.respectsPrinters(respectedPrinters)) {
                    content!!.removeAt(i)
                }
            }

            return content!!.size > 0
        }

        return true
    }

    /**
     * Null zones or zone 0 accept. Otherwise an entry must match tableZone and be enabled; for
     * zone 3 with [(3,false),(5,true)] the loop finds no match and returns false.
     */
    fun respectsZones(respectedZones: ArrayList<Pair<Int, Boolean>>?): Boolean {
        if(respectedZones != null && tableZone != 0){
            for (i in respectedZones.indices){
                if(respectedZones[i].second && respectedZones[i].first == tableZone) return true
            }
            return false
        }else{
            return true
        }
    }

    /**
     * content!! throws when content is null. Lines are cloned, each with its own printers copy,
     * but the order's printers array is the same object in both orders.
     */
    fun clone(): MobileKitchenOrder {
        val newContent = ArrayList<MobileKitchenOrderContent>()
        content!!.forEach { newContent.add(it.clone()) }
        return MobileKitchenOrder(
            orderId,
            tableNumber,
            tableZone,
            tableDescription,
            userId,
            userName,
            terminalId,
            status,
            newContent,
            printers,
            applicationVersion,
            timeReceived,
            timeFinished, printingConfig
        )
    }

    /**
     * Used when the header is needed on its own; the printers array is still shared with this
     * order.
     */
    fun cloneWithoutContent(): MobileKitchenOrder {
        val newContent = ArrayList<MobileKitchenOrderContent>()
        return MobileKitchenOrder(
            orderId,
            tableNumber,
            tableZone,
            tableDescription,
            userId,
            userName,
            terminalId,
            status,
            newContent,
            printers,
            applicationVersion,
            timeReceived,
            timeFinished, printingConfig
        )
    }

    object Status {
        const val None = -1
        const val Pending = 0
        const val Completed = 1

    }

    /**
     * printingConfig is a plain Int defaulting to 0, which is the code of Individual.
     */
    enum class MobileKitchenPrintingConfiguration(val value: Int){
        Individual(0), AllProductsInOneSlip(1)
    }
}
