/*
 * Models a point-of-sale user with contact details and permission flags, and moves it between
 * three forms: SQLite rows of the users table, Android Parcels, and an Intent for the editor
 * screen. Two create statements define a narrower and a wider layout of the same table. getValues
 * and fromCursor pick the matching column set from a numeric code that the caller passes in.
 * writeToParcel and CREATOR must write and read the same fields in the same order. The image
 * helpers derive a per-user JPEG file from the id.
 */
package pt.xd.xdmapi.entities

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import pt.xd.xdmapi.utils.Utils

/**
 * User object
 */
data class MobileUser(
    var id: Int = 0,
    var name: String? = "",
    var password: String? = null,
    var mobilePhone: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var isSupervisor: Boolean = false,
    var canVoidOrders: Boolean = false,
    var canCloseAccount: Boolean = false,
    var canTransfer: Boolean = false,
    var canMakeDiscounts: Boolean = false,
    var canMakePartialPayments: Boolean = false,
    var canChangeSettings: Boolean = false,

    var image: String? = null
) : Parcelable {


    /**
     * Table and column names shared by the create statements, getValues and fromCursor. Email and
     * image have no column, so they are carried only through Parcels.
     */
    object Database {
        const val TABLE_NAME = "users"

        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_PASSWORD = "password"
        const val COLUMN_MOBILEPHONE = "mobilephone"
        const val COLUMN_PHONE = "phone"
        const val COLUMN_IS_SUPERVISOR = "issupervisor"
        const val COLUMN_CAN_VOID_ORDERS = "canvoidorders"
        const val COLUMN_CAN_CLOSE_ACCOUNT = "cancloseaccount"
        const val COLUMN_CAN_TRANSFER = "cantransfer"
        const val COLUMN_CAN_MAKE_DISCOUNTS = "canmakediscounts"
        const val COLUMN_CAN_MAKE_PARTIAL_PAYMENTS = "canmakepartialpayments"
        const val COLUMN_CAN_CHANGE_SETTINGS = "canchangesettings"

    }

    companion object {
        /**
         * The narrower layout holds only the id, name, password, phones and supervisor flag. Both
         * statements create the same table name with IF NOT EXISTS, so whichever runs first on a
         * database fixes its columns.
         */
        const val SQL_CREATE_QUERY_MOBILE_POS =
            "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}(" +
                "${Database.COLUMN_ID} INT PRIMARY KEY," +
                "${Database.COLUMN_NAME} TEXT," +
                "${Database.COLUMN_PASSWORD} TEXT," +
                "${Database.COLUMN_MOBILEPHONE} TEXT," +
                "${Database.COLUMN_PHONE} TEXT," +
                "${Database.COLUMN_IS_SUPERVISOR} INTEGER" +
                ")"

        /**
         * The wider layout adds six permission columns, each defaulting to 0. Rows inserted
         * without them therefore read back as false in fromCursor.
         */
        const val SQL_CREATE_QUERY_XD_ORDERS =
            "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}(" +
                "${Database.COLUMN_ID} INTEGER PRIMARY KEY," +
                "${Database.COLUMN_NAME} TEXT," +
                "${Database.COLUMN_PASSWORD} TEXT," +
                "${Database.COLUMN_MOBILEPHONE} TEXT," +
                "${Database.COLUMN_PHONE} TEXT," +
                "${Database.COLUMN_IS_SUPERVISOR} INTEGER DEFAULT 0," +
                "${Database.COLUMN_CAN_VOID_ORDERS} INTEGER DEFAULT 0," +
                "${Database.COLUMN_CAN_CLOSE_ACCOUNT} INTEGER DEFAULT 0," +
                "${Database.COLUMN_CAN_TRANSFER} INTEGER DEFAULT 0," +
                "${Database.COLUMN_CAN_MAKE_DISCOUNTS} INTEGER DEFAULT 0," +
                "${Database.COLUMN_CAN_MAKE_PARTIAL_PAYMENTS} INTEGER DEFAULT 0," +
                "${Database.COLUMN_CAN_CHANGE_SETTINGS} INTEGER DEFAULT 0" +
                ")"

        @JvmField
        val CREATOR: Parcelable.Creator<MobileUser> = object : Parcelable.Creator<MobileUser> {
            override fun createFromParcel(parcel: Parcel): MobileUser {
                // Reads fields in exactly the order writeToParcel writes them: the id, five
                // strings, seven ints that are true when nonzero, then the image. A change on one
                // side must be mirrored on the other.
                return MobileUser(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<MobileUser?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gets the SQLite values for the given user
         *
         * @param obj User object
         * @return ContentValues
         */
        fun getValues(obj: MobileUser, applicationId: Int): ContentValues {
            val values = ContentValues()

            // An id of 0 means unsaved, so the column is left out and the database supplies the
            // key on insert. Any other id is written, so the row keeps it.
            if (obj.id != 0) {
                values.put(Database.COLUMN_ID, obj.id)
            }

            // Code 1 fills every column of the wider layout and code 6 only the narrower columns.
            // Any other code yields values holding at most the id. Email and image are never
            // written.
            when (applicationId) {
                1 -> {
                    values.put(Database.COLUMN_NAME, obj.name)
                    values.put(Database.COLUMN_PASSWORD, obj.password)
                    values.put(Database.COLUMN_MOBILEPHONE, obj.mobilePhone)
                    values.put(Database.COLUMN_PHONE, obj.phone)
                    values.put(Database.COLUMN_IS_SUPERVISOR, obj.isSupervisor)
                    values.put(Database.COLUMN_CAN_VOID_ORDERS, obj.canVoidOrders)
                    values.put(Database.COLUMN_CAN_CLOSE_ACCOUNT, obj.canCloseAccount)
                    values.put(Database.COLUMN_CAN_TRANSFER, obj.canTransfer)
                    values.put(Database.COLUMN_CAN_MAKE_DISCOUNTS, obj.canMakeDiscounts)
                    values.put(Database.COLUMN_CAN_MAKE_PARTIAL_PAYMENTS, obj.canMakePartialPayments)
                    values.put(Database.COLUMN_CAN_CHANGE_SETTINGS, obj.canChangeSettings)
                }
                6 -> {
                    values.put(Database.COLUMN_NAME, obj.name)
                    values.put(Database.COLUMN_PASSWORD, obj.password)
                    values.put(Database.COLUMN_MOBILEPHONE, obj.mobilePhone)
                    values.put(Database.COLUMN_PHONE, obj.phone)
                    values.put(Database.COLUMN_IS_SUPERVISOR, obj.isSupervisor)
                }
            }

            return values
        }

        /**
         * Creates a new user from the given cursor
         *
         * @param c    Cursor
         * @param type Type of the user row to read
         * @return User object
         */
        fun fromCursor(c: Cursor, type: Int): MobileUser {
            // Type 1 reads the narrower layout and type 2 the wider one. Any other type reads only
            // the id and name, leaving the other fields at their defaults. A flag is true only
            // when its stored int is exactly 1. Every column read must be in the cursor's
            // projection.
            when (type) {
                1 -> return MobileUser(
                    c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                    c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                    c.getString(c.getColumnIndex(Database.COLUMN_PASSWORD)),
                    c.getString(c.getColumnIndex(Database.COLUMN_MOBILEPHONE)),
                    c.getString(c.getColumnIndex(Database.COLUMN_PHONE)),
                    isSupervisor = c.getInt(c.getColumnIndex(Database.COLUMN_IS_SUPERVISOR)) == 1
                )
                2 -> return MobileUser(
                    c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                    c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
                    c.getString(c.getColumnIndex(Database.COLUMN_PASSWORD)),
                    c.getString(c.getColumnIndex(Database.COLUMN_MOBILEPHONE)),
                    c.getString(c.getColumnIndex(Database.COLUMN_PHONE)),
                    isSupervisor = c.getInt(c.getColumnIndex(Database.COLUMN_IS_SUPERVISOR)) == 1,
                    canVoidOrders = c.getInt(c.getColumnIndex(Database.COLUMN_CAN_VOID_ORDERS)) == 1,
                    canCloseAccount = c.getInt(c.getColumnIndex(Database.COLUMN_CAN_CLOSE_ACCOUNT)) == 1,
                    canTransfer = c.getInt(c.getColumnIndex(Database.COLUMN_CAN_TRANSFER)) == 1,
                    canMakeDiscounts = c.getInt(c.getColumnIndex(Database.COLUMN_CAN_MAKE_DISCOUNTS)) == 1,
                    canMakePartialPayments = c.getInt(c.getColumnIndex(Database.COLUMN_CAN_MAKE_PARTIAL_PAYMENTS)) == 1,
                    canChangeSettings = c.getInt(c.getColumnIndex(Database.COLUMN_CAN_CHANGE_SETTINGS)) == 1
                )
                else -> return MobileUser(
                    c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
                    c.getString(c.getColumnIndex(Database.COLUMN_NAME)))
            }
        }
    }

    /**
     * Gets the short version of the name
     *
     * @return First letter + last name
     */
    val shortName: String
        get() {
            var shortName = ""
            // Null or blank names give an empty string.
            if (name == null || name!!.trim().isEmpty()) return shortName
            // A single word with no space is returned unchanged.
            if (name!!.lastIndexOf(" ") == -1) return name!!
            // Takes the first character of the whole name plus the text after the last space. For
            // example, "Ana Maria Silva" gives "A. Silva". A name ending in a space gives only the
            // initial followed by ". ".
            shortName = name!!.substring(0, 1) + ". " + name!!.substring(name!!.lastIndexOf(" ") + 1)
            return shortName
        }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

            // This field order is the contract with createFromParcel. Each boolean goes out as 1
            // or 0 through writeInt.
            parcel.writeInt(this.id)
            parcel.writeString(this.name)
            parcel.writeString(this.password)
            parcel.writeString(this.mobilePhone)
            parcel.writeString(this.phone)
            parcel.writeString(this.email)
            parcel.writeInt(if (this.isSupervisor) 1 else 0)
        parcel.writeInt(if (this.canVoidOrders) 1 else 0)
            parcel.writeInt(if (this.canCloseAccount) 1 else 0)
            parcel.writeInt(if (this.canTransfer) 1 else 0)
        parcel.writeInt(if (this.canMakeDiscounts) 1 else 0)
            parcel.writeInt(if (this.canMakePartialPayments) 1 else 0)
            parcel.writeInt(if (this.canChangeSettings) 1 else 0)
            parcel.writeString(this.image)

    }

    /**
     * Opens XD Editor with this user
     */
    fun callXDEditor(activity: Activity, employee : Int) {
        // The Intent is built by Utils. This user is attached as a Parcelable under "user" and the
        // separate employee number under "userId". The editor is then started from the caller's
        // activity.
        val xdEditorIntent = Utils.getXDEditorIntent(activity, this)
        xdEditorIntent.putExtra("user", this)
        xdEditorIntent.putExtra("userId", employee)
        activity.startActivity(xdEditorIntent)
    }

    /**
     * Resolves through getImageFile, so calling it also creates the directory if it is missing.
     */
    fun getImagePath(usersimagespath: String): String {
        return getImageFile(usersimagespath).absolutePath
    }

    fun getImageFile(usersimagespath: String): File {
        // The directory is created on demand, and the result of mkdirs is not checked.
        val dir = File(usersimagespath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Only the path is built, and the file itself is neither created nor checked. For example,
        // id 42 gives "42.jpg" inside the given directory.
        return File(dir, "$id.jpg")
    }

}
