/*
 * Describes an item attribute and stores it in two SQLite tables: one row per attribute, plus a
 * mapping table that links an item to an attribute and one chosen value. getValues fills the
 * attribute row and getMappingValues fills one mapping row. fromCursor rebuilds an attribute from
 * a row that must carry columns from both tables.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

data class ItemAttribute(

    var id: Int,

    var name: String?,

    var barcodeDigits: Int,

    var isStockControl: Boolean,

    var values: ArrayList<ItemAttributeValue>?
) {

    object Database {

        const val TABLE_NAME = "item_attributes"

        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_BARCODE_DIGITS = "barcodedigits"

        const val MAPPING_TABLE_NAME = "item_attribute_mapping"

        const val MAPPING_COLUMN_ITEM_ID = "itemid"
        const val MAPPING_COLUMN_ATTRIBUTE_ID = "attributeid"
        const val MAPPING_COLUMN_ATTRIBUTE_VALUE_ID = "attributevalueid"
        const val MAPPING_COLUMN_ORDER = "valueorder"
        const val MAPPING_COLUMN_STOCK_CONTROL = "stockcontrol"
    }

    companion object {

        const val SQL_CREATE_QUERY = "CREATE TABLE ${Database.TABLE_NAME}(${Database.COLUMN_ID} INTEGER PRIMARY KEY,${Database.COLUMN_NAME} TEXT,${Database.COLUMN_BARCODE_DIGITS} INTEGER)"
        /**
         * The UNIQUE constraint allows one mapping row per item, attribute and value triple; stock
         * control is kept on each mapping row, not on the attribute row.
         */
        const val SQL_CREATE_QUERY_MAPPING = "CREATE TABLE ${Database.MAPPING_TABLE_NAME}(${Database.MAPPING_COLUMN_ITEM_ID} TEXT,${Database.MAPPING_COLUMN_ATTRIBUTE_ID} INTEGER,${Database.MAPPING_COLUMN_ATTRIBUTE_VALUE_ID} INTEGER,${Database.MAPPING_COLUMN_ORDER} INTEGER,${Database.MAPPING_COLUMN_STOCK_CONTROL} INTEGER,UNIQUE(${Database.MAPPING_COLUMN_ITEM_ID},${Database.MAPPING_COLUMN_ATTRIBUTE_ID},${Database.MAPPING_COLUMN_ATTRIBUTE_VALUE_ID}))"

        fun getValues(obj: ItemAttribute): ContentValues {

            val values = ContentValues()

            values.put(Database.COLUMN_ID, obj.id)
            values.put(Database.COLUMN_NAME, obj.name)
            values.put(Database.COLUMN_BARCODE_DIGITS, obj.barcodeDigits)

            return values
        }

        /**
         * isStockControl is put as a Boolean, which SQLite keeps as 1 or 0, matching the
         * greater-than-zero test in fromCursor; value.order fills the ordering column.
         */
        fun getMappingValues(obj: MobileItem, attribute: ItemAttribute, value: ItemAttributeValue): ContentValues {

            val values = ContentValues()

            values.put(Database.MAPPING_COLUMN_ITEM_ID, obj.id)
            values.put(Database.MAPPING_COLUMN_ATTRIBUTE_ID, attribute.id)
            values.put(Database.MAPPING_COLUMN_ATTRIBUTE_VALUE_ID, value.id)
            values.put(Database.MAPPING_COLUMN_ORDER, value.order)
            values.put(Database.MAPPING_COLUMN_STOCK_CONTROL, attribute.isStockControl)

            return values
        }

        /**
         * The values list is not read from the cursor; it is whatever the caller passes, null by
         * default.
         */
        fun fromCursor(c: Cursor, values: ArrayList<ItemAttributeValue>? = null): ItemAttribute {

            val id = c.getInt(c.getColumnIndex(Database.COLUMN_ID))
            val name = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
            val barcodeDigits = c.getInt(c.getColumnIndex(Database.COLUMN_BARCODE_DIGITS))
            // The stockcontrol column exists only in the mapping table, so the query behind this
            // cursor has to join that table in.
            val stockControl = c.getInt(c.getColumnIndex(Database.MAPPING_COLUMN_STOCK_CONTROL)) > 0

            return ItemAttribute(id, name, barcodeDigits, stockControl, values)
        }
    }
}
