/*
 * Describes the link table between a family id and a complement id: its schema and the
 * ContentValues used to write one link.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues

data class MobileItemFamilyComplement(
        var familyId: Int,
        var complementId: String?)
{
    object Database {
        const val TABLE_NAME = "items_families_complements"
        const val COLUMN_FAMILY_ID = "familyid"
        const val COLUMN_COMPLEMENT_ID = "complementid"
    }

    companion object {
        /**
         * The UNIQUE pair lets a family and a complement be linked only once. SQLite treats NULLs
         * as distinct, so rows with a null complementid are never rejected as duplicates.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}(" +
                "${Database.COLUMN_FAMILY_ID} INTEGER DEFAULT 0," +
                "${Database.COLUMN_COMPLEMENT_ID} TEXT," +
                "UNIQUE(${Database.COLUMN_FAMILY_ID},${Database.COLUMN_COMPLEMENT_ID}))"

        fun getValues(obj: MobileItemFamilyComplement): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_FAMILY_ID, obj.familyId)
            values.put(Database.COLUMN_COMPLEMENT_ID, obj.complementId)
            return values
        }
    }
}
