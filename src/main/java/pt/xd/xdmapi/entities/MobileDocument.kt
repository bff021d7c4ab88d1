/*
 * MobileDocument is a document header with an optional list of detail lines, and it maps to and
 * from rows of the "inventories" SQLite table. That table has two layouts: SQL_CREATE_QUERY_ITEMS,
 * which has a type column, and SQL_CREATE_QUERY_MOBILE_POS, which has signature columns and no
 * type column. fromCursor picks its layout from its type argument and getValues from
 * applicationId. In both methods, code 6 matches the mobile POS layout. Detail lines are never
 * read from or written to this table; callers pass them in separately.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor
import java.io.Serializable
import java.util.Date

/**
 * serieId and documentType belong to neither table layout, so after fromCursor they always keep
 * their defaults. Serializable lets the whole object, items included, be passed as one value,
 * provided MobileDocumentDetail is also serializable.
 */
data class MobileDocument(
    var id: Int = 0,
    var name: String = "",
    var createDate: Long = 0L,
    var closeDate: Long = 0L,
    var warehouseId: Int = 0,
    var type: Int = 0,
    var additionalInfo: String? = null,
    var destinationWarehouseId: Int = 0,
    var entityKeyId: String? = null,
    var items: ArrayList<MobileDocumentDetail>? = null,
    var signature: String? = null,
    var signatureVersion: Int = 0,
    var programCertificationNumber: Int = 0,
    var serieId: String = "",
    val documentType: String = "FS"
) : Serializable {
    /**
     * Recomputed on every access as the sum of price × quantity; for example, details 2.5×4 and
     * 1.0×3 give 13.0. When items is null or empty the result is 0.0.
     */
    val totalAmount: Double get() = items?.sumOf { it.price * it.quantity } ?: 0.0

    /**
     * createDate is read as milliseconds since the epoch, so an unset value of 0 gives the epoch
     * start rather than null.
     */
    val formattedCreateDate: Date get() = Date(createDate)

    val formattedCloseDate: Date get() = Date(closeDate)

    /**
     * Matches itemId by equality against each detail and stops at the first hit; a null items list
     * means false.
     */
    fun hasItemId(itemId: String): Boolean = items?.any { it.itemId == itemId } ?: false

    /**
     * Creates the list on first use so that callers never need to initialise items before adding.
     */
    fun insertDocumentDetail(obj: MobileDocumentDetail) {
        if (items == null) items = ArrayList()
        // Overwrites whatever id the caller set with one more than the current highest, so ids 1,
        // 2 and 5 give 6 and an empty list gives 1. The id must be assigned before the add, or the
        // detail's own old id would count toward the maximum.
        obj.id = lastDetailId + 1
        items!!.add(obj)
    }

    // Highest detail id, never below 0
    val lastDetailId: Int
        get() = items?.maxOfOrNull { it.id }?.coerceAtLeast(0) ?: 0

    /**
     * Column names shared by both create statements, by fromCursor and by getValues, so a rename
     * here changes all of them together.
     */
    object Database {
        const val TABLE_NAME = "inventories"
        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_WAREHOUSE_ID = "warehouseid"
        const val COLUMN_CREATE_DATE = "createdate"
        const val COLUMN_CLOSE_DATE = "closedate"
        const val COLUMN_TYPE = "type"
        const val COLUMN_ADDITIONAL_INFO = "additionalinfo"
        const val COLUMN_DESTINATION_WAREHOUSE_ID = "destinationwarehouseid"
        const val COLUMN_ENTITY_KEY_ID = "entitykeyid"
        const val COLUMN_SIGNATURE = "signature"
        const val COLUMN_SIGNATURE_VERSION = "signatureversion"
        const val COLUMN_PROGRAM_CERTIFICATION_NUMBER = "programcertificationnumber"
    }

    /**
     * Values stored in the type field and its column.
     */
    object Type {
        const val Count = 0
        const val Sale = 1
        const val Purchase = 2
        const val WarehouseTransfer = 3
    }

    /**
     * Integer codes in which -1 stands for no defined type.
     */
    object EDocumentType {
        const val NotDefined = -1
        const val Sales = 0
        const val Purchase = 1
        const val CheckingAccount = 2
        const val Stock = 3
        const val BankRemittance = 4
        const val ManualCheckingAccount = 5
    }

    companion object {
        /**
         * _id is an INTEGER PRIMARY KEY, which SQLite uses as the rowid. A row inserted without it
         * gets a fresh id, which getValues relies on when obj.id is 0.
         */
        const val SQL_CREATE_QUERY_ITEMS = "CREATE TABLE ${Database.TABLE_NAME}(" +
            "${Database.COLUMN_ID} INTEGER PRIMARY KEY,${Database.COLUMN_NAME} TEXT," +
            "${Database.COLUMN_WAREHOUSE_ID} INTEGER," +
            "${Database.COLUMN_CREATE_DATE} INTEGER," +
            "${Database.COLUMN_CLOSE_DATE} INTEGER," +
            "${Database.COLUMN_TYPE} INTEGER," +
            "${Database.COLUMN_ADDITIONAL_INFO} TEXT," +
            "${Database.COLUMN_DESTINATION_WAREHOUSE_ID} INTEGER," +
            "${Database.COLUMN_ENTITY_KEY_ID} TEXT)"

        /**
         * Same table name as the items layout, so only one of the two statements can create the
         * table in a given database.
         */
        const val SQL_CREATE_QUERY_MOBILE_POS = "CREATE TABLE ${Database.TABLE_NAME}(" +
            "${Database.COLUMN_ID} INTEGER PRIMARY KEY," +
            "${Database.COLUMN_NAME} TEXT," +
            "${Database.COLUMN_WAREHOUSE_ID} INTEGER," +
            "${Database.COLUMN_CREATE_DATE} INTEGER," +
            "${Database.COLUMN_CLOSE_DATE} INTEGER," +
            "${Database.COLUMN_ADDITIONAL_INFO} TEXT," +
            "${Database.COLUMN_DESTINATION_WAREHOUSE_ID} INTEGER," +
            "${Database.COLUMN_ENTITY_KEY_ID} TEXT," +
            "${Database.COLUMN_SIGNATURE} TEXT," +
            "${Database.COLUMN_SIGNATURE_VERSION} INTEGER," +
            "${Database.COLUMN_PROGRAM_CERTIFICATION_NUMBER} INTEGER)"

        /**
         * Reads the row the cursor currently points at, so the caller must move the cursor first.
         * The items argument is stored as given. Branch -1 checks each of additionalInfo,
         * destinationWarehouseId and entityKeyId first, and when that column is missing uses "" or
         * 0 instead of reading it. It still requires the type column.
         */
        fun fromCursor(
            c: Cursor,
            type: Int = 0,
            items: ArrayList<MobileDocumentDetail>? = null
        ): MobileDocument = when (type) {
            -1 -> MobileDocument(
                id = c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                name = c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                warehouseId = c.getInt(c.getColumnIndex(Database.COLUMN_WAREHOUSE_ID)),
                createDate = c.getLong(c.getColumnIndex(Database.COLUMN_CREATE_DATE)),
                closeDate = c.getLong(c.getColumnIndex(Database.COLUMN_CLOSE_DATE)),
                type = c.getInt(c.getColumnIndex(Database.COLUMN_TYPE)),
                additionalInfo = if (c.getColumnIndex(Database.COLUMN_ADDITIONAL_INFO) > -1)
                    c.getString(c.getColumnIndex(Database.COLUMN_ADDITIONAL_INFO)) else "",
                destinationWarehouseId = if (c.getColumnIndex(Database.COLUMN_DESTINATION_WAREHOUSE_ID) > -1)
                    c.getInt(c.getColumnIndex(Database.COLUMN_DESTINATION_WAREHOUSE_ID)) else 0,
                entityKeyId = if (c.getColumnIndex(Database.COLUMN_ENTITY_KEY_ID) > -1)
                    c.getString(c.getColumnIndex(Database.COLUMN_ENTITY_KEY_ID)) else "",
                items = items
            )
            // Reads exactly the columns of SQL_CREATE_QUERY_ITEMS, the same as the else branch.
            2 -> MobileDocument(
                id = c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                name = c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                warehouseId = c.getInt(c.getColumnIndex(Database.COLUMN_WAREHOUSE_ID)),
                createDate = c.getLong(c.getColumnIndex(Database.COLUMN_CREATE_DATE)),
                closeDate = c.getLong(c.getColumnIndex(Database.COLUMN_CLOSE_DATE)),
                type = c.getInt(c.getColumnIndex(Database.COLUMN_TYPE)),
                additionalInfo = c.getString(c.getColumnIndex(Database.COLUMN_ADDITIONAL_INFO)),
                destinationWarehouseId = c.getInt(c.getColumnIndex(Database.COLUMN_DESTINATION_WAREHOUSE_ID)),
                entityKeyId = c.getString(c.getColumnIndex(Database.COLUMN_ENTITY_KEY_ID)),
                items = items
            )
            // Reads the SQL_CREATE_QUERY_MOBILE_POS columns. It never reads type, since that
            // layout has none, so type stays 0.
            6 -> MobileDocument(
                id = c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                name = c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                warehouseId = c.getInt(c.getColumnIndex(Database.COLUMN_WAREHOUSE_ID)),
                createDate = c.getLong(c.getColumnIndex(Database.COLUMN_CREATE_DATE)),
                closeDate = c.getLong(c.getColumnIndex(Database.COLUMN_CLOSE_DATE)),
                additionalInfo = c.getString(c.getColumnIndex(Database.COLUMN_ADDITIONAL_INFO)),
                destinationWarehouseId = c.getInt(c.getColumnIndex(Database.COLUMN_DESTINATION_WAREHOUSE_ID)),
                entityKeyId = c.getString(c.getColumnIndex(Database.COLUMN_ENTITY_KEY_ID)),
                items = items,
                signature = c.getString(c.getColumnIndex(Database.COLUMN_SIGNATURE)),
                signatureVersion = c.getInt(c.getColumnIndex(Database.COLUMN_SIGNATURE_VERSION)),
                programCertificationNumber = c.getInt(c.getColumnIndex(Database.COLUMN_PROGRAM_CERTIFICATION_NUMBER))
            )
            else -> MobileDocument(
                id = c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                name = c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                warehouseId = c.getInt(c.getColumnIndex(Database.COLUMN_WAREHOUSE_ID)),
                createDate = c.getLong(c.getColumnIndex(Database.COLUMN_CREATE_DATE)),
                closeDate = c.getLong(c.getColumnIndex(Database.COLUMN_CLOSE_DATE)),
                type = c.getInt(c.getColumnIndex(Database.COLUMN_TYPE)),
                additionalInfo = c.getString(c.getColumnIndex(Database.COLUMN_ADDITIONAL_INFO)),
                destinationWarehouseId = c.getInt(c.getColumnIndex(Database.COLUMN_DESTINATION_WAREHOUSE_ID)),
                entityKeyId = c.getString(c.getColumnIndex(Database.COLUMN_ENTITY_KEY_ID)),
                items = items
            )
        }

        /**
         * The id is put only when it is nonzero, so a new document with id 0 is inserted without
         * _id and SQLite assigns one. For an applicationId other than 2 or 6, the result holds at
         * most the id.
         */
        fun getValues(obj: MobileDocument, applicationId: Int): ContentValues {
            val values = ContentValues()
            if (obj.id != 0) values.put(Database.COLUMN_ID, obj.id)
            when (applicationId) {
                // This writes the columns of SQL_CREATE_QUERY_ITEMS, which mirror what fromCursor
                // reads for type 2.
                2 -> {
                    values.put(Database.COLUMN_NAME, obj.name)
                    values.put(Database.COLUMN_WAREHOUSE_ID, obj.warehouseId)
                    values.put(Database.COLUMN_CREATE_DATE, obj.createDate)
                    values.put(Database.COLUMN_CLOSE_DATE, obj.closeDate)
                    values.put(Database.COLUMN_TYPE, obj.type)
                    values.put(Database.COLUMN_ADDITIONAL_INFO, obj.additionalInfo)
                    values.put(Database.COLUMN_DESTINATION_WAREHOUSE_ID, obj.destinationWarehouseId)
                    values.put(Database.COLUMN_ENTITY_KEY_ID, obj.entityKeyId)
                }
                // This writes the columns of SQL_CREATE_QUERY_MOBILE_POS. It omits type because
                // that table has no such column.
                6 -> {
                    values.put(Database.COLUMN_NAME, obj.name)
                    values.put(Database.COLUMN_WAREHOUSE_ID, obj.warehouseId)
                    values.put(Database.COLUMN_CREATE_DATE, obj.createDate)
                    values.put(Database.COLUMN_CLOSE_DATE, obj.closeDate)
                    values.put(Database.COLUMN_ADDITIONAL_INFO, obj.additionalInfo)
                    values.put(Database.COLUMN_DESTINATION_WAREHOUSE_ID, obj.destinationWarehouseId)
                    values.put(Database.COLUMN_ENTITY_KEY_ID, obj.entityKeyId)
                    values.put(Database.COLUMN_SIGNATURE, obj.signature)
                    values.put(Database.COLUMN_SIGNATURE_VERSION, obj.signatureVersion)
                    values.put(Database.COLUMN_PROGRAM_CERTIFICATION_NUMBER, obj.programCertificationNumber)
                }
            }
            // Returns a new ContentValues on each call; the document itself is not changed.
            return values
        }
    }
}
