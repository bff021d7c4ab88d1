/*
 * Describes a barcode mask made of an optional prefix followed by a fixed number of variable
 * characters, with an optional check digit, and tied to a list of attribute ids and full attribute
 * objects. getValues and fromCursor store it in one SQLite row, where both lists are kept as Gson
 * JSON text in TEXT columns. The three constructors differ only in how many of the lists they set,
 * and fromCursor uses the shortest one and assigns both lists afterwards.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ItemAttributeBarcodeMask {

    var description: String
    var prefix: String?
    var variableLength: Int
    var useCheckDigit: Boolean

    @SuppressWarnings("WeakerAccess")
    var idAttributes: ArrayList<Int>? = null
    @SuppressWarnings("WeakerAccess")
    var attributes: ArrayList<ItemAttribute>? = null

    constructor(description: String, prefix: String?, variableLength: Int, useCheckDigit: Boolean) {

        this.description = description
        this.prefix = prefix
        this.variableLength = variableLength
        this.useCheckDigit = useCheckDigit
    }

    constructor(description: String, prefix: String?, variableLength: Int, useCheckDigit: Boolean, idAttributes: ArrayList<Int>) {

        this.description = description
        this.prefix = prefix
        this.variableLength = variableLength
        this.useCheckDigit = useCheckDigit
        this.idAttributes = idAttributes
    }

    constructor(description: String, prefix: String?, variableLength: Int, useCheckDigit: Boolean, idAttributes: ArrayList<Int>, attributes: ArrayList<ItemAttribute>) {

        this.description = description
        this.prefix = prefix
        this.variableLength = variableLength
        this.useCheckDigit = useCheckDigit
        this.idAttributes = idAttributes
        this.attributes = attributes
    }

    object Database {

        const val TABLE_NAME = "item_attribute_barcode_masks"

        const val COLUMN_ID = "_id"
        const val COLUMN_DESCRIPTION = "description"
        const val COLUMN_PREFIX = "prefix"
        const val COLUMN_VARIABLE_LENGTH = "variablelength"
        const val COLUMN_USE_CHECK_DIGIT = "usecheckdigit"
        const val COLUMN_ID_ATTRIBUTES = "idattributes"
        const val COLUMN_ATTRIBUTES = "attributes"
    }

    /**
     * Prefix length plus variableLength, where a null prefix or a prefix of one space counts as
     * zero. Example: prefix "21" with variableLength 5 gives 7, while prefix " " with 5 gives 5.
     */
    val itemKeyLength: Int
        get() {

            var prefixLength = 0

            if (this.prefix != null && this.prefix != " ") {
                prefixLength = this.prefix!!.length
            }

            return prefixLength + this.variableLength
        }

    fun useCheckDigit(): Boolean {
        return this.useCheckDigit
    }

    companion object {

        const val SQL_CREATE_QUERY = "CREATE TABLE ${Database.TABLE_NAME}(${Database.COLUMN_ID} INTEGER PRIMARY KEY" +
                ",${Database.COLUMN_DESCRIPTION} TEXT" +
                ",${Database.COLUMN_PREFIX} TEXT" +
                ",${Database.COLUMN_VARIABLE_LENGTH} INTEGER" +
                ",${Database.COLUMN_USE_CHECK_DIGIT} INTEGER" +
                ",${Database.COLUMN_ID_ATTRIBUTES} TEXT" +
                ",${Database.COLUMN_ATTRIBUTES} TEXT)"

        /**
         * No _id is put, so on insert SQLite assigns the INTEGER PRIMARY KEY itself, and
         * fromCursor does not read the id back either.
         */
        fun getValues(obj: ItemAttributeBarcodeMask): ContentValues {

            val values = ContentValues()

            values.put(Database.COLUMN_DESCRIPTION, obj.description)
            values.put(Database.COLUMN_PREFIX, obj.prefix)
            values.put(Database.COLUMN_VARIABLE_LENGTH, obj.variableLength)
            values.put(Database.COLUMN_USE_CHECK_DIGIT, obj.useCheckDigit())
            // A null list is written as the JSON text null, which fromJson turns back into null;
            // the attributes JSON holds every field of each ItemAttribute, its values list
            // included.
            values.put(Database.COLUMN_ID_ATTRIBUTES, Gson().toJson(obj.idAttributes))
            values.put(Database.COLUMN_ATTRIBUTES, Gson().toJson(obj.attributes))

            return values
        }

        fun fromCursor(c: Cursor): ItemAttributeBarcodeMask {

            // The anonymous TypeToken subclasses keep the generic element types that erasure would
            // drop, so Gson knows to build Int and ItemAttribute elements.
            val attributesId = Gson().fromJson<ArrayList<Int>>(c.getString(c.getColumnIndex(Database.COLUMN_ID_ATTRIBUTES)), object : TypeToken<ArrayList<Int>>() {

            }.type)
            val attributesMaskDetails = Gson().fromJson<ArrayList<ItemAttribute>>(c.getString(c.getColumnIndex(Database.COLUMN_ATTRIBUTES)), object : TypeToken<ArrayList<ItemAttribute>>() {

            }.type)
            val description = c.getString(c.getColumnIndex(Database.COLUMN_DESCRIPTION))
            val prefix = c.getString(c.getColumnIndex(Database.COLUMN_PREFIX))
            val variableLength = c.getInt(c.getColumnIndex(Database.COLUMN_VARIABLE_LENGTH))
            // getValues writes the flag as 1 or 0, so any positive stored value reads back as
            // true.
            val useCheckDigit = c.getInt(c.getColumnIndex(Database.COLUMN_USE_CHECK_DIGIT)) > 0

            return ItemAttributeBarcodeMask(description, prefix, variableLength, useCheckDigit).apply {
                idAttributes = attributesId
                attributes = attributesMaskDetails
            }
        }
    }
}
