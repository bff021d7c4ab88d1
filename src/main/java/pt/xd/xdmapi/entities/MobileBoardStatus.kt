/*
 * Gives a view of a row in the boards table, reusing MobileBoard's column names, with inactive and
 * freeTable held as Booleans instead of integers. fromCursor reads seven columns, and getValues
 * writes eight of them, adding zoneId but not lastUse.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

data class MobileBoardStatus(
    var id: Int,
    var name: String?,
    var status: Int,
    var lockDescription: String?,
    var inactive: Boolean,
    var freeTable: Boolean,
    var initialUser: Int
)

{
    companion object {
        /**
         * Any stored value above 0 in inactive or freeTable reads as true; 0 or a negative value
         * reads as false.
         */
        fun fromCursor(c: Cursor): MobileBoardStatus {
            return MobileBoardStatus(
                c.getInt(c.getColumnIndex(MobileBoard.Database.COLUMN_ID)),
                c.getString(c.getColumnIndex(MobileBoard.Database.COLUMN_NAME)),
                c.getInt(c.getColumnIndex(MobileBoard.Database.COLUMN_STATUS)),
                c.getString(c.getColumnIndex(MobileBoard.Database.COLUMN_LOCK_DESCRIPTION)),
                c.getInt(c.getColumnIndex(MobileBoard.Database.COLUMN_INACTIVE)) > 0,
                c.getInt(c.getColumnIndex(MobileBoard.Database.COLUMN_FREE_TABLE)) > 0,
                c.getInt(c.getColumnIndex(MobileBoard.Database.COLUMN_INITIAL_USER))
            )
        }

        fun getValues(obj: MobileBoardStatus): ContentValues {
            val values = ContentValues()
            values.put(MobileBoard.Database.COLUMN_ID, obj.id)
            values.put(MobileBoard.Database.COLUMN_STATUS, obj.status)
            // Every row written from this object gets zone id -1, since the object has no zone
            // field of its own.
            values.put(MobileBoard.Database.COLUMN_ZONE_ID, -1)
            values.put(MobileBoard.Database.COLUMN_LOCK_DESCRIPTION, obj.lockDescription)
            values.put(MobileBoard.Database.COLUMN_NAME, obj.name)
            // ContentValues stores these Booleans as 1 or 0, which the > 0 test in fromCursor
            // turns back into true or false.
            values.put(MobileBoard.Database.COLUMN_INACTIVE, obj.inactive)
            values.put(MobileBoard.Database.COLUMN_FREE_TABLE, obj.freeTable)
            values.put(MobileBoard.Database.COLUMN_INITIAL_USER, obj.initialUser)
            return values
        }
    }
}
