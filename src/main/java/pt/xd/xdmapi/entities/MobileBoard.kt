/*
 * Maps a board row of the boards table to and from SQLite: SQL_CREATE_TABLE defines the schema,
 * getValues turns an instance into ContentValues for writes, and fromCursor rebuilds one from the
 * current cursor row. Column names live in Database, which MobileBoardStatus also uses on the same
 * table.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

class MobileBoard(var id: Int, var name: String?, var lastUse: Long, var zoneId: Int) {
    /**
     * Starts at 0, which equals Status.NeverOpened, when the four-argument constructor is used.
     */
    var status = 0
    var inactive = 0
    var freeTable = 0
    var initialUser = 0
    var lockDescription: String? = null

    /**
     * Runs the primary constructor first and then sets the five extra fields; fromCursor passes
     * its columns in this parameter order.
     */
    constructor(
        id: Int,
        name: String?,
        lastUse: Long,
        zoneId: Int,
        status: Int,
        inactive: Int,
        freeTable: Int,
        initialUser: Int,
        lockDescription: String?
    ) : this(id, name, lastUse, zoneId) {
        this.status = status
        this.inactive = inactive
        this.freeTable = freeTable
        this.initialUser = initialUser
        this.lockDescription = lockDescription
    }

    object Database {
        const val TABLE_NAME = "boards"
        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_LAST_USE = "lastuse"
        const val COLUMN_ZONE_ID = "zoneid"
        const val COLUMN_STATUS = "status"
        const val COLUMN_LOCK_DESCRIPTION = "lockdescription"
        const val COLUMN_INACTIVE = "inactive"
        const val COLUMN_FREE_TABLE = "freetable"
        const val COLUMN_INITIAL_USER = "initialuser"
    }

    /**
     * Codes stored in the status column; the table default of 0 means a freshly inserted row is
     * NeverOpened.
     */
    class Status {
        companion object {
            const val NeverOpened = 0
            const val WithMovement = 1
            const val Closed = 2
            const val SubTotal = 3
            const val Activated = 4
        }
    }

    companion object {
        /**
         * IF NOT EXISTS lets this run repeatedly without failing; integer columns other than the
         * key default to 0, and text columns to NULL.
         */
        val SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}(\n" +
                    "            ${Database.COLUMN_ID} INTEGER PRIMARY KEY,\n" +
                    "            ${Database.COLUMN_NAME} TEXT,\n" +
                    "            ${Database.COLUMN_LAST_USE} INTEGER DEFAULT 0,\n" +
                    "            ${Database.COLUMN_ZONE_ID} INTEGER DEFAULT 0,\n" +
                    "            ${Database.COLUMN_STATUS} INTEGER DEFAULT 0,\n" +
                    "            ${Database.COLUMN_LOCK_DESCRIPTION} TEXT,\n" +
                    "            ${Database.COLUMN_INACTIVE} INTEGER DEFAULT 0,\n" +
                    "            ${Database.COLUMN_FREE_TABLE} INTEGER DEFAULT 0,\n" +
                    "            ${Database.COLUMN_INITIAL_USER} INTEGER DEFAULT 0)"

        /**
         * Puts only five columns, so a fresh insert from this leaves inactive, freeTable and
         * initialUser at 0 and lockDescription NULL; MobileBoardStatus.getValues writes those
         * columns.
         */
        fun getValues(obj: MobileBoard): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_ID, obj.id)
            values.put(Database.COLUMN_NAME, obj.name)
            values.put(Database.COLUMN_LAST_USE, obj.lastUse)
            values.put(Database.COLUMN_ZONE_ID, obj.zoneId)
            values.put(Database.COLUMN_STATUS, obj.status)
            return values
        }

        /**
         * Looks up each of the nine columns by name, so the query must select all of them and the
         * cursor must already sit on a row.
         */
        fun fromCursor(c: Cursor): MobileBoard {
            return MobileBoard(
                c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                c.getLong(c.getColumnIndex(Database.COLUMN_LAST_USE)),
                c.getInt(c.getColumnIndex(Database.COLUMN_ZONE_ID)),
                c.getInt(c.getColumnIndex(Database.COLUMN_STATUS)),
                c.getInt(c.getColumnIndex(Database.COLUMN_INACTIVE)),
                c.getInt(c.getColumnIndex(Database.COLUMN_FREE_TABLE)),
                c.getInt(c.getColumnIndex(Database.COLUMN_INITIAL_USER)),
                c.getString(c.getColumnIndex(Database.COLUMN_LOCK_DESCRIPTION))
            )
        }
    }
}
