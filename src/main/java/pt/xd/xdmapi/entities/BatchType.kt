/*
 * Describes a batch type: its description, whether expiration and production dates apply, and
 * which movement direction it allows. It is stored in the batch_type table. The constructor sets
 * only id, description and movementType. fromCursor then applies the two date flags through their
 * setters, and getValues writes every column back. isCompatibleWith compares movementType with a
 * MobileDocument's type to decide whether the batch type can be used on that document.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor
import java.io.Serializable

class BatchType(id:Int,description:String?,movementType:Int):Serializable{
    var id = 0
    var description: String?

    private var hasExpirationDate: Boolean = false
    private var hasProductionDate: Boolean = false
    private var minimumExpirationDays: Int = 0

    private var movementSuggestion: Int = 0
    /**
     * Holds an ItemMovementType value. It can only be set through the constructor's init block.
     */
    var movementType: Int = 0
        private set

    object Database{
        const val TABLE_NAME = "batch_type"
        const val COLUMN_ID = "_id"
        const val COLUMN_DESCRIPTION = "description"
        const val COLUMN_HAS_EXPIRATION_DATE = "hasexpirationdate"
        const val COLUMN_HAS_PRODUCTION_DATE = "hasproductiondate"
        const val COLUMN_MINIMUM_EXPIRATION_DAYS_ID = "minimumexpirationdays"
        const val COLUMN_MOVEMENT_TYPE = "movementtype"
    }

    object ItemMovementType {
        const val Entry = 1
        const val Exit = 2
        const val EntryAndExit = 3
    }

    fun setHasExpirationDate(expirationDate: Boolean) {
        hasExpirationDate = expirationDate
    }

    fun setHasProductionDate(productionDate: Boolean) {
        hasProductionDate = productionDate
    }

    fun hasExpirationDate(): Boolean = hasExpirationDate

    fun hasProductionDate(): Boolean = hasProductionDate

    /**
     * Returns true for document type 0 or movementType 3 (EntryAndExit). Otherwise it pairs
     * document type 2 with Entry and document type 1 with Exit. For example, document type 1 with
     * movementType 1 gives false.
     */
    fun isCompatibleWith(document: MobileDocument): Boolean {
        if (document.type == 0 || this.movementType == 3) return true

        if (document.type == 2 && this.movementType == 1)
            return true

        return document.type == 1 && this.movementType == 2
    }

    /**
     * Replaces the property defaults with the constructor arguments. description has no
     * initializer, so this assignment is required.
     */
    init {
        this.id = id
        this.description = description
        this.movementType = movementType
    }

    companion object {
        /**
         * Unlike IF NOT EXISTS, this plain CREATE TABLE fails in SQLite if the table already
         * exists.
         */
        const val SQL_CREATE_QUERY = "CREATE TABLE " +
                Database.TABLE_NAME + "(" + Database.COLUMN_ID +
                " INTEGER PRIMARY KEY," + Database.COLUMN_DESCRIPTION + " TEXT," +
                Database.COLUMN_HAS_EXPIRATION_DATE + " INTEGER," +
                Database.COLUMN_HAS_PRODUCTION_DATE + " INTEGER," +
                Database.COLUMN_MINIMUM_EXPIRATION_DAYS_ID + " INTEGER," +
                Database.COLUMN_MOVEMENT_TYPE + " INTEGER)"

        fun getValues(obj: BatchType):ContentValues{
            return ContentValues().apply {
                put(Database.COLUMN_ID,obj.id)
                put(Database.COLUMN_DESCRIPTION,obj.description)
                put(Database.COLUMN_HAS_EXPIRATION_DATE,obj.hasExpirationDate())
                put(Database.COLUMN_HAS_PRODUCTION_DATE,obj.hasProductionDate())
                // fromCursor does not read this column back, so a loaded instance keeps 0.
                put(Database.COLUMN_MINIMUM_EXPIRATION_DAYS_ID,obj.minimumExpirationDays)
                put(Database.COLUMN_MOVEMENT_TYPE,obj.movementType)
            }

        }

        fun fromCursor(c: Cursor):BatchType{
            return BatchType(c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                c.getString(c.getColumnIndex(Database.COLUMN_DESCRIPTION)),
                c.getInt(c.getColumnIndex(Database.COLUMN_MOVEMENT_TYPE))).apply {
                // Any positive stored value counts as true.
                setHasExpirationDate(c.getInt(c.getColumnIndex(Database.COLUMN_HAS_EXPIRATION_DATE)) > 0)
                setHasProductionDate(c.getInt(c.getColumnIndex(Database.COLUMN_HAS_PRODUCTION_DATE)) > 0)
            }
        }
    }


}
