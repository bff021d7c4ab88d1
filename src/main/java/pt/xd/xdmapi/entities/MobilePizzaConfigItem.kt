/*
 * Maps one option line of a pizza configuration between a Kotlin data class and the
 * pizza_config_items SQLite table. The Database object's names feed the create statement,
 * getValues and fromCursor, and Type holds the integer codes that go in the type column.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

/**
 * As a data class, equals and hashCode compare all five properties. itemKeyId and description may
 * be null.
 */
data class MobilePizzaConfigItem(var id : Int,
                                 var itemKeyId : String?,
                                 var pizzaConfigId : Int,
                                 var description : String?,
                                 var type: Int) {
    object Database {
        const val TABLE_NAME = "pizza_config_items"
        const val COLUMN_ID = "_id"
        const val COLUMN_ITEM_KEY_ID = "itemkeyid"
        const val COLUMN_PIZZA_CONFIG_ID = "pizzaconfigid"
        const val COLUMN_DESCRIPTION = "description"
        const val COLUMN_TYPE = "type"
    }

    /**
     * Holds codes 1 to 4 for the type property. The column default of 0 matches none of them, and
     * nothing here checks that type holds one of these codes.
     */
    class Type{
        companion object {
            const val Sabor = 1
            const val Rebordo = 2
            const val Extra = 3
            const val Comentario = 4
        }
    }

    companion object {

        /**
         * pizzaconfigid is a plain integer with no foreign key, so the table does not tie it to
         * any other row.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS ${MobilePizzaConfigItem.Database.TABLE_NAME}(" +
                "${MobilePizzaConfigItem.Database.COLUMN_ID} INTEGER PRIMARY KEY," +
                "${MobilePizzaConfigItem.Database.COLUMN_ITEM_KEY_ID} TEXT," +
                "${MobilePizzaConfigItem.Database.COLUMN_PIZZA_CONFIG_ID} INTEGER DEFAULT 0," +
                "${MobilePizzaConfigItem.Database.COLUMN_DESCRIPTION} TEXT," +
                "${MobilePizzaConfigItem.Database.COLUMN_TYPE} INTEGER DEFAULT 0" +
                ")"

        fun getValues(obj: MobilePizzaConfigItem) : ContentValues {
            val values = ContentValues()

            values.put(MobilePizzaConfigItem.Database.COLUMN_ID, obj.id)
            values.put(MobilePizzaConfigItem.Database.COLUMN_ITEM_KEY_ID, obj.itemKeyId)
            values.put(MobilePizzaConfigItem.Database.COLUMN_PIZZA_CONFIG_ID, obj.pizzaConfigId)
            values.put(MobilePizzaConfigItem.Database.COLUMN_DESCRIPTION, obj.description)
            values.put(MobilePizzaConfigItem.Database.COLUMN_TYPE, obj.type)

            return values
        }

        /**
         * A null text column comes back as null through getString, and the nullable properties
         * accept it.
         */
        fun fromCursor(c : Cursor) : MobilePizzaConfigItem
                = MobilePizzaConfigItem(c.getInt(c.getColumnIndex(MobilePizzaConfigItem.Database.COLUMN_ID)),
                c.getString(c.getColumnIndex(MobilePizzaConfigItem.Database.COLUMN_ITEM_KEY_ID)),
                c.getInt(c.getColumnIndex(MobilePizzaConfigItem.Database.COLUMN_PIZZA_CONFIG_ID)),
                c.getString(c.getColumnIndex(MobilePizzaConfigItem.Database.COLUMN_DESCRIPTION)),
                c.getInt(c.getColumnIndex(MobilePizzaConfigItem.Database.COLUMN_TYPE)))
    }
}
