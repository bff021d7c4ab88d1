/*
 * Represents one barcode mask row and moves it between objects and an Android SQLite table.
 * SQL_CREATE_QUERY builds the table definition from the column names in Database. getValues turns
 * an instance into ContentValues for writing, and fromCursor rebuilds an instance from a cursor
 * row. All four must list the same columns, so a new field needs a column constant, a DDL entry, a
 * put and a cursor read.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

data class BarcodeMaskBE(
    var maskId: Int,
    var maskName: String,
    var maskOrder: Int,
    var mask: String,
    var active: Boolean = true,
    var explicitValue: Boolean = false,
    var maskType: Int,
    var prefix: String,
    var variableLength: Int,
    var useCheckDigit: Boolean
) {
    companion object {
        /**
         * IF NOT EXISTS makes a repeated run on an existing database a no-op, but it never adds
         * columns to a table that is already there. Flag columns are INTEGER and default to 0.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " +
                Database.TABLE_NAME + "(" + Database.COLUMN_ID +
                " INTEGER PRIMARY KEY," +
                Database.COLUMN_MASK_NAME + " TEXT," +
                Database.COLUMN_MASK_ORDER + " INTEGER," +
                Database.COLUMN_MASK + " TEXT," +
                Database.COLUMN_ACTIVE + " INTEGER DEFAULT 0," +
                Database.COLUMN_EXPLICIT_VALUE + " INTEGER DEFAULT 0," +
                Database.COLUMN_MASK_TYPE + " INTEGER ," +
                Database.COLUMN_PREFIX + " TEXT," +
                Database.COLUMN_VARIABLE_LENGTH + " INTEGER," +
                Database.COLUMN_USE_CHECK_DIGIT + " INTEGER DEFAULT 0" + ")"

        fun getValues(obj: BarcodeMaskBE): ContentValues {
            return ContentValues().apply {
                put(Database.COLUMN_ID, obj.maskId)
                put(Database.COLUMN_MASK_NAME, obj.maskName)
                put(Database.COLUMN_MASK_ORDER, obj.maskOrder)
                put(Database.COLUMN_MASK, obj.mask)
                // ContentValues stores Boolean values as 1 or 0 in SQLite, which is what
                // fromCursor compares against.
                put(Database.COLUMN_ACTIVE, obj.active)
                put(Database.COLUMN_EXPLICIT_VALUE, obj.explicitValue)
                put(Database.COLUMN_MASK_TYPE, obj.maskType)
                put(Database.COLUMN_PREFIX, obj.prefix)
                put(Database.COLUMN_VARIABLE_LENGTH, obj.variableLength)
                put(Database.COLUMN_USE_CHECK_DIGIT, obj.useCheckDigit)
            }


        }

        /**
         * Reads whichever row the cursor is positioned on, so the caller must move it first. Each
         * column is looked up by name, so the column order in the table does not matter. Flags
         * count as true only when the stored value is exactly 1; a stored 2 reads back as false.
         */
        fun fromCursor(c: Cursor): BarcodeMaskBE {
            return BarcodeMaskBE(
                c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_MASK_NAME)),
                c.getInt(c.getColumnIndex(Database.COLUMN_MASK_ORDER)),
                c.getString(c.getColumnIndex(Database.COLUMN_MASK)),
                c.getInt(c.getColumnIndex(Database.COLUMN_ACTIVE)) == 1,
                c.getInt(c.getColumnIndex(Database.COLUMN_EXPLICIT_VALUE)) == 1,
                c.getInt(c.getColumnIndex(Database.COLUMN_MASK_TYPE)),
                c.getString(c.getColumnIndex(Database.COLUMN_PREFIX)),
                c.getInt(c.getColumnIndex(Database.COLUMN_VARIABLE_LENGTH)),
                c.getInt(c.getColumnIndex(Database.COLUMN_USE_CHECK_DIGIT)) == 1
            )
        }

    }

    /**
     * Column names shared by the DDL, getValues and fromCursor; renaming one changes the schema
     * that existing databases were created with.
     */
    object Database {
        const val TABLE_NAME = "barcode_mask"
        const val COLUMN_ID = "_id"
        const val COLUMN_MASK_NAME = "maskname"
        const val COLUMN_MASK_ORDER = "maskorder"
        const val COLUMN_MASK = "mask"
        const val COLUMN_ACTIVE = "active"
        const val COLUMN_EXPLICIT_VALUE = "explicitvalue"
        const val COLUMN_MASK_TYPE = "masktype"
        const val COLUMN_PREFIX = "prefix"
        const val COLUMN_VARIABLE_LENGTH = "variablelength"
        const val COLUMN_USE_CHECK_DIGIT = "usecheckdigit"
    }
}
