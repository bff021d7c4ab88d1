/*
 * Defines a sellable item record that is stored in and read from an SQLite `items` table, whose
 * column layout depends on an integer application id (1, 2, 6, or any other). `fromCursor` turns
 * the current cursor row into a `MobileItem` and `getValues` turns one back into `ContentValues`;
 * the two use matching `when` branches, so a column added to one branch needs the same change in
 * the other and in the matching CREATE statement. Companion helpers classify the integer type code
 * for both `MobileItem` and `MobileOrder`. Availability is held as a bit set in
 * `restrictedAvailability`, with a sales block that lapses once the clock passes
 * `unavailableUntil`.
 */
package pt.xd.xdmapi.entities

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.utils.toString
import java.io.File
import java.io.Serializable

class MobileItem : Serializable {

    companion object {
        /**
         * Has the same columns that `fromCursor` reads and `getValues` writes for application 2,
         * including `unitofsaleshortname`. There is no IF NOT EXISTS, so running it when `items`
         * already exists makes SQLite raise an error.
         */
        const val SQL_CREATE_QUERY_ITEMS = "CREATE TABLE items(_id TEXT PRIMARY KEY, name TEXT, shortname TEXT, familyid INTEGER DEFAULT 0, type INTEGER DEFAULT 0, purchasenetprice REAL, retailprice1 REAL, retailprice2 REAL, retailprice3 REAL, retailprice4 REAL, retailprice5 REAL, isvisible INTEGER DEFAULT 0, batchtypeid INTEGER DEFAULT 0, serialnumbertypeid INTEGER DEFAULT 0, grouponaccount INTEGER DEFAULT 1, unitofsaleshortname TEXT)"

        /**
         * Has the column set used by application 1 in `fromCursor` and `getValues`. IF NOT EXISTS
         * makes a repeated run a no-op.
         */
        const val SQL_CREATE_QUERY_XD_ORDERS = "CREATE TABLE IF NOT EXISTS items(_id TEXT PRIMARY KEY," +
                "name TEXT," +
                "shortname TEXT," +
                "familyid INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "retailprice1 REAL," +
                "retailprice2 REAL," +
                "retailprice3 REAL," +
                "retailprice4 REAL," +
                "retailprice5 REAL," +
                "askprice INTEGER DEFAULT 0," +
                "isvisible INTEGER DEFAULT 0," +
                "showcomplements INTEGER DEFAULT 0," +
                "isfavorite INTEGER DEFAULT 0," +
                "grouponorders INTEGER DEFAULT 1," +
                "askquantity INTEGER DEFAULT 0," +
                "restrictedavailability INTEGER DEFAULT 0, " +
                "unavailableuntil INTEGER DEFAULT 0)"

        /**
         * Same as `SQL_CREATE_QUERY_ITEMS` but without `unitofsaleshortname`, which matches the
         * columns `getValues` writes for application 6.
         */
        const val SQL_CREATE_QUERY_MOBILE_POS = "CREATE TABLE items(" +
                "_id TEXT PRIMARY KEY, " +
                "name TEXT, " +
                "shortname TEXT, " +
                "familyid INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 0, " +
                "purchasenetprice REAL, " +
                "retailprice1 REAL, " +
                "retailprice2 REAL, " +
                "retailprice3 REAL, " +
                "retailprice4 REAL, " +
                "retailprice5 REAL, " +
                "isvisible INTEGER DEFAULT 0, " +
                "batchtypeid INTEGER DEFAULT 0, " +
                "serialnumbertypeid INTEGER DEFAULT 0, " +
                "grouponaccount INTEGER DEFAULT 1)"

        /**
         * Expands to "CREATE INDEX IF NOT EXISTS items_name ON items (name);". It indexes the name
         * column and can be run again safely.
         */
        const val SQL_NAME_INDEX_QUERY = "CREATE INDEX IF NOT EXISTS " + Database.NAME_INDEX_NAME + " ON " + Database.TABLE_NAME + " (" + Database.COLUMN_NAME + ");"

        /**
         * The `MobileItem` overloads read `type` and the `MobileOrder` overloads read `itemType`.
         * All of them route to the Int versions below, so a classification rule only needs
         * changing there.
         */
        fun isComplement(item: MobileItem): Boolean {
            return isComplement(item.type)
        }

        fun isComplement(item: MobileOrder): Boolean {
            return isComplement(item.itemType)
        }

        fun isPizza(item: MobileItem): Boolean {
            return isPizza(item.type)
        }

        fun isPizza(item: MobileOrder): Boolean {
            return isPizza(item.itemType)
        }

        fun isMenu(item: MobileItem): Boolean {
            return isMenu(item.type)
        }

        fun isMenu(item: MobileOrder): Boolean {
            return isMenu(item.itemType)
        }

        /**
         * Two codes count as complements: 3 (`Complement`) and 8 (`ComplementScreen`). For
         * example, 7 (`PizzaSubtitle`) returns false here and also in `isPizza`.
         */
        fun isComplement(type: Int): Boolean {
            return type == Type.Complement || type == Type.ComplementScreen
        }

        fun isPizza(type: Int): Boolean {
            return type == Type.Pizza
        }

        fun isMenu(type: Int): Boolean {
            return type == Type.Menu
        }

        /**
         * True only for 4 (`Menu`) and 6 (`Pizza`). Complements are not complex.
         */
        fun isComplex(type: Int): Boolean {
            return isMenu(type) || isPizza(type)
        }

        fun isComplex(item: MobileOrder): Boolean {
            return isComplex(item.itemType)
        }

        fun isComplex(item: MobileItem): Boolean {
            return isComplex(item.type)
        }

        /**
         * With `type` 0, this delegates to the full reader with null attributes, batch type and
         * serial-number type. Any other `type` reads only id and name, whatever `applicationId`
         * is. For example, `fromCursor(c, 2, 5)` yields an item with just those two fields set.
         */
        fun fromCursor(c: Cursor, applicationId: Int, type: Int = 0): MobileItem {
            return if (type == 0)
                MobileItem.fromCursor(c, applicationId, null, null, null)
            else {
                // `_id` must not be NULL in the row, because assigning null to a non-null Kotlin
                // `String` throws.
                val id: String = c.getString(c.getColumnIndex(Database.COLUMN_ID))
                val name: String? = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
                MobileItem(id, name)
            }
        }

        /**
         * The cursor must already be on a row. Columns are found by name, so their order in the
         * query does not matter. `attributes`, `batchType` and `serialNumberType` are stored only
         * for applications 2 and 6; other ids ignore them.
         */
        fun fromCursor(c: Cursor, applicationId: Int, attributes: ArrayList<ItemAttribute>?, batchType: BatchType?, serialNumberType: SerialNumberType?): MobileItem {
            return when (applicationId) {
                // orders schema (ask price, favorites, availability)
                1 -> {
                    val id: String = c.getString(c.getColumnIndex(Database.COLUMN_ID))
                    val name: String? = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
                    val shortname: String? = c.getString(c.getColumnIndex(Database.COLUMN_SHORTNAME))
                    val familyid: Int = c.getInt(c.getColumnIndex(Database.COLUMN_FAMILY_ID))
                    val type: Int = c.getInt(c.getColumnIndex(Database.COLUMN_TYPE))
                    val retailprice1: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE1))
                    val retailprice2: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE2))
                    val retailprice3: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE3))
                    val retailprice4: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE4))
                    val retailprice5: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE5))
                    // Flag columns are integers, and any positive value reads as true. A row
                    // written with the schema default of 0 reads as false.
                    val askprice: Boolean = c.getInt(c.getColumnIndex(Database.COLUMN_ASK_PRICE)) > 0
                    val isvisible: Boolean = c.getInt(c.getColumnIndex(Database.COLUMN_IS_VISIBLE)) > 0
                    val showcomplements: Boolean = c.getInt(c.getColumnIndex(Database.COLUMN_SHOW_COMPLEMENTS)) > 0
                    val isfavorite: Boolean = c.getInt(c.getColumnIndex(Database.COLUMN_IS_FAVORITE)) > 0
                    val grouponorders: Boolean = c.getInt(c.getColumnIndex(Database.COLUMN_GROUP_ON_ORDERS)) > 0
                    val askquantity: Boolean = c.getInt(c.getColumnIndex(Database.COLUMN_ASK_QUANTITY)) > 0
                    // The raw bit set is kept as is; `isUnavailableTo` and the setters below
                    // interpret it.
                    val restrictedAvailability: Int = c.getInt(c.getColumnIndex(Database.COLUMN_RESTRICTEDAVAILABILITY))
                    // Milliseconds that `isTemporaryUnavailable` compares against
                    // `System.currentTimeMillis()`.
                    val unavailableuntil: Long = c.getLong(c.getColumnIndex(Database.COLUMN_UNAVAILABLEUNTIL))
                    MobileItem(id, name, shortname, familyid, type, retailprice1, retailprice2, retailprice3, retailprice4, retailprice5, askprice, isvisible, showcomplements, isfavorite, grouponorders, askquantity, restrictedAvailability, unavailableuntil)
                }
                // Reads purchase price, batch and serial-number type ids, group-on-account and
                // unit-of-sale short name. It uses the second long constructor, so `askPrice`,
                // `isFavorite`, `groupOnOrders` and similar fields keep their defaults.
                2 -> {
                    val id: String = c.getString(c.getColumnIndex(Database.COLUMN_ID))
                    val name: String? = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
                    val shortname: String? = c.getString(c.getColumnIndex(Database.COLUMN_SHORTNAME))
                    val familyid: Int = c.getInt(c.getColumnIndex(Database.COLUMN_FAMILY_ID))
                    val type: Int = c.getInt(c.getColumnIndex(Database.COLUMN_TYPE))
                    val purchasenetprice: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_PURCHASE_NET_PRICE))
                    val retailprice1: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE1))
                    val retailprice2: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE2))
                    val retailprice3: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE3))
                    val retailprice4: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE4))
                    val retailprice5: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE5))
                    val batchTypeId: Int = c.getInt(c.getColumnIndex(Database.COLUMN_BATCH_TYPE_ID))
                    val serialNumberTypeId: Int = c.getInt(c.getColumnIndex(Database.COLUMN_SERIAL_NUMBER_TYPE_ID))
                    val groupOnAccount: Boolean = c.getInt(c.getColumnIndex(Database.COLUMN_GROUP_ON_ACCOUNT)) > 0
                    val unitOfSaleShortname: String? = c.getString(c.getColumnIndex(Database.COLUMN_UNIT_OF_SALE_SHORTNAME))
                    MobileItem(id, name, shortname, familyid, type, purchasenetprice, retailprice1, retailprice2, retailprice3, retailprice4, retailprice5, attributes, batchTypeId, batchType, serialNumberTypeId, serialNumberType, groupOnAccount, unitOfSaleShortname)
                }
                // Reads exactly the same columns as application 2, including the unit-of-sale
                // short name.
                6 -> {
                    val id: String = c.getString(c.getColumnIndex(Database.COLUMN_ID))
                    val name: String? = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
                    val shortname: String? = c.getString(c.getColumnIndex(Database.COLUMN_SHORTNAME))
                    val familyid: Int = c.getInt(c.getColumnIndex(Database.COLUMN_FAMILY_ID))
                    val type: Int = c.getInt(c.getColumnIndex(Database.COLUMN_TYPE))
                    val purchasenetprice: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_PURCHASE_NET_PRICE))
                    val retailprice1: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE1))
                    val retailprice2: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE2))
                    val retailprice3: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE3))
                    val retailprice4: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE4))
                    val retailprice5: Double = c.getDouble(c.getColumnIndex(Database.COLUMN_RETAILPRICE5))
                    val batchTypeId: Int = c.getInt(c.getColumnIndex(Database.COLUMN_BATCH_TYPE_ID))
                    val serialNumberTypeId: Int = c.getInt(c.getColumnIndex(Database.COLUMN_SERIAL_NUMBER_TYPE_ID))
                    val groupOnAccount: Boolean = c.getInt(c.getColumnIndex(Database.COLUMN_GROUP_ON_ACCOUNT)) > 0
                    val unitOfSaleShortname: String? = c.getString(c.getColumnIndex(Database.COLUMN_UNIT_OF_SALE_SHORTNAME))
                    MobileItem(id, name, shortname, familyid, type, purchasenetprice, retailprice1, retailprice2, retailprice3, retailprice4, retailprice5, attributes, batchTypeId, batchType, serialNumberTypeId, serialNumberType, groupOnAccount, unitOfSaleShortname)
                }
                else -> {
                    // Unknown application ids fall back to an item with only id and name.
                    val id: String = c.getString(c.getColumnIndex(Database.COLUMN_ID))
                    val name: String? = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
                    MobileItem(id, name)
                }
            }
        }

        /**
         * Mirrors `fromCursor` branch by branch. Keys are column names, so the result fits an
         * insert or update on `items`. `attributes`, `batchType`, `serialNumberType` and `image`
         * are never written here.
         */
        fun getValues(obj: MobileItem, application: Int): ContentValues {
            val values = ContentValues()

            when (application) {
                // orders schema (ask price, favorites, availability)
                1 -> {
                    values.put(Database.COLUMN_ID, obj.id)
                    values.put(Database.COLUMN_NAME, obj.name)
                    values.put(Database.COLUMN_SHORTNAME, obj.shortName)
                    values.put(Database.COLUMN_FAMILY_ID, obj.familyId)
                    values.put(Database.COLUMN_TYPE, obj.type)
                    values.put(Database.COLUMN_RETAILPRICE1, obj.retailPrice1)
                    values.put(Database.COLUMN_RETAILPRICE2, obj.retailPrice2)
                    values.put(Database.COLUMN_RETAILPRICE3, obj.retailPrice3)
                    values.put(Database.COLUMN_RETAILPRICE4, obj.retailPrice4)
                    values.put(Database.COLUMN_RETAILPRICE5, obj.retailPrice5)
                    // Boolean fields are put as Booleans, which SQLite stores as 1 or 0.
                    // `fromCursor` reads them back with getInt > 0.
                    values.put(Database.COLUMN_ASK_PRICE, obj.askPrice)
                    values.put(Database.COLUMN_IS_VISIBLE, obj.isVisible)
                    values.put(Database.COLUMN_SHOW_COMPLEMENTS, obj.showComplements)
                    values.put(Database.COLUMN_IS_FAVORITE, obj.isFavorite)
                    values.put(Database.COLUMN_GROUP_ON_ORDERS, obj.groupOnOrders)
                    values.put(Database.COLUMN_ASK_QUANTITY, obj.askQuantity)
                    values.put(Database.COLUMN_RESTRICTEDAVAILABILITY, obj.restrictedAvailability)
                    values.put(Database.COLUMN_UNAVAILABLEUNTIL, obj.unavailableUntil)
                }
                // Writes the application 2 set minus `unitofsaleshortname`, the column that
                // `SQL_CREATE_QUERY_MOBILE_POS` lacks.
                6 -> {
                    values.put(Database.COLUMN_ID, obj.id)
                    values.put(Database.COLUMN_NAME, obj.name)
                    values.put(Database.COLUMN_SHORTNAME, obj.shortName)
                    values.put(Database.COLUMN_FAMILY_ID, obj.familyId)
                    values.put(Database.COLUMN_TYPE, obj.type)
                    values.put(Database.COLUMN_PURCHASE_NET_PRICE, obj.purchaseNetPrice)
                    values.put(Database.COLUMN_RETAILPRICE1, obj.retailPrice1)
                    values.put(Database.COLUMN_RETAILPRICE2, obj.retailPrice2)
                    values.put(Database.COLUMN_RETAILPRICE3, obj.retailPrice3)
                    values.put(Database.COLUMN_RETAILPRICE4, obj.retailPrice4)
                    values.put(Database.COLUMN_RETAILPRICE5, obj.retailPrice5)
                    values.put(Database.COLUMN_IS_VISIBLE, obj.isVisible)
                    values.put(Database.COLUMN_BATCH_TYPE_ID, obj.batchTypeId)
                    values.put(Database.COLUMN_SERIAL_NUMBER_TYPE_ID, obj.serialNumberTypeId)
                    values.put(Database.COLUMN_GROUP_ON_ACCOUNT, obj.groupOnAccount)
                }
                2 -> {
                    values.put(Database.COLUMN_ID, obj.id)
                    values.put(Database.COLUMN_NAME, obj.name)
                    values.put(Database.COLUMN_SHORTNAME, obj.shortName)
                    values.put(Database.COLUMN_FAMILY_ID, obj.familyId)
                    values.put(Database.COLUMN_TYPE, obj.type)
                    values.put(Database.COLUMN_PURCHASE_NET_PRICE, obj.purchaseNetPrice)
                    values.put(Database.COLUMN_RETAILPRICE1, obj.retailPrice1)
                    values.put(Database.COLUMN_RETAILPRICE2, obj.retailPrice2)
                    values.put(Database.COLUMN_RETAILPRICE3, obj.retailPrice3)
                    values.put(Database.COLUMN_RETAILPRICE4, obj.retailPrice4)
                    values.put(Database.COLUMN_RETAILPRICE5, obj.retailPrice5)
                    values.put(Database.COLUMN_IS_VISIBLE, obj.isVisible)
                    values.put(Database.COLUMN_BATCH_TYPE_ID, obj.batchTypeId)
                    values.put(Database.COLUMN_SERIAL_NUMBER_TYPE_ID, obj.serialNumberTypeId)
                    values.put(Database.COLUMN_GROUP_ON_ACCOUNT, obj.groupOnAccount)
                    values.put(Database.COLUMN_UNIT_OF_SALE_SHORTNAME, obj.unitOfSaleShortName)
                }
                else -> {
                    // Any other application id writes only the key and the name.
                    values.put(Database.COLUMN_ID, obj.id)
                    values.put(Database.COLUMN_NAME, obj.name)
                }
            }

            return values
        }
    }

    /**
     * Column names shared by the CREATE statements, `fromCursor` and `getValues`. Renaming one
     * here changes all of them together.
     */
    object Database {
        const val TABLE_NAME = "items"
        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_SHORTNAME = "shortname"
        const val COLUMN_FAMILY_ID = "familyid"
        const val COLUMN_TYPE = "type"
        const val COLUMN_PURCHASE_NET_PRICE = "purchasenetprice"
        const val COLUMN_RETAILPRICE1 = "retailprice1"
        const val COLUMN_RETAILPRICE2 = "retailprice2"
        const val COLUMN_RETAILPRICE3 = "retailprice3"
        const val COLUMN_RETAILPRICE4 = "retailprice4"
        const val COLUMN_RETAILPRICE5 = "retailprice5"
        const val COLUMN_IS_VISIBLE = "isvisible"
        const val COLUMN_ASK_PRICE = "askprice"
        const val COLUMN_SHOW_COMPLEMENTS = "showcomplements"
        const val COLUMN_IS_FAVORITE = "isfavorite"
        const val COLUMN_GROUP_ON_ORDERS = "grouponorders"
        const val COLUMN_ASK_QUANTITY = "askquantity"
        const val COLUMN_BATCH_TYPE_ID = "batchtypeid"
        const val COLUMN_SERIAL_NUMBER_TYPE_ID = "serialnumbertypeid"
        const val COLUMN_GROUP_ON_ACCOUNT = "grouponaccount"
        const val COLUMN_RESTRICTEDAVAILABILITY = "restrictedavailability"
        const val COLUMN_UNAVAILABLEUNTIL = "unavailableuntil"
        const val COLUMN_UNIT_OF_SALE_SHORTNAME = "unitofsaleshortname"
        /**
         * Evaluates to "items_name".
         */
        const val NAME_INDEX_NAME = TABLE_NAME + "_name"
    }

    /**
     * Single-bit flags combined in `restrictedAvailability`. For example, 5 means Sales and Stock
     * are blocked, and 9 means Sales plus a temporary sales block.
     */
    object RestrictedAvailabilityFlags {
        const val None: Int = 0x0000000
        const val Sales: Int = 0x0000001
        const val Purchases: Int = 0x0000002
        const val Stock: Int = 0x0000004
        /**
         * This bit only counts while the current time is before `unavailableUntil`; after that it
         * is ignored without being cleared.
         */
        const val SalesTemporarily: Int = 0x0000008
    }

    object MovementType {
        const val Entry = 1
        const val Exit = 2
        const val EntryAndExit = 3
    }

    /**
     * Codes stored in the `type` column. The sequence has gaps (13–17 and 19–21 are not defined
     * here), and only Complement, ComplementScreen, Menu and Pizza drive the classification
     * helpers above.
     */
    object Type {
        const val Normal: Int = 0
        const val Weight: Int = 1
        const val Time: Int = 2
        const val Complement: Int = 3
        const val Menu: Int = 4
        const val Service: Int = 5
        const val Pizza: Int = 6
        const val PizzaSubtitle: Int = 7
        const val ComplementScreen = 8
        const val Advance: Int = 9
        const val ShipmentCosts = 10
        const val Fractionated = 11
        const val Comment = 12
        const val Composite = 18
        const val Discount = 22
    }

    /**
     * Nullable because the no-arg constructor leaves it unset. `getImageFile` and the `_id` column
     * both need it non-null.
     */
    var id: String? = null
    var name: String? = null
    var shortName: String? = null
    var familyId: Int = 0
    var type: Int = 0
    var purchaseNetPrice: Double = 0.0
    var retailPrice1: Double = 0.0
    var retailPrice2: Double = 0.0
    var retailPrice3: Double = 0.0
    var retailPrice4: Double = 0.0
    var retailPrice5: Double = 0.0
    var attributes: ArrayList<ItemAttribute>? = null
    var image: String? = null
    var batchTypeId: Int = 0
    var batchType: BatchType? = null
    var serialNumberTypeId: Int = 0
    var serialNumberType: SerialNumberType? = null
    var unitOfSaleShortName: String? = null
    var askPrice: Boolean = false
    var isVisible: Boolean = false
    var showComplements: Boolean = false
    var isFavorite: Boolean = false
    /**
     * Both grouping flags default to true, which matches `DEFAULT 1` in the schemas, so items
     * built without them behave like rows inserted without them.
     */
    var groupOnAccount: Boolean = true
    var groupOnOrders: Boolean = true
    var askQuantity: Boolean = false
    /**
     * Bit set of `RestrictedAvailabilityFlags`. The setters change it with += and -=, and their
     * state checks keep each bit from being added twice or removed when already clear.
     */
    var restrictedAvailability: Int = 0
    /**
     * Epoch-millisecond deadline for the temporary sales block. The default 0 is never in the
     * future, so the block stays inactive until a later time is set.
     */
    var unavailableUntil: Long = 0

    /**
     * Leaves every field at its declared default. The application 1 constructor chains to it.
     */
    constructor()

    /**
     * Used by both `fromCursor` fallbacks, when only id and name are known.
     */
    constructor(id: String, name: String?) {
        this.id = id
        this.name = name
    }

    /**
     * Fields for the application 1 layout. `purchaseNetPrice`, `attributes`, the batch and serial
     * fields and `unitOfSaleShortName` stay at their defaults.
     */
    constructor(id: String, name: String?, shortName: String?, familyId: Int, type: Int, retailPrice1: Double, retailPrice2: Double, retailPrice3: Double, retailPrice4: Double, retailPrice5: Double, askPrice: Boolean, isVisible: Boolean, showComplements: Boolean, isFavorite: Boolean, groupOnOrders: Boolean, askQuantity: Boolean, restrictedAvailability: Int, unavailableuntil: Long) : this() {
        this.id = id
        this.name = name
        this.shortName = shortName
        this.familyId = familyId
        this.type = type
        this.retailPrice1 = retailPrice1
        this.retailPrice2 = retailPrice2
        this.retailPrice3 = retailPrice3
        this.retailPrice4 = retailPrice4
        this.retailPrice5 = retailPrice5
        this.askPrice = askPrice
        this.isVisible = isVisible
        this.showComplements = showComplements
        this.isFavorite = isFavorite
        this.groupOnOrders = groupOnOrders
        this.askQuantity = askQuantity
        this.restrictedAvailability = restrictedAvailability
        this.unavailableUntil = unavailableuntil
    }

    /**
     * Fields for the application 2 and 6 layouts. `askPrice`, `showComplements`, `isFavorite`,
     * `askQuantity` and availability stay at their defaults, and `groupOnOrders` stays true.
     */
    constructor(id: String, name: String?, shortName: String?, familyId: Int, type: Int, purchaseNetPrice: Double, retailPrice1: Double, retailPrice2: Double, retailPrice3: Double, retailPrice4: Double, retailPrice5: Double, attributes: ArrayList<ItemAttribute>?, batchTypeId: Int, batchType: BatchType?, serialNumberTypeId: Int, serialNumberType: SerialNumberType?, groupOnAccount: Boolean, unitOfSaleShortName: String?) {
        this.id = id
        this.name = name
        this.shortName = shortName
        this.familyId = familyId
        this.type = type
        this.purchaseNetPrice = purchaseNetPrice
        this.retailPrice1 = retailPrice1
        this.retailPrice2 = retailPrice2
        this.retailPrice3 = retailPrice3
        this.retailPrice4 = retailPrice4
        this.retailPrice5 = retailPrice5
        this.attributes = attributes
        this.batchTypeId = batchTypeId
        this.batchType = batchType
        this.serialNumberTypeId = serialNumberTypeId
        this.serialNumberType = serialNumberType
        this.groupOnAccount = groupOnAccount
        this.unitOfSaleShortName = unitOfSaleShortName
    }

    /**
     * The whole item travels as a Serializable extra under "item", which needs the class to
     * implement Serializable. `itemId` is sent separately as an Int. Which screen opens depends on
     * the intent built by `Utils.getXDEditorIntent`.
     */
    fun callXDEditor(activity: Activity, itemId: Int) {
        val intent: Intent = Utils.getXDEditorIntent(activity, this)
        intent.putExtra("item", this)
        intent.putExtra("itemId", itemId)
        activity.startActivity(intent)
    }

    /**
     * Creates the directory if it is missing but does not create the file. For example, path
     * "/data/img" with id "A12" gives "/data/img/A12.jpg". A null id throws through `!!`.
     */
    fun getImageFile(itemsimagespath: String): File {
        val sdcarddir = File(itemsimagespath)

        if (!sdcarddir.exists()) {
            sdcarddir.mkdirs()
        }

        return File(sdcarddir, "${id!!}.jpg")
    }

    /**
     * Builds eight labelled lines, and the last one has no trailing newline. Labels come from
     * string resources, so they follow the device language. Each amount goes through the
     * `toString(2, false)` extension and then gets the currency symbol appended with no space. A
     * null id or name prints as "null".
     */
    fun toString(cxt: Context, currencySymbol: String): String {
        var res: String = ""
        res = res + cxt.getString(R.string.itemid) + ": " + id + "\n"
        res = res + cxt.getString(R.string.name) + ": " + name + "\n"
        res = res + cxt.getString(R.string.purchaseprice) + ": " + purchaseNetPrice.toString(2, false) + currencySymbol + "\n"
        res = res + cxt.getString(R.string.retailprice) + " 1: " + retailPrice1.toString(2, false) + currencySymbol + "\n"
        res = res + cxt.getString(R.string.retailprice) + " 2: " + retailPrice2.toString(2, false) + currencySymbol + "\n"
        res = res + cxt.getString(R.string.retailprice) + " 3: " + retailPrice3.toString(2, false) + currencySymbol + "\n"
        res = res + cxt.getString(R.string.retailprice) + " 4: " + retailPrice4.toString(2, false) + currencySymbol + "\n"
        res = res + cxt.getString(R.string.retailprice) + " 5: " + retailPrice5.toString(2, false) + currencySymbol

        return res
    }

    // document types: 0 sales, 1 purchases, 3 stock
    fun isUnavailableTo(docType: Int): Boolean {
        // For sales, the temporary block is checked before the Sales bit. Examples: 8 with a
        // future deadline gives true; 8 with a past deadline gives false; 9 with a past deadline
        // still gives true through the Sales bit. Document type 2 and any unlisted type always
        // give false.
        return when (docType) {
            0 -> {
                if (isTemporaryUnavailable()) {
                    true
                } else {
                    (restrictedAvailability and RestrictedAvailabilityFlags.Sales) != 0
                }
            }
            1 -> (restrictedAvailability and RestrictedAvailabilityFlags.Purchases) != 0
            3 -> (restrictedAvailability and RestrictedAvailabilityFlags.Stock) != 0
            else -> false
        }
    }

    /**
     * Needs both the SalesTemporarily bit and a deadline still ahead of the clock. For example,
     * bit set and `unavailableUntil` = now + 60000 gives true for one minute, then false with no
     * state change.
     */
    fun isTemporaryUnavailable(): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        return (restrictedAvailability and RestrictedAvailabilityFlags.SalesTemporarily) != 0 && currentTimestamp < unavailableUntil
    }

    /**
     * A flag changes only when the requested state differs from the current one. That guard lets
     * plain += and -= act as set-bit and clear-bit without corrupting other bits. Unlisted
     * document types do nothing.
     */
    fun setUnavailabilityTo(docType: Int, value: Boolean) {
        when (docType) {
            0 -> {
                // While a temporary block is active, `isUnavailableTo(0)` reads true whatever the
                // Sales bit is. The extra check therefore skips any change, so the Sales bit
                // cannot be set or cleared until the deadline passes.
                if (!isUnavailableTo(docType) == value && !isTemporaryUnavailable()) {
                    restrictedAvailability += if(value) RestrictedAvailabilityFlags.Sales else -RestrictedAvailabilityFlags.Sales
                }
            }
            // Example: `restrictedAvailability` 2 and `value` false gives 0. A second call with
            // false sees the bit already clear and leaves 0.
            1 -> if (!isUnavailableTo(docType) == value) {
                restrictedAvailability += if(value) RestrictedAvailabilityFlags.Purchases else -RestrictedAvailabilityFlags.Purchases
            }
            3 -> if (!isUnavailableTo(docType) == value) {
                restrictedAvailability += if(value) RestrictedAvailabilityFlags.Stock else -RestrictedAvailabilityFlags.Stock
            }
        }
    }

    /**
     * This compares against the SalesTemporarily bit itself. isTemporaryUnavailable also depends
     * on the clock and unavailableUntil, so set unavailableUntil to a future time before setting
     * the block, otherwise that check still reads false afterwards.
     */
    fun setTemporarySaleUnavailability(value: Boolean) {
        // Compares the raw bit with `value` so the add or subtract happens only on a real change.
        // Example: 3 with true gives 11, and 3 with false stays 3.
        if (((restrictedAvailability and RestrictedAvailabilityFlags.SalesTemporarily) != 0) != value) {
            restrictedAvailability += if(value) RestrictedAvailabilityFlags.SalesTemporarily else -RestrictedAvailabilityFlags.SalesTemporarily
        }
    }
}
