/*
 * Converts an item attribute value to and from rows of an SQLite table. The Database object holds
 * the table and column names that getValues, fromCursor and the create statement share, so
 * renaming a column there changes all three at once.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

data class ItemAttributeValue(
    var id: Int,
    var itemAttributeId: Int,
    var value: String?,
    var order: Int,
    var tag: String?
) {
    /**
     * Database metadata for serializing in SQLite
     */
    object Database {
        const val TABLE_NAME = "item_attribute_values"

        const val COLUMN_ID = "_id"
        const val COLUMN_ATTRIBUTE_ID = "attributeid"
        const val COLUMN_VALUE = "value"
        const val COLUMN_ORDER = "attributeorder"
        const val COLUMN_TAG = "tag"
    }

    companion object {
        /**
         * Builds a row for insert or update. The attribute id comes from the attribute argument
         * rather than value.itemAttributeId, so the two can differ.
         */
        fun getValues(attribute: ItemAttribute, value: ItemAttributeValue): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_ID, value.id)
            values.put(Database.COLUMN_ATTRIBUTE_ID, attribute.id)
            values.put(Database.COLUMN_VALUE, value.value)
            values.put(Database.COLUMN_ORDER, value.order)
            values.put(Database.COLUMN_TAG, value.tag)
            return values
        }

        /**
         * Reads the cursor's current row by column name, so the query must select all five columns
         * but may list them in any order. NULL text comes back as null.
         */
        fun fromCursor(c: Cursor): ItemAttributeValue {
            return ItemAttributeValue(
                c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                c.getInt(c.getColumnIndex(Database.COLUMN_ATTRIBUTE_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_VALUE)),
                c.getInt(c.getColumnIndex(Database.COLUMN_ORDER)),
                c.getString(c.getColumnIndex(Database.COLUMN_TAG))
            )
        }

        /**
         * There is no primary key. Only the (_id, attributeid) pair is unique, so one _id may
         * repeat under different attributes.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE " + Database.TABLE_NAME + "(" +
                Database.COLUMN_ID + " INTEGER,"+
                Database.COLUMN_ATTRIBUTE_ID + " INTEGER," +
                Database.COLUMN_VALUE + " TEXT," +
                Database.COLUMN_ORDER + " INTEGER," +
                Database.COLUMN_TAG + " TEXT," +
                "UNIQUE(" + Database.COLUMN_ID + ","+ Database.COLUMN_ATTRIBUTE_ID + "))"
    }

}
