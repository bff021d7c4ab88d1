/*
 * Holds one document line, an item with its quantity, price and optional lists of attributes,
 * batches and serial numbers, and maps it to and from the SQLite table inventory_items. The
 * companion builds ContentValues for writing and rebuilds instances from a Cursor. The caller
 * supplies the JSON for the three lists, and Gson parses it back here. batchSum and
 * getBatchForSerialNumber both walk the batches list in its stored order, so that order decides
 * which batch a given id falls into.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.round

class MobileDocumentDetail : Serializable {

    object Database {
        const val TABLE_NAME = "inventory_items"
        const val COLUMN_ID = "_id"
        const val COLUMN_DOCUMENTID = "inventoryid"
        const val COLUMN_ITEMID = "itemid"
        const val COLUMN_QUANTITY = "quantity"
        const val COLUMN_LASTCHANGE = "lastchange"
        const val COLUMN_PRICE = "price"
        const val COLUMN_ATTRIBUTES = "attributes"
        const val COLUMN_BATCHES = "batches"
        const val COLUMN_ITEMSERIALNUMBERS = "itemserialnumbers"
    }

    object Operation {

        const val Undefined = 0
        const val Sum = 1
        const val Replace = 2
        const val Insert = 3

        const val ReplaceById = 4
    }

    var itemId: String = ""
    var id: Int = 0
    var documentId: Int = 0
    var quantity : Double = 0.0
    /**
     * Treated as epoch milliseconds, since toString passes it straight to Date.
     */
    var lastChange : Long = 0
    var price : Double = 0.0
    var attributes: ArrayList<ItemAttributeElement>? = null
    /**
     * Null when the row was read with type -1 or built with the six-argument constructor; batchSum
     * and getBatchForSerialNumber then act as if there were no batches.
     */
    var batches: ArrayList<ItemBatch>? = null
    var itemSerialNumbers: ArrayList<ItemSerialNumber>? = null


    /**
     * Adds up every batch quantity and passes the total through round(2); with batches null or
     * empty, nothing is added and the starting 0.0 is rounded. For example, batches of 1.25 and
     * 2.5 give 3.75.
     */
    val batchSum: Double
        get()  {

            var total = 0.0

            if (batches != null){
                for (batch in batches!!){
                    total = total + batch.quantity
                }
            }

            return total.round(2)
        }

    constructor() {

    }

    /**
     * Builds a multi-line label: the item name and a blank line when item is given, then the ID
     * line, then the localized last-change label. lastChange is formatted as hour:minute
     * day-month-year in the device's default time zone, so a lastChange of 0 prints the epoch
     * start in that zone.
     */
    fun toString(item: MobileItem?, cxt: Context): String {

        var str = ""

        // Item
        if (item != null){
            str = item.name + "\n\n"
        }

        // Id
        str = str + "ID: " + id + "\n"

        // Last Change
        str = str + cxt.getString(R.string.lastchange) + ": " + SimpleDateFormat("HH:mm dd-MM-yyyy").format(Date(lastChange))

        // Return
        return str
    }

    /**
     * Leaves attributes, batches and itemSerialNumbers null; fromCursor uses this constructor for
     * type -1.
     */
    constructor(id: Int, inventoryId: Int, itemId: String, quantity: Double, lastChange: Long, price: Double){
        this.id = id
        this.documentId = inventoryId
        this.itemId = itemId
        this.quantity = quantity
        this.lastChange = lastChange
        this.price = price
    }

    constructor(id: Int, inventoryId: Int, itemId: String, quantity: Double, lastChange: Long, price: Double, attributes: ArrayList<ItemAttributeElement>?, batches: ArrayList<ItemBatch>?, itemSerialNumbers: ArrayList<ItemSerialNumber>?){
        this.id = id
        this.documentId = inventoryId
        this.itemId = itemId
        this.quantity = quantity
        this.lastChange = lastChange
        this.price = price
        this.attributes = attributes
        this.batches = batches
        this.itemSerialNumbers = itemSerialNumbers
    }

    companion object {

        /**
         * getValues and fromCursor reach columns only through the Database constants, so these
         * column names must stay in step with them; _id as INTEGER PRIMARY KEY is an alias for
         * SQLite's rowid.
         */
        const val SQL_CREATE_QUERY_MOBILE_POS = "CREATE TABLE inventory_items(" +
                "_id INTEGER PRIMARY KEY," +
                "inventoryid INTEGER," +
                "itemid TEXT," +
                "quantity REAL," +
                "lastchange INTEGER," +
                "price REAL," +
                "attributes TEXT," +
                "batches TEXT, itemserialnumbers TEXT" +
                ");"

        /**
         * The same statement under a second name, so both names yield one identical schema.
         */
        const val SQL_CREATE_QUERY_ITEMS = SQL_CREATE_QUERY_MOBILE_POS


        /**
         * The list columns arrive as already-serialized strings; fromCursor expects attributes as
         * a full JSON array, and batches and serial numbers as objects without the outer brackets.
         */
        fun getValues(obj: MobileDocumentDetail, applicationId: Int, attributesString: String, batchesString: String, itemSerialNumbersString : String): ContentValues {

            val values = ContentValues()

            // Id
            if (obj.id != 0) {
                // With id 0, _id is left out, so SQLite assigns the next rowid on insert.
                values.put(Database.COLUMN_ID, obj.id)
            }

            // Mobile.POS
            if (applicationId == 6) {
                // The other columns are written only when applicationId is 6; for any other value
                // the result holds at most _id.
                values.put(Database.COLUMN_DOCUMENTID, obj.documentId)
                values.put(Database.COLUMN_ITEMID, obj.itemId)
                values.put(Database.COLUMN_QUANTITY, obj.quantity)
                values.put(Database.COLUMN_LASTCHANGE, obj.lastChange)
                values.put(Database.COLUMN_PRICE, obj.price)

                values.put(Database.COLUMN_ATTRIBUTES, attributesString)
                values.put(Database.COLUMN_BATCHES, batchesString)
                values.put(Database.COLUMN_ITEMSERIALNUMBERS, itemSerialNumbersString)
            }

            return values
        }

        fun fromCursor(c: Cursor, type: Int): MobileDocumentDetail {

            // Type -1 reads only the scalar columns and leaves the three lists null, so the JSON
            // columns need not be in the cursor.
            if (type == -1){
                val id = c.getInt(c.getColumnIndex(Database.COLUMN_ID))
                val inventoryId = c.getInt(c.getColumnIndex(Database.COLUMN_DOCUMENTID))
                val itemId = c.getString(c.getColumnIndex(Database.COLUMN_ITEMID))
                val quantity = c.getDouble(c.getColumnIndex(Database.COLUMN_QUANTITY))
                val lastChange = c.getLong(c.getColumnIndex(Database.COLUMN_LASTCHANGE))
                val price = c.getDouble(c.getColumnIndex(Database.COLUMN_PRICE))

                return MobileDocumentDetail(id, inventoryId, itemId, quantity, lastChange, price)
            }

            val attributes = Gson().fromJson<ArrayList<ItemAttributeElement>>(c.getString(c.getColumnIndex(Database.COLUMN_ATTRIBUTES)), object : TypeToken<ArrayList<ItemAttributeElement>>() {}.type)
            // Batches and serial numbers are stored without enclosing brackets, so they are
            // wrapped before parsing; a stored value of {a},{b} becomes a two-element list.
            val batches = Gson().fromJson<ArrayList<ItemBatch>>("[" + c.getString(c.getColumnIndex(Database.COLUMN_BATCHES)) + "]", object : TypeToken<ArrayList<ItemBatch>>() {}.type)
            val itemSerialNumber = Gson().fromJson<ArrayList<ItemSerialNumber>>("[" + c.getString(c.getColumnIndex(Database.COLUMN_ITEMSERIALNUMBERS)) + "]", object : TypeToken<ArrayList<ItemSerialNumber>>() {}.type)

            val id = c.getInt(c.getColumnIndex(Database.COLUMN_ID))
            val inventoryId = c.getInt(c.getColumnIndex(Database.COLUMN_DOCUMENTID))
            val itemId = c.getString(c.getColumnIndex(Database.COLUMN_ITEMID))
            val quantity = c.getDouble(c.getColumnIndex(Database.COLUMN_QUANTITY))
            val lastChange = c.getLong(c.getColumnIndex(Database.COLUMN_LASTCHANGE))
            val price = c.getDouble(c.getColumnIndex(Database.COLUMN_PRICE))

            return MobileDocumentDetail(id,inventoryId,itemId,quantity,lastChange,price, attributes, batches, itemSerialNumber)
        }
    }

    /**
     * Maps id to a batch using running totals of batch quantities, each truncated to an integer.
     * With batches of 3.0 and 2.0, ids up to 3 return the first batch, 4 and 5 the second, and 6
     * returns null. Ids of 0 or below return the first batch, and a quantity of 2.7 counts as 2.
     */
    fun getBatchForSerialNumber(id: Int): ItemBatch? {

        var qtd = 0

        if (batches != null){
            for (batch in batches!!){
                qtd = qtd + batch.quantity.toInt()
                if (id <= qtd) {
                    return batch
                }
            }
        }

        return null

    }


}
