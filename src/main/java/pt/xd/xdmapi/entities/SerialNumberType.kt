/*
 * Stores serial-number-type records in an Android SQLite table and turns them back into objects.
 * SQL_CREATE_QUERY builds the table from the column names in Database. getValues turns an instance
 * into ContentValues for writing a row, and fromCursor rebuilds an instance from the cursor's
 * current row. All three rely on the same Database constants, so a column added to one must also
 * be added to the other two. Booleans are kept in INTEGER columns and read back as true only when
 * the stored value is above zero.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

/**
 * Has three identifier slots, each with text and a global flag. Slots 2 and 3 also have a use
 * flag, which slot 1 lacks. A new instance starts with movementType 1, not 0.
 */
data class SerialNumberType(
    var id: Int = 0,
    var description: String? = null,
    var movementType: Int = 1,
    var identifier1: String? = null,
    var isIdentifier1Global: Boolean = false,
    var useIdentifier2: Boolean = false,
    var identifier2: String? = null,
    var isIdentifier2Global: Boolean = false,
    var useIdentifier3: Boolean = false,
    var identifier3: String? = null,
    var isIdentifier3Global: Boolean = false
) {
    object Database {
        const val TABLE_NAME = "serial_number_type"
        /**
         * The id column takes the platform's standard row-id name, _id, which Android cursor
         * adapters expect to find.
         */
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_DESCRIPTION = "description"
        const val COLUMN_MOVEMENT_TYPE = "movementtype"
        const val COLUMN_IDENTIFIER_1 = "identifier1"
        const val COLUMN_IDENTIFIER_1_IS_GLOBAL = "identifier1isglobal"
        const val COLUMN_USE_IDENTIFIER_2 = "useidentifier2"
        const val COLUMN_IDENTIFIER_2 = "identifier2"
        const val COLUMN_IDENTIFIER_2_IS_GLOBAL = "identifier2isglobal"
        const val COLUMN_USE_IDENTIFIER_3 = "useidentifier3"
        const val COLUMN_IDENTIFIER_3 = "identifier3"
        const val COLUMN_IDENTIFIER_3_IS_GLOBAL = "identifier3isglobal"
    }

    companion object {
        /**
         * INTEGER PRIMARY KEY makes the id column an alias for SQLite's rowid. No column is NOT
         * NULL, so the text fields can be stored as NULL.
         */
        const val SQL_CREATE_QUERY: String =
            "CREATE TABLE " +
                    "${Database.TABLE_NAME}(${Database.COLUMN_ID} INTEGER PRIMARY KEY," +
                    "${Database.COLUMN_DESCRIPTION} TEXT," +
                    "${Database.COLUMN_MOVEMENT_TYPE} INTEGER," +
                    "${Database.COLUMN_IDENTIFIER_1} TEXT," +
                    "${Database.COLUMN_IDENTIFIER_1_IS_GLOBAL} INTEGER," +
                    "${Database.COLUMN_USE_IDENTIFIER_2} INTEGER, " +
                    "${Database.COLUMN_IDENTIFIER_2} TEXT," +
                    "${Database.COLUMN_IDENTIFIER_2_IS_GLOBAL} INTEGER," +
                    "${Database.COLUMN_USE_IDENTIFIER_3} INTEGER, " +
                    "${Database.COLUMN_IDENTIFIER_3} TEXT," +
                    "${Database.COLUMN_IDENTIFIER_3_IS_GLOBAL} INTEGER" +
                    ")"

        /**
         * The id is always written, so an insert stores obj.id as given: a default instance writes
         * 0 and SQLite does not generate a key. Each Boolean is stored as 1 or 0.
         */
        fun getValues(obj: SerialNumberType): ContentValues {
            val values = ContentValues().apply {
                put(Database.COLUMN_ID, obj.id)
                put(Database.COLUMN_DESCRIPTION, obj.description)
                put(Database.COLUMN_MOVEMENT_TYPE, obj.movementType)
                put(Database.COLUMN_IDENTIFIER_1, obj.identifier1)
                put(Database.COLUMN_IDENTIFIER_1_IS_GLOBAL, obj.isIdentifier1Global)
                put(Database.COLUMN_USE_IDENTIFIER_2, obj.useIdentifier2)
                put(Database.COLUMN_IDENTIFIER_2, obj.identifier2)
                put(Database.COLUMN_IDENTIFIER_2_IS_GLOBAL, obj.isIdentifier2Global)
                put(Database.COLUMN_USE_IDENTIFIER_3, obj.useIdentifier3)
                put(Database.COLUMN_IDENTIFIER_3, obj.identifier3)
                put(Database.COLUMN_IDENTIFIER_3_IS_GLOBAL, obj.isIdentifier3Global)
            }
            return values
        }

        /**
         * Reads whatever row the cursor is on, so the caller must move the cursor to a row first.
         * A NULL INTEGER column is read as 0, so a NULL movement type becomes 0 instead of the
         * default 1.
         */
        fun fromCursor(c: Cursor): SerialNumberType {
            return SerialNumberType(
                id = c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                description = c.getString(c.getColumnIndex(Database.COLUMN_DESCRIPTION)),
                movementType = c.getInt(c.getColumnIndex(Database.COLUMN_MOVEMENT_TYPE)),
                identifier1 = c.getString(c.getColumnIndex(Database.COLUMN_IDENTIFIER_1)),
                isIdentifier1Global = c.getInt(c.getColumnIndex(Database.COLUMN_IDENTIFIER_1_IS_GLOBAL)) > 0,
                useIdentifier2 = c.getInt(c.getColumnIndex(Database.COLUMN_USE_IDENTIFIER_2)) > 0,
                identifier2 = c.getString(c.getColumnIndex(Database.COLUMN_IDENTIFIER_2)),
                isIdentifier2Global = c.getInt(c.getColumnIndex(Database.COLUMN_IDENTIFIER_2_IS_GLOBAL)) > 0,
                useIdentifier3 = c.getInt(c.getColumnIndex(Database.COLUMN_USE_IDENTIFIER_3)) > 0,
                identifier3 = c.getString(c.getColumnIndex(Database.COLUMN_IDENTIFIER_3)),
                isIdentifier3Global = c.getInt(c.getColumnIndex(Database.COLUMN_IDENTIFIER_3_IS_GLOBAL)) > 0
            )
        }
    }
}
