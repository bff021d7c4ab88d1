/*
 * Describes one barcode of an item with a quantity, a price, a type code and an optional attribute
 * list, and maps it to and from a row of item_barcodes. getValues writes the scalar fields plus an
 * attributes string that the caller passes in. fromCursor parses that column back with Gson as a
 * list of ItemAttributeElement. A round trip therefore works only if the caller stores JSON of
 * that shape.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable
import java.util.ArrayList

data class MobileItemBarcode(
        var itemId: String = "",
        var barCode:String = "",
        var quantity: Double = 0.0,
        var price: Double = 0.0,
        var type: Int = 0,
        var attributes:ArrayList<ItemAttributeElement>? = null
) : Serializable {
    /**
     * Codes for the type field; Normal matches the constructor's default of 0.
     */
    object TypeId {
        const val Normal = 0
        const val Value = 1 // É o valor. € ou peso.
        const val Quantity = 2 // É a quantidade que tem requisitos.
        const val Total = 3 // É o valor total. Preço x Quantidade.
        const val Attributes = 4 // Tem atributos.
    }
    object Database {
        const val TABLE_NAME = "item_barcodes"
        const val COLUMN_ITEM_ID = "itemid"
        const val COLUMN_BARCODE = "barcode"
        const val COLUMN_QUANTITY = "quantity"
        const val COLUMN_PRICE = "price"
        const val COLUMN_TYPE = "type"
        const val COLUMN_ATTRIBUTES = "attributes"
    }
    companion object {
        /**
         * The barcode column is the primary key, so each barcode string can occupy only one row,
         * and inserting a second row with the same barcode breaks the constraint.
         */
        const val SQL_CREATE_QUERY: String = "CREATE TABLE ${Database.TABLE_NAME}" +
                "(${Database.COLUMN_ITEM_ID} TEXT," +
                "${Database.COLUMN_BARCODE} TEXT PRIMARY KEY," +
                "${Database.COLUMN_QUANTITY} REAL," +
                "${Database.COLUMN_PRICE} REAL," +
                "${Database.COLUMN_TYPE} INTEGER, " +
                "${Database.COLUMN_ATTRIBUTES} TEXT" +
                ");"

        /**
         * The attributes property of obj is not read; the column receives attributesString exactly
         * as given.
         */
        fun getValues(obj: MobileItemBarcode, attributesString:String): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_ITEM_ID, obj.itemId)
            values.put(Database.COLUMN_BARCODE, obj.barCode)
            values.put(Database.COLUMN_QUANTITY, obj.quantity)
            values.put(Database.COLUMN_PRICE, obj.price)
            values.put(Database.COLUMN_TYPE, obj.type)
            values.put(Database.COLUMN_ATTRIBUTES, attributesString)
            return values
        }

        fun fromCursor(c: Cursor): MobileItemBarcode {
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // ItemAttributeElement objects; a null or empty column string gives a null list.
            val attributes:ArrayList<ItemAttributeElement>? = Gson().fromJson(c.getString(c.getColumnIndex(Database.COLUMN_ATTRIBUTES)), object : TypeToken<ArrayList<ItemAttributeElement>>() {}.type)
            return MobileItemBarcode(c.getString(c.getColumnIndex(Database.COLUMN_ITEM_ID)),
                                    c.getString(c.getColumnIndex(Database.COLUMN_BARCODE)),
                                    c.getDouble(c.getColumnIndex(Database.COLUMN_QUANTITY)),
                                    c.getDouble(c.getColumnIndex(Database.COLUMN_PRICE)),
                                    c.getInt(c.getColumnIndex(Database.COLUMN_TYPE)),
                                    attributes)
        }
    }

}
