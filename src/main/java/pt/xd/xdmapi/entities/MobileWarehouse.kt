/*
 * Holds a warehouse id and name and maps it to and from rows of the warehouses table.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

data class MobileWarehouse(
    var id : Int,
    var name : String
) {

    object Database {
        const val TABLE_NAME = "warehouses"

        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
    }

    companion object {
        /**
         * This statement has no IF NOT EXISTS, so running it on a database that already has the
         * table fails.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE ${Database.TABLE_NAME}(" +
            "${Database.COLUMN_ID} INTEGER PRIMARY KEY," +
            "${Database.COLUMN_NAME} TEXT" +
            ");"

        fun getValues(obj : MobileWarehouse) : ContentValues {
            val values = ContentValues()

            // The id is always written, so an insert keeps the caller's id, including 0.
            values.put(Database.COLUMN_ID, obj.id)
            values.put(Database.COLUMN_NAME, obj.name)

            return values
        }

        /**
         * Name is passed into a non-null String, so the stored name column must not be NULL.
         */
        fun fromCursor(c : Cursor) : MobileWarehouse {
            return MobileWarehouse(
                c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_NAME))
            )
        }
    }
}
