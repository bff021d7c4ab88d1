/*
 * Maps a zone row of the boards_zones table both ways: SQL_CREATE_QUERY_XD_ORDERS defines the
 * table, getValues writes all six fields as ContentValues, and fromCursor reads them back from the
 * current cursor row. Unlike the boards table, no column here has a DEFAULT, so any column left
 * out of an insert is stored as NULL.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

class MobileBoardZone(
    var id: Int,
    var name: String?,
    var priceRange: Int,
    var initialValue: Int,
    var finalValue: Int,
    var authorizedEmployees: String?
) {
    object Database {
        const val TABLE_NAME = "boards_zones"
        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_PRICE_RANGE = "pricerange"
        const val COLUMN_INITIAL_VALUE = "initialvalue"
        const val COLUMN_FINAL_VALUE = "finalvalue"
        const val COLUMN_AUTHORIZED_EMPLOYEES = "authorizedemployees"
    }

    companion object {
        /**
         * Created with IF NOT EXISTS, so repeated calls leave an existing table and its rows
         * unchanged.
         */
        const val SQL_CREATE_QUERY_XD_ORDERS =
            "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}(${Database.COLUMN_ID} INTEGER PRIMARY KEY,${Database.COLUMN_NAME} TEXT,${Database.COLUMN_PRICE_RANGE} INTEGER,${Database.COLUMN_INITIAL_VALUE} INTEGER,${Database.COLUMN_FINAL_VALUE} INTEGER,${Database.COLUMN_AUTHORIZED_EMPLOYEES} TEXT)"

        fun getValues(obj: MobileBoardZone): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_ID, obj.id)
            values.put(Database.COLUMN_NAME, obj.name)
            values.put(Database.COLUMN_PRICE_RANGE, obj.priceRange)
            values.put(Database.COLUMN_INITIAL_VALUE, obj.initialValue)
            values.put(Database.COLUMN_FINAL_VALUE, obj.finalValue)
            values.put(Database.COLUMN_AUTHORIZED_EMPLOYEES, obj.authorizedEmployees)
            return values
        }

        /**
         * Looks columns up by name, so the query must select all six; the values are passed in
         * constructor order.
         */
        fun fromCursor(c: Cursor): MobileBoardZone {
            return MobileBoardZone(
                c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                c.getInt(c.getColumnIndex(Database.COLUMN_PRICE_RANGE)),
                c.getInt(c.getColumnIndex(Database.COLUMN_INITIAL_VALUE)),
                c.getInt(c.getColumnIndex(Database.COLUMN_FINAL_VALUE)),
                c.getString(c.getColumnIndex(Database.COLUMN_AUTHORIZED_EMPLOYEES))
            )
        }
    }
}
