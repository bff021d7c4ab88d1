/*
 * Holds one queued waiter action and moves it between memory, the local queue table and spoken
 * text. getValues writes every stored field into a ContentValues row, with lists and objects as
 * Gson JSON, and fromCursor reads such a row back, optionally skipping the orders. clone makes a
 * copy whose lines can be edited apart from the original. FromText builds an order action from a
 * spoken phrase.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * A waiter's action (order, void, subtotal, payment, transfer, partial payment, discount) as it is
 * kept in the local queue table and sent to the server with POSTQUEUE.
 * Status: 1 pending, 3 sending, 2 failed and not resent, 4 confirmed by the server.
 */
class MobileAction(mobileUserId: Int = 0, action: Int = 0) : Serializable, Cloneable {

    /**
     * The queue row's _id; it stays 0 until the action is read back by fromCursor, since getValues
     * does not write it.
     */
    var id: Int = 0
    /**
     * A new one for each instance; fromCursor overwrites it with the stored guid, so an action
     * read back keeps its identity.
     */
    var guid: String = UUID.randomUUID().toString()
    var type: Int = action
    var employeeId: Int = mobileUserId
    var table: Long = 0
    var tableLocation: LongArray? = null
    var additionalInfo: String? = null
    var personsNumber: Int = 0
    var orders: ArrayList<MobileOrder> = ArrayList()
    var customerData: MobileCustomerData? = null
    var paymentDetails: ArrayList<MobilePaymentDetail>? = null
        private set
    var externalPaymentDetails: ArrayList<ExternalPaymentDetail>? = null
    var total: Double = 0.0
    /**
     * Epoch milliseconds; 0 means not yet queued, and getValues then stamps the current time.
     */
    var time: Long = 0
    var status: Int = 1
    var error: MobileException? = null
    var connectionKeepSending: Boolean = false
    var appVersion: Int = 0
    var protocolVersion: Int = 1
        private set

    /**
     * A new formatter on each call, in the device's default time zone and locale.
     */
    val timeString: String
        get() = SimpleDateFormat("HH:mm dd-MM-yyyy").format(Date(time))

    /**
     * An action the server has already confirmed is not offered for sending again.
     */
    fun shouldNotBeResent(): Boolean = status == 4

    fun setPaymentDetails(paymentDetails: ArrayList<MobilePaymentDetail>?) {
        this.paymentDetails = paymentDetails
    }

    fun setProtocolVersion(protocolVersion: Int) {
        this.protocolVersion = protocolVersion
    }

    /**
     * Copies the action with its own order list, so lines can change without touching the original.
     * The copy is a new action, so it gets its own guid (the server applies each guid once).
     */
    public override fun clone(): MobileAction {
        // super.clone is shallow, so the shared mutable fields are replaced: orders get copied
        // lines, tableLocation gets a new array, and paymentDetails gets a new list holding the
        // same detail objects. customerData, externalPaymentDetails and error stay shared with the
        // original.
        val copy = super.clone() as MobileAction
        copy.guid = UUID.randomUUID().toString()
        copy.orders = ArrayList(orders.map { it.copy() })
        copy.tableLocation = tableLocation?.clone()
        copy.paymentDetails = paymentDetails?.let { ArrayList(it) }
        return copy
    }

    /**
     * Reads a spoken phrase such as "mesa 5 duas coca cola e um café": the number after the keyword
     * is the table, and each part after it is a quantity followed by the spoken item name, kept in
     * itemId until it is matched against the catalogue. The keyword setting may hold several
     * keywords separated by "/"; the first one found in the phrase counts.
     */
    object FromText {
        /**
         * Spoken forms for one to ten; larger quantities and table numbers must be said as digits.
         */
        private val NUMBER_WORDS = mapOf(
            "um" to 1, "uma" to 1, "dois" to 2, "duas" to 2, "três" to 3, "tres" to 3, "quatro" to 4,
            "cinco" to 5, "seis" to 6, "sete" to 7, "oito" to 8, "nove" to 9, "dez" to 10
        )

        /**
         * Digits first, then number words, otherwise null. Examples: "5" gives 5, "duas" gives 2
         * and "mesa" gives null.
         */
        private fun number(word: String): Int? = word.toIntOrNull() ?: NUMBER_WORDS[word]

        fun parse(text: String, keyword: String): MobileAction {
            // Type 1 for employee 0. When the phrase can't be read, the caller gets this action
            // back with table 0 and no orders.
            val action = MobileAction(action = 1)
            val words = text.lowercase().trim().split(Regex("\\s+"))
            var start = -1
            for (alternative in keyword.split('/')) {
                val keywordWords = alternative.lowercase().trim().split(Regex("\\s+"))
                // Tries every position where the keyword's words fit; if the keyword has more
                // words than the phrase, the range is empty.
                for (i in 0..words.size - keywordWords.size) {
                    if (words.subList(i, i + keywordWords.size) == keywordWords) {
                        start = i + keywordWords.size
                        break
                    }
                }
                if (start >= 0) break
            }
            // Either no keyword was found, or it is the last word, leaving nothing to read after
            // it.
            if (start < 0 || start >= words.size) return action
            // A trailing comma is dropped, as in "mesa 5,". A word there that is not a number ends
            // parsing with the empty action.
            action.table = (number(words[start].trimEnd(',')) ?: return action).toLong()

            val rest = words.drop(start + 1).joinToString(" ")
            // Example: "mesa 5 duas coca cola e um café" leaves rest "duas coca cola e um café",
            // which splits on " e " into "duas coca cola" and "um café".
            for (part in rest.split(Regex(",| e "))) {
                val partWords = part.trim().split(" ").filter { it.isNotEmpty() }
                if (partWords.isEmpty()) continue
                val quantity = number(partWords[0])
                // "duas coca cola" gives quantity 2.0 and itemId "coca cola". A part with no
                // leading number keeps all its words and counts once, so "café" gives 1.0 and
                // "café".
                val name = (if (quantity == null) partWords else partWords.drop(1)).joinToString(" ")
                action.orders.add(MobileOrder(itemId = name, quantity = (quantity ?: 1).toDouble()))
            }
            return action
        }
    }

    companion object {
        private val gson = Gson()

        /**
         * The queue row of an action; lists and objects are stored as Gson JSON.
         */
        fun getValues(obj: MobileAction): ContentValues {
            return ContentValues().apply {
                // An action is stamped with the time it is queued.
                put("time", if (obj.time != 0L) obj.time else System.currentTimeMillis())
                put("status", obj.status)
                put("tableid", obj.table)
                put("employee", obj.employeeId)
                put("orders", gson.toJson(obj.orders))
                put("action", obj.type)
                put("additionalinfo", obj.additionalInfo)
                // No error is stored as code 0, and fromCursor treats 0 as no error.
                put("error", obj.error?.code ?: 0)
                put("errordescription", obj.error?.description)
                put("tablelocation", obj.tableLocation?.let { gson.toJson(it) })
                put("customerdata", obj.customerData?.let { gson.toJson(it) })
                put("personsnumber", obj.personsNumber)
                put("guid", obj.guid)
                // Stored as 1 or 0; fromCursor reads only 1 as true.
                put("connectionkeepsending", if (obj.connectionKeepSending) 1 else 0)
                put("paymentdetails", obj.paymentDetails?.let { gson.toJson(it) })
                put("externalpaymentdetails", obj.externalPaymentDetails?.let { gson.toJson(it) })
                put("protocolversion", obj.protocolVersion)
            }
        }

        /**
         * Reads a queue row; without parseOrders the order list is left empty.
         */
        fun fromCursor(c: Cursor, parseOrders: Boolean): MobileAction {
            // A missing column and SQL NULL both read as null, so absent optional JSON columns
            // leave their fields at the defaults.
            fun text(column: String): String? = c.getColumnIndex(column).let { if (it < 0 || c.isNull(it)) null else c.getString(it) }

            val action = MobileAction(c.getInt(c.getColumnIndex("employee")), c.getInt(c.getColumnIndex("action")))
            action.id = c.getInt(c.getColumnIndex("_id"))
            action.time = c.getLong(c.getColumnIndex("time"))
            action.status = c.getInt(c.getColumnIndex("status"))
            action.table = c.getLong(c.getColumnIndex("tableid"))
            action.additionalInfo = text("additionalinfo")
            action.personsNumber = c.getInt(c.getColumnIndex("personsnumber"))
            action.connectionKeepSending = c.getInt(c.getColumnIndex("connectionkeepsending")) == 1
            action.protocolVersion = c.getInt(c.getColumnIndex("protocolversion"))
            // Overwritten only when stored, so a row without a guid keeps the fresh one from the
            // constructor.
            text("guid")?.let { action.guid = it }
            text("tablelocation")?.let { action.tableLocation = gson.fromJson(it, LongArray::class.java) }
            text("customerdata")?.let { action.customerData = gson.fromJson(it, MobileCustomerData::class.java) }
            text("paymentdetails")?.let {
                action.paymentDetails = gson.fromJson(it, object : TypeToken<ArrayList<MobilePaymentDetail>>() {}.type)
            }
            text("externalpaymentdetails")?.let {
                action.externalPaymentDetails = gson.fromJson(it, object : TypeToken<ArrayList<ExternalPaymentDetail>>() {}.type)
            }
            val errorCode = c.getInt(c.getColumnIndex("error"))
            // The exception keeps a reference to this action and the stored description, which may
            // be null.
            if (errorCode != 0) action.error = MobileException(errorCode, action, text("errordescription"))
            if (parseOrders) {
                // Without parseOrders the list stays the empty one from the constructor, so
                // writing such an action back through getValues would store an empty order list.
                text("orders")?.let { action.orders = gson.fromJson(it, object : TypeToken<ArrayList<MobileOrder>>() {}.type) }
            }
            return action
        }
    }
}
