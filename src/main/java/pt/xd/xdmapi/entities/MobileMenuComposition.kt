/*
 * Maps one menu composition line to and from the SQLite table menus_compositions on Android.
 * Column names live in Database and are read by SQL_CREATE_QUERY, getValues and fromCursor alike,
 * so the three stay aligned. Booleans are put as Boolean values and read back as integers, where
 * any value above 0 counts as true. The UNIQUE pair of menu id and item id means a second row with
 * the same pair conflicts on insert, and the outcome depends on the conflict handling of the
 * caller.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

class MobileMenuComposition(
    var menuId: String?,
    var lineHeader: String?,
    var lineLevel: Int,
    var linePosition: Int,
    var itemId: String?,
    var itemDescription: String?,
    var itemPrice: Double,
    var isItemRequired: Boolean,
    var itemOrder: Int,
    var lineItems: Int,
    var isFamiN: Boolean,
    var isFamiNZeroPrice: Boolean) {
    /**
     * Renaming a constant changes all three uses together, but an existing table keeps its old
     * columns, because the create query skips a table that already exists.
     */
    object Database {
        const val TABLE_NAME = "menus_compositions"

        const val COLUMN_MENU_ID = "menuid"
        const val COLUMN_LINE_HEADER = "lineheader"
        const val COLUMN_LINE_LEVEL = "linelevel"
        const val COLUMN_LINE_POSITION = "lineposition"

        const val COLUMN_ITEM_ID = "itemid"
        const val COLUMN_ITEM_DESCRIPTION = "itemdescription"
        const val COLUMN_ITEM_PRICE = "itemprice"
        const val COLUMN_ITEM_REQUIRED = "itemrequired"
        const val COLUMN_ITEM_ORDER = "itemorder"

        const val COLUMN_LINE_ITEMS = "lineitems"
        const val COLUMN_IS_FAMI_N = "isfamin"
        const val COLUMN_IS_FAMI_N_ZERO_PRICE = "isfaminzeroprice"
    }

    companion object {
        /**
         * IF NOT EXISTS lets this run on every start without failing; integer columns default to
         * 0, so rows inserted without them read back as 0 or false.
         */
        const val SQL_CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + Database.TABLE_NAME + "(" +
                    Database.COLUMN_MENU_ID + " TEXT," +
                    Database.COLUMN_LINE_HEADER + " TEXT," +
                    Database.COLUMN_LINE_LEVEL + " INTEGER DEFAULT 0," +
                    Database.COLUMN_LINE_POSITION + " INTEGER DEFAULT 0," +

                    Database.COLUMN_ITEM_ID + " TEXT," +
                    Database.COLUMN_ITEM_DESCRIPTION + " TEXT," +
                    Database.COLUMN_ITEM_PRICE + " REAL," +
                    Database.COLUMN_ITEM_REQUIRED + " INTEGER DEFAULT 0," +
                    Database.COLUMN_ITEM_ORDER + " INTEGER DEFAULT 0," +

                    Database.COLUMN_LINE_ITEMS + " INTEGER DEFAULT 0," +
                    Database.COLUMN_IS_FAMI_N + " INTEGER DEFAULT 0," +
                    Database.COLUMN_IS_FAMI_N_ZERO_PRICE + " INTEGER DEFAULT 0," +

                    "UNIQUE (" + Database.COLUMN_MENU_ID + "," + Database.COLUMN_ITEM_ID + ")" +
                    ")"

        /**
         * Only builds the values; inserting or updating them is left to the caller.
         */
        fun getValues(obj: MobileMenuComposition): ContentValues {
            val values = ContentValues()

            values.put(Database.COLUMN_MENU_ID, obj.menuId)
            values.put(Database.COLUMN_LINE_HEADER, obj.lineHeader)
            values.put(Database.COLUMN_LINE_LEVEL, obj.lineLevel)
            values.put(Database.COLUMN_LINE_POSITION, obj.linePosition)

            values.put(Database.COLUMN_ITEM_ID, obj.itemId)
            values.put(Database.COLUMN_ITEM_DESCRIPTION, obj.itemDescription)
            values.put(Database.COLUMN_ITEM_PRICE, obj.itemPrice)
            values.put(Database.COLUMN_ITEM_REQUIRED, obj.isItemRequired)
            values.put(Database.COLUMN_ITEM_ORDER, obj.itemOrder)

            values.put(Database.COLUMN_LINE_ITEMS, obj.lineItems)
            values.put(Database.COLUMN_IS_FAMI_N, obj.isFamiN)
            values.put(Database.COLUMN_IS_FAMI_N_ZERO_PRICE, obj.isFamiNZeroPrice)

            return values
        }

        /**
         * Reads by column name, so the selected column order does not matter, but the cursor must
         * already sit on a row. getColumnIndex gives -1 for a missing column, which makes the
         * getters fail. Flags become true for any stored value above 0: 1 gives true, 0 gives
         * false.
         */
        fun fromCursor(c: Cursor): MobileMenuComposition {
            val obj = MobileMenuComposition(
                c.getString(c.getColumnIndex(Database.COLUMN_MENU_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_LINE_HEADER)),
                c.getInt(c.getColumnIndex(Database.COLUMN_LINE_LEVEL)),
                c.getInt(c.getColumnIndex(Database.COLUMN_LINE_POSITION)),

                c.getString(c.getColumnIndex(Database.COLUMN_ITEM_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_ITEM_DESCRIPTION)),
                c.getDouble(c.getColumnIndex(Database.COLUMN_ITEM_PRICE)),
                c.getInt(c.getColumnIndex(Database.COLUMN_ITEM_REQUIRED)) > 0,
                c.getInt(c.getColumnIndex(Database.COLUMN_ITEM_ORDER)),

                c.getInt(c.getColumnIndex(Database.COLUMN_LINE_ITEMS)),
                c.getInt(c.getColumnIndex(Database.COLUMN_IS_FAMI_N)) > 0,
                c.getInt(c.getColumnIndex(Database.COLUMN_IS_FAMI_N_ZERO_PRICE)) > 0
            )

            return obj
        }
    }
}
