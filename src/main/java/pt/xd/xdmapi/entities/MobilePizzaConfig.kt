/*
 * Maps a pizza configuration record between a Kotlin object and an SQLite table. The nested
 * Database object holds the table and column names, which the companion's create statement,
 * getValues and fromCursor all share, so renaming a column there changes all three. getValues
 * turns an instance into ContentValues for an insert or update, and fromCursor rebuilds an
 * instance from the current row of a query.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

/**
 * All nine properties are mutable and unchecked, so counts, prices and ids take whatever the
 * caller or the database row supplies.
 */
class MobilePizzaConfig (var id : Int,
                         var itemKeyId : String,
                         var numberItems : Int,
                         var minimumPrice : Double,
                         var maximumItems : Int,
                         var numberFreeItems : Int,
                         var numberFreeIngredients : Int,
                         var groupIdForObservations : Int,
                         var pvpForObservations : Int) {
    object Database {
        const val TABLE_NAME = "pizza_config"
        const val COLUMN_ID = "_id"
        const val COLUMN_ITEM_KEY_ID = "itemkeyid"
        const val COLUMN_NUMBER_ITEMS = "numberitems"
        const val COLUMN_MINIMUM_PRICE = "minimumprice"
        const val COLUMN_MAXIMUM_ITEMS = "maximumitems"
        const val COLUMN_NUMBER_FREE_ITEMS = "numberfreeitems"
        const val COLUMN_NUMBER_FREE_INGREDIENTS = "numberfreeingredients"
        const val COLUMN_GROUP_ID_FOR_OBSERVATIONS = "groupidforobservations"
        const val COLUMN_PVP_FOR_OBSERVATIONS = "pvpforobservations"
    }

    /**
     * Gives an instance with every number at 0 and an empty key, for callers that fill in the
     * fields afterwards.
     */
    constructor() : this(0, "", 0, 0.0, 0, 0, 0, 0, 0)

    companion object {

        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so a column added here
        // does not reach a table that already exists. The INTEGER DEFAULT 0 columns get 0 only
        // when an insert leaves them out, which getValues never does.
        const val SQL_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS ${MobilePizzaConfig.Database.TABLE_NAME}(" +
                "${MobilePizzaConfig.Database.COLUMN_ID} INTEGER PRIMARY KEY," +
                "${MobilePizzaConfig.Database.COLUMN_ITEM_KEY_ID} TEXT," +
                "${MobilePizzaConfig.Database.COLUMN_NUMBER_ITEMS} INTEGER DEFAULT 0," +
                "${MobilePizzaConfig.Database.COLUMN_MINIMUM_PRICE} REAL," +
                "${MobilePizzaConfig.Database.COLUMN_MAXIMUM_ITEMS} INTEGER DEFAULT 0," +
                "${MobilePizzaConfig.Database.COLUMN_NUMBER_FREE_ITEMS} INTEGER DEFAULT 0," +
                "${MobilePizzaConfig.Database.COLUMN_NUMBER_FREE_INGREDIENTS} INTEGER DEFAULT 0," +
                "${MobilePizzaConfig.Database.COLUMN_GROUP_ID_FOR_OBSERVATIONS} INTEGER DEFAULT 0," +
                "${MobilePizzaConfig.Database.COLUMN_PVP_FOR_OBSERVATIONS} INTEGER DEFAULT 0" +
                ")"

        // Puts all nine columns, including _id, so the stored row key comes from the object's id
        // and not from SQLite.
        fun getValues(obj: MobilePizzaConfig) : ContentValues {
            val values = ContentValues()

            values.put(MobilePizzaConfig.Database.COLUMN_ID, obj.id)
            values.put(MobilePizzaConfig.Database.COLUMN_ITEM_KEY_ID, obj.itemKeyId)
            values.put(MobilePizzaConfig.Database.COLUMN_NUMBER_ITEMS, obj.numberItems)
            values.put(MobilePizzaConfig.Database.COLUMN_MINIMUM_PRICE, obj.minimumPrice)
            values.put(MobilePizzaConfig.Database.COLUMN_MAXIMUM_ITEMS, obj.maximumItems)
            values.put(MobilePizzaConfig.Database.COLUMN_NUMBER_FREE_ITEMS, obj.numberFreeItems)
            values.put(MobilePizzaConfig.Database.COLUMN_NUMBER_FREE_INGREDIENTS, obj.numberFreeIngredients)
            values.put(MobilePizzaConfig.Database.COLUMN_GROUP_ID_FOR_OBSERVATIONS, obj.groupIdForObservations)
            values.put(MobilePizzaConfig.Database.COLUMN_PVP_FOR_OBSERVATIONS, obj.pvpForObservations)

            return values
        }

        // Reads the row the cursor currently points at and finds each column by name. The query
        // may list its columns in any order, but it must include all nine, because getColumnIndex
        // returns -1 for a missing name.
        fun fromCursor(c : Cursor) : MobilePizzaConfig
                = MobilePizzaConfig(c.getInt(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_ID)),
                c.getString(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_ITEM_KEY_ID)),
                c.getInt(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_NUMBER_ITEMS)),
                c.getDouble(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_MINIMUM_PRICE)),
                c.getInt(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_MAXIMUM_ITEMS)),
                c.getInt(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_NUMBER_FREE_ITEMS)),
                c.getInt(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_NUMBER_FREE_INGREDIENTS)),
                c.getInt(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_GROUP_ID_FOR_OBSERVATIONS)),
                c.getInt(c.getColumnIndex(MobilePizzaConfig.Database.COLUMN_PVP_FOR_OBSERVATIONS)))
    }

}
