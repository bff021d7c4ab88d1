/*
 * Maps rows of the items_families table to and from MobileItemFamily objects. SQL_CREATE_QUERY
 * defines the table, fromCursor reads the cursor's current row into an object, and getValues
 * builds the ContentValues for an insert or update. The schema and both converters take their
 * table and column names from the Database object, so renaming a column there changes all three at
 * once.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

data class MobileItemFamily(
        var id: Int,
        var name: String?,
        var parentId: Int,
        var visible: Boolean)
{
    object Database {

        const val TABLE_NAME = "items_families"
        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_PARENT_ID = "parentid"
        const val COLUMN_VISIBLE = "visible"
    }

    companion object {

        const val FAVORITE_ID = Int.MAX_VALUE

        /**
         * If an insert leaves out parentid or visible, they default to 0 and 1, so such a row
         * reads back as parentId 0 and visible true.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}(" +
                "${Database.COLUMN_ID} INTEGER PRIMARY KEY," +
                "${Database.COLUMN_NAME} TEXT," +
                "${Database.COLUMN_PARENT_ID} INTEGER DEFAULT 0," +
                "${Database.COLUMN_VISIBLE} INTEGER DEFAULT 1)"

        /**
         * Visibility is stored as an integer, and only the value 1 reads back as true; 0 or any
         * other number gives false.
         */
        fun fromCursor(c: Cursor): MobileItemFamily =
                MobileItemFamily(
                        c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                        c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                        c.getInt(c.getColumnIndex(Database.COLUMN_PARENT_ID)),
                        c.getInt(c.getColumnIndex(Database.COLUMN_VISIBLE)) == 1)

        fun getValues(obj: MobileItemFamily): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_ID, obj.id)
            values.put(Database.COLUMN_NAME, obj.name)
            values.put(Database.COLUMN_PARENT_ID, obj.parentId)
            // SQLite stores the Boolean as integer 1 or 0, which fromCursor turns back into true
            // or false.
            values.put(Database.COLUMN_VISIBLE, obj.visible)
            return values
        }
    }
}
