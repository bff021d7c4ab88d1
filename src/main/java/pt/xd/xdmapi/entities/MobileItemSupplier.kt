/*
 * Holds one supplier's pricing for an item (net and retail price, cost price date, supplier ids
 * and item attributes) and maps it to the item_suppliers table. As with stocks, getValues expects
 * the attributes already serialized to JSON by the caller, and fromCursor parses them back with
 * Gson, so both sides must use the same JSON shape. The net price is private and reached only
 * through getNetPrice and setNetPrice; getValues reads it through the getter.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MobileItemSupplier(
        var itemId: String?,
        netPrice: Double,
        var retailPrice: Double,
        var costPriceDate: Long,
        var supplierId: String?,
        var supplierItemId: String?,
        var itemAttributes: ArrayList<ItemAttributeElement>?) {

    /**
     * netPrice is a plain constructor parameter copied into this private field, so no public
     * property exists and callers must use the two accessors below.
     */
    private var netPrice: Double = netPrice

    fun getNetPrice(): Double = netPrice

    /**
     * The setter takes only an Int and widens it, so 12 is stored as 12.0. A fractional net price
     * can only come in through the constructor.
     */
    fun setNetPrice(_netPrice: Int) {
        netPrice = _netPrice.toDouble()
    }

    object Database {
        const val TABLE_NAME = "item_suppliers"
        const val COLUMN_ITEM_ID = "itemid"
        const val COLUMN_NET_PRICE = "netprice"
        const val COLUMN_RETAIL_PRICE = "retailprice"
        const val COLUMN_COST_PRICE_DATE = "costpricedate"
        const val COLUMN_SUPPLIER_ID = "supplierid"
        const val COLUMN_SUPPLIER_ITEM_ID = "supplieritemid"
        const val COLUMN_ITEM_ATTRIBUTES = "itemattributes"
    }

    companion object {

        /**
         * There is no IF NOT EXISTS here either. The unique key spans item, supplier, supplier
         * item code and attribute JSON, so a supplier can list the same item once per code and
         * attribute set. NULLs in any key column count as distinct, so such rows are never treated
         * as duplicates.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE ${Database.TABLE_NAME}(" +
                "${Database.COLUMN_ITEM_ID} TEXT," +
                "${Database.COLUMN_NET_PRICE} REAL," +
                "${Database.COLUMN_RETAIL_PRICE} REAL," +
                "${Database.COLUMN_COST_PRICE_DATE} INTEGER," +
                "${Database.COLUMN_SUPPLIER_ID} TEXT," +
                "${Database.COLUMN_SUPPLIER_ITEM_ID} TEXT, " +
                "${Database.COLUMN_ITEM_ATTRIBUTES} TEXT, " +
                "UNIQUE(${Database.COLUMN_ITEM_ID},${Database.COLUMN_SUPPLIER_ID},${Database.COLUMN_SUPPLIER_ITEM_ID},${Database.COLUMN_ITEM_ATTRIBUTES}))"

        fun getValues(obj: MobileItemSupplier, itemAttributesString: String): ContentValues {
            val values = ContentValues()
            values.put(Database.COLUMN_ITEM_ID, obj.itemId)
            values.put(Database.COLUMN_NET_PRICE, obj.getNetPrice())
            values.put(Database.COLUMN_RETAIL_PRICE, obj.retailPrice)
            values.put(Database.COLUMN_COST_PRICE_DATE, obj.costPriceDate)
            values.put(Database.COLUMN_SUPPLIER_ID, obj.supplierId)
            values.put(Database.COLUMN_SUPPLIER_ITEM_ID, obj.supplierItemId)
            values.put(Database.COLUMN_ITEM_ATTRIBUTES, itemAttributesString)
            return values
        }

        /**
         * Columns are looked up by name, so their order in the schema does not matter. The Double
         * read from netprice fills the second constructor argument.
         */
        fun fromCursor(c: Cursor): MobileItemSupplier {

            val typeToken: TypeToken<ArrayList<ItemAttributeElement>> = object: TypeToken<ArrayList<ItemAttributeElement>>() {}

            return MobileItemSupplier(
                c.getString(c.getColumnIndex(Database.COLUMN_ITEM_ID)),
                c.getDouble(c.getColumnIndex(Database.COLUMN_NET_PRICE)),
                c.getDouble(c.getColumnIndex(Database.COLUMN_RETAIL_PRICE)),
                c.getLong(c.getColumnIndex(Database.COLUMN_COST_PRICE_DATE)),
                c.getString(c.getColumnIndex(Database.COLUMN_SUPPLIER_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_SUPPLIER_ITEM_ID)),
                Gson().fromJson(c.getString(c.getColumnIndex(Database.COLUMN_ITEM_ATTRIBUTES)), typeToken.type)
            )
        }
    }
}
