/*
 * Represents a customer or supplier with contact fields and an Address, stored in the SQLite table
 * entities and indexed by name. The companion supplies the table and index statements, fromCursor
 * to rebuild an instance from a row, and getValues to turn one into ContentValues. Address is kept
 * as JSON text in a single column and converted with Gson in both directions. The two flags are
 * stored as integers and read back as true when above zero, and Gson serializes id under the key
 * keyId.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MobileEntity : Serializable{

    /**
     * Column names used by fromCursor and getValues; they must match the CREATE TABLE statement in
     * the companion, and NAME_INDEX_NAME matches the index that SQL_NAME_INDEX_QUERY creates.
     */
    object Database {
        const val TABLE_NAME = "entities"
        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_VAT = "vat"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_PHONE = "phone"
        const val COLUMN_MOBILE_PHONE = "mobilephone"
        const val COLUMN_ADDRESS = "address"
        const val COLUMN_IS_SUPPLIER = "issupplier"
        const val COLUMN_IS_CUSTOMER = "iscustomer"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val NAME_INDEX_NAME = "entities_name"
    }

    @SerializedName("keyId")
    var id : String? = null

    var name : String? = null

    var vat: String? = null

    var email: String? = null

    var phone: String? = null

    var mobilePhone: String? = null

    var address: Address? = null

    /**
     * Both flags stay false unless set through the nine-argument constructor or assigned directly.
     */
    var isCustomer: Boolean = false

    var isSupplier: Boolean = false

    constructor(){

    }

    constructor(id: String){
        this.id = id
    }

    constructor(id: String, name: String?, vat: String?, email: String?, phone: String?, mobilePhone: String?, address: Address?){
        this.id = id
        this.name = name
        this.vat = vat
        this.email = email
        this.phone = phone
        this.mobilePhone = mobilePhone
        this.address = address
    }

    /**
     * Delegates the seven shared fields to the previous constructor, then sets the two flags.
     */
    constructor(id: String, name: String?, vat: String?, email: String?, phone: String?, mobilePhone: String?, address: Address?, isCustomer: Boolean, isSupplier: Boolean) : this(id, name, vat, email, phone, mobilePhone, address) {
        this.isCustomer = isCustomer
        this.isSupplier = isSupplier
    }


    companion object {

        /**
         * _id is TEXT, so SQLite does not generate keys for this table and each key comes from the
         * entity's id.
         */
        const val SQL_CREATE_QUERY_MOBILE_POS = "CREATE TABLE entities(_id TEXT PRIMARY KEY,name TEXT,vat TEXT,email TEXT,phone TEXT,mobilephone TEXT,address TEXT,issupplier INTEGER,iscustomer INTEGER,latitude TEXT,longitude TEXT)"

        const val SQL_CREATE_QUERY_MOBILE_ITEMS = SQL_CREATE_QUERY_MOBILE_POS

        /**
         * IF NOT EXISTS lets this statement run again without failing once the index exists; the
         * index speeds queries that filter or sort by name.
         */
        const val SQL_NAME_INDEX_QUERY = "CREATE INDEX IF NOT EXISTS entities_name " +
                "ON entities (name);"

        /**
         * Type 0 and every type other than 1 follow the same path and read all columns. Type 1
         * skips issupplier and iscustomer, so both flags come back false and those columns need
         * not be in the cursor.
         */
        fun fromCursor(c: Cursor, type: Int): MobileEntity {

            if (type == 0) {

                // A null address column yields a null Address, because Gson returns null for a
                // null input string.
                val address: Address? = Gson().fromJson(c.getString(c.getColumnIndex(Database.COLUMN_ADDRESS)), Address::class.java)

                val id = c.getString(c.getColumnIndex(Database.COLUMN_ID))
                val name = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
                val vat = c.getString(c.getColumnIndex(Database.COLUMN_VAT))
                val email = c.getString(c.getColumnIndex(Database.COLUMN_EMAIL))
                val phone = c.getString(c.getColumnIndex(Database.COLUMN_PHONE))
                val mobilePhone = c.getString(c.getColumnIndex(Database.COLUMN_MOBILE_PHONE))
                // Any positive integer counts as true, which matches how a Boolean put through
                // ContentValues is stored.
                val isSupplier = c.getInt(c.getColumnIndex(Database.COLUMN_IS_SUPPLIER)) > 0
                val isCustomer = c.getInt(c.getColumnIndex(Database.COLUMN_IS_CUSTOMER)) > 0


                return MobileEntity(
                        id,
                        name,
                        vat,
                        email,
                        phone,
                        mobilePhone,
                        address,
                        isCustomer,
                        isSupplier)


            } else if (type == 1) {

                val address: Address? = Gson().fromJson(c.getString(c.getColumnIndex(Database.COLUMN_ADDRESS)), Address::class.java)

                val id = c.getString(c.getColumnIndex(Database.COLUMN_ID))
                val name = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
                val vat = c.getString(c.getColumnIndex(Database.COLUMN_VAT))
                val email = c.getString(c.getColumnIndex(Database.COLUMN_EMAIL))
                val phone = c.getString(c.getColumnIndex(Database.COLUMN_PHONE))
                val mobilePhone = c.getString(c.getColumnIndex(Database.COLUMN_MOBILE_PHONE))

                return MobileEntity(
                        id,
                        name,
                        vat,
                        email,
                        phone,
                        mobilePhone,
                        address)

            } else {

                val address: Address? = Gson().fromJson(c.getString(c.getColumnIndex(Database.COLUMN_ADDRESS)), Address::class.java)

                val id = c.getString(c.getColumnIndex(Database.COLUMN_ID))
                val name = c.getString(c.getColumnIndex(Database.COLUMN_NAME))
                val vat = c.getString(c.getColumnIndex(Database.COLUMN_VAT))
                val email = c.getString(c.getColumnIndex(Database.COLUMN_EMAIL))
                val phone = c.getString(c.getColumnIndex(Database.COLUMN_PHONE))
                val mobilePhone = c.getString(c.getColumnIndex(Database.COLUMN_MOBILE_PHONE))
                val isSupplier = c.getInt(c.getColumnIndex(Database.COLUMN_IS_SUPPLIER)) > 0
                val isCustomer = c.getInt(c.getColumnIndex(Database.COLUMN_IS_CUSTOMER)) > 0

                return MobileEntity(
                        id,
                        name,
                        vat,
                        email,
                        phone,
                        mobilePhone,
                        address,
                        isCustomer,
                        isSupplier)

            }

        }

        /**
         * Builds the row for insert or update. _id is included only when id is non-empty, so an
         * update with these values leaves the key untouched. All other columns are included only
         * when applicationId is 6, so for any other value the result holds at most _id.
         */
        fun getValues(obj: MobileEntity, applicationId: Int): ContentValues {

            val values = ContentValues()

            // Id
            if (obj.id != null && obj.id!!.isNotEmpty()) {
                values.put(MobileEntity.Database.COLUMN_ID, obj.id)
            }

            // Mobile.POS
            if (applicationId == 6) {
                values.put(Database.COLUMN_NAME, obj.name)
                values.put(Database.COLUMN_VAT, obj.vat)
                values.put(Database.COLUMN_EMAIL, obj.email)
                values.put(Database.COLUMN_PHONE, obj.phone)
                values.put(Database.COLUMN_MOBILE_PHONE, obj.mobilePhone)
                // Address is written as JSON so that fromCursor can parse it back into an Address.
                values.put(Database.COLUMN_ADDRESS, Gson().toJson(obj.address))
                values.put(Database.COLUMN_IS_SUPPLIER, obj.isSupplier)
                values.put(Database.COLUMN_IS_CUSTOMER, obj.isCustomer)
            }

            return values

        }
    }



}
