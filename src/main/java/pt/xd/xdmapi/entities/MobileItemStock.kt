/*
 * Stores an item's available quantity per warehouse in item_stocks, and keeps the item's attribute
 * list as a JSON text column. getValues writes a row using attribute JSON that the caller has
 * already serialized, and fromCursor parses that column back with Gson. The two must agree on
 * format: the text passed to getValues has to be a JSON array of ItemAttributeElement for
 * fromCursor to rebuild the list.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MobileItemStock(
        var itemId: String?,
        var warehouseId: Int,
        var availableQuantity: Double,
        var lastEntrance: Long,
        var attributes: ArrayList<ItemAttributeElement>?)
{
    object Database {

        const val TABLE_NAME = "item_stocks"
        const val COLUMN_ITEM_ID = "itemid"
        const val COLUMN_WAREHOUSE_ID = "warehouseid"
        const val COLUMN_AVAILABLE_QUANTITY = "availablequantity"
        const val COLUMN_LAST_ENTRANCE = "lastentrance"
        const val COLUMN_ATTRIBUTES = "attributes"
    }

    companion object {

        /**
         * There is no IF NOT EXISTS, so running this on a database that already has item_stocks
         * raises an error. The unique key includes the attribute text, so one item in one
         * warehouse gets one row per distinct attribute JSON. Two JSON strings that differ only in
         * spacing or order count as different.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE ${Database.TABLE_NAME}(" +
                "${Database.COLUMN_ITEM_ID} TEXT," +
                "${Database.COLUMN_WAREHOUSE_ID} INTEGER," +
                "${Database.COLUMN_AVAILABLE_QUANTITY} REAL, " +
                "${Database.COLUMN_LAST_ENTRANCE} INTEGER, " +
                "${Database.COLUMN_ATTRIBUTES} TEXT, " +
                "UNIQUE(${Database.COLUMN_ITEM_ID},${Database.COLUMN_WAREHOUSE_ID},${Database.COLUMN_ATTRIBUTES}))"

        /**
         * attributesString is written in place of obj.attributes, which is never read here, so the
         * caller decides how the list is serialized.
         */
        fun getValues(obj: MobileItemStock, attributesString: String): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_ITEM_ID, obj.itemId)
            values.put(Database.COLUMN_WAREHOUSE_ID, obj.warehouseId)
            values.put(Database.COLUMN_AVAILABLE_QUANTITY, obj.availableQuantity)
            values.put(Database.COLUMN_LAST_ENTRANCE, obj.lastEntrance)
            values.put(Database.COLUMN_ATTRIBUTES, attributesString)
            return values
        }

        fun fromCursor(c: Cursor): MobileItemStock {

            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
            // ItemAttributeElement elements rather than generic maps.
            val typeToken: TypeToken<ArrayList<ItemAttributeElement>> = object: TypeToken<ArrayList<ItemAttributeElement>>() {}

            return MobileItemStock(
                    c.getString(c.getColumnIndex(Database.COLUMN_ITEM_ID)),
                    c.getInt(c.getColumnIndex(Database.COLUMN_WAREHOUSE_ID)),
                    c.getDouble(c.getColumnIndex(Database.COLUMN_AVAILABLE_QUANTITY)),
                    c.getLong(c.getColumnIndex(Database.COLUMN_LAST_ENTRANCE)),
                    Gson().fromJson(c.getString(c.getColumnIndex(Database.COLUMN_ATTRIBUTES)), typeToken.type)
            )
        }
    }
}
