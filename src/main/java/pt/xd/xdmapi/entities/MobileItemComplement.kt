/*
 * Describes a complement linked to an item, with a type code and a quantity, and turns it into
 * ContentValues for the items_complements table. The create statement uses IF NOT EXISTS, so
 * running it again leaves an existing table alone. UNIQUE on the item and complement ids allows
 * each pair only once.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues

data class MobileItemComplement(
        var itemId: String?,
        var complementId: String?,
        var type: Int,
        var quantity: Double) {
    companion object {
        const val SQL_CREATE_QUERY_XD_ORDERS: String = "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}" +
                "(${Database.COLUMN_ITEM_ID} TEXT," +
                "${Database.COLUMN_COMPLEMENT_ID} TEXT," +
                "${Database.COLUMN_TYPE} INTEGER DEFAULT 0," +
                "${Database.COLUMN_QUANTITY} REAL," +
                "UNIQUE(${Database.COLUMN_ITEM_ID},${Database.COLUMN_COMPLEMENT_ID}))"

        /**
         * The nullable ids are written as they are, and SQLite treats NULLs as distinct under
         * UNIQUE, so rows with a null id can repeat.
         */
        fun getValues(obj: MobileItemComplement): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_ITEM_ID, obj.itemId)
            values.put(Database.COLUMN_COMPLEMENT_ID, obj.complementId)
            values.put(Database.COLUMN_TYPE, obj.type)
            values.put(Database.COLUMN_QUANTITY, obj.quantity)
            return values
        }
    }

    class Database {
        companion object {
            const val TABLE_NAME: String = "items_complements"
            const val COLUMN_ITEM_ID: String = "itemid"
            const val COLUMN_COMPLEMENT_ID: String = "complementid"
            const val COLUMN_TYPE: String = "type"
            const val COLUMN_QUANTITY: String = "quantity"
        }
    }

    /**
     * Ration and Associates share the value 1, so a stored type of 1 cannot tell them apart.
     */
    class Type {
        companion object {
            @JvmField
            val Normal = 0
            @JvmField
            val Associates = 1
            @JvmField
            val Dosage = 2
            @JvmField
            val Alternative = 3
            @JvmField
            val EcoTax = 4
            @JvmField
            val Ration = 1
        }
    }
}
