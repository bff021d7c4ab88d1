/*
 * Wraps an integer error code in an exception and turns it into a user-facing message. A caller
 * builds the exception with a code and, optionally, a context object, a preset description, a
 * table label and a user id. toString(Context) then looks the code up in one large when. Most
 * branches return the preset description if one was given and otherwise a localized string
 * resource, with extra table detail when the context object is exactly a MobileAction. The nested
 * Codes companion holds the numeric values that this when and isCritical compare against.
 */
package pt.xd.xdmapi.entities

import android.content.Context
import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.Application

/**
 * code is a mutable var, so reassigning it after construction changes which branch
 * toString(Context) takes.
 */
open class MobileException(var code: Int) : Exception() {

    /**
     * When non-null, this replaces the built text in most branches. NON_CRITICAL appends it
     * instead, and ACTION_FAILED_INSUFFICIENT_BALANCE passes it as a format argument.
     * SERVER_IS_BUSY, SERVER_IS_BUSY_TOO_LONG, CONNECTION_FAILED, ACTION_FAILED_LIMIT_EXCEEDED and
     * the unknown-type fallbacks ignore it.
     */
    var description: String? = null
    /**
     * Set by the four- and five-argument constructors or by setTableTranslation. If still null
     * when toString(Context) runs, it is filled from R.string.table and kept for later calls.
     */
    private var tableTranslation: String? = null
    /**
     * Stays 0 unless one of the constructors taking a user id sets it.
     */
    var userId = 0
    /**
     * Open so a subclass can override it. toString(Context) reads it through the property, so an
     * override decides whether the MobileAction branches apply.
     */
    open var objectContext: Any? = null

    /**
     * The secondary constructors chain, and each one adds fields on top of the one it delegates
     * to.
     */
    constructor(code: Int, objectContext: Any?) : this(code) {
        this.objectContext = objectContext
    }

    constructor(code: Int, objectContext: Any?, tableTranslation: String, userId: Int) : this(code, objectContext) {
        this.tableTranslation = tableTranslation
        this.userId = userId
    }

    constructor(code: Int, objectContext: Any?, description: String?) : this(code, objectContext) {
        this.description = description
    }

    /**
     * Delegates to the table-label constructor, so objectContext, table label and user id are all
     * set before description.
     */
    constructor(code: Int, objectContext: Any?, description: String?, tableTranslation: String, userId: Int) : this(code, objectContext, tableTranslation, userId) {
        this.description = description
    }

    /**
     * The base class returns an empty string. The no-permission message then has two spaces where
     * a name would go, and subclasses override this to supply one.
     */
    open fun getUsername(cxt: Context): String? {
        return ""
    }

    fun setTableTranslation(tableTranslation: String) {
        this.tableTranslation = tableTranslation
    }

    /**
     * Returns an empty string, so string templates or logging that call plain toString() show
     * nothing. Messages come only from toString(Context).
     */
    @Deprecated("")
    override fun toString(): String {
        return ""
    }

    /**
     * Returns null when the context is null or when no branch matches the code. For example,
     * PAYMENT_TYPE_CAN_NOT_BE_USED (1205) has no branch and yields null.
     */
    fun toString(cxt: Context?): String? {

        if (cxt == null) return null

        // The default label is resolved lazily here because a Context is needed to read resources.
        if (tableTranslation == null) {
            tableTranslation = cxt.getString(R.string.table)
        }

        // Looked up before the when for every code, though only the CONNECTION_FAILED branch reads
        // it.
        val app = Application.get(cxt)

        //<editor-fold desc="CODES">
        val codes = Codes
        //</editor-fold>

        when (code) {
            // Unlike most branches, description is joined to the fixed text after a newline
            // instead of replacing it.
            codes.NON_CRITICAL -> return cxt.getString(R.string.error100desc) + "\n" + description

            //<editor-fold desc="ERROR 200">
            codes.SERVER_IS_BUSY -> return cxt.getString(R.string.errorsync8)
            //</editor-fold>

            //<editor-fold desc="ERROR 201">
            codes.SERVER_IS_BUSY_TOO_LONG -> return cxt.getString(R.string.errorsync5)
            //</editor-fold>

            //<editor-fold desc="ERROR 500">
            codes.CONNECTION_FAILED -> when (app.getServerId()) {
                // Server ids 1 and 2 each append a different second resource after a space. Any
                // other id gets only the base text.
                1 -> return cxt.getString(R.string.errorsync1) + " " + cxt.getString(R.string.errorsync11)
                2 -> return cxt.getString(R.string.errorsync1) + " " + cxt.getString(R.string.errorsync112)
                else -> return cxt.getString(R.string.errorsync1)
            }
            //</editor-fold>

            //<editor-fold desc="ERROR 600">
            codes.AUTHENTICATION_FAILED -> return if (description != null) description else cxt.getString(R.string.errorsync15)
            //</editor-fold>

            //<editor-fold desc="ERROR 601">
            codes.VERSION_CHECK_FAILED -> return if (description != null) description else cxt.getString(R.string.plzupdate)
            //</editor-fold>

            //<editor-fold desc="ERROR 602">
            codes.AUTHENTICATION_FAILED_NO_INTERNET -> return if (description != null) description else cxt.getString(R.string.terminahasnointernet)
            //</editor-fold>

            //<editor-fold desc="ERROR 700">
            codes.NONEXISTENT_TABLE -> return if (description != null) description else cxt.getString(R.string.tablenotexists, tableTranslation)
            //</editor-fold>

            //<editor-fold desc="ERROR 900">
            codes.LICENSE_NOT_ALLOWED -> return if (description != null) description else cxt.getString(R.string.nomodule)
            //</editor-fold>

            //<editor-fold desc="ERROR 810">
            codes.TABLE_IS_EMPTY -> {
                // The check compares exact classes, so a subclass of MobileAction fails it and
                // falls through to the generic text below.
                if (objectContext != null && objectContext!!.javaClass == MobileAction::class.java) {
                    // Adds ma.table after the formatted label. For example, the text is
                    // tableisempty1 formatted with the label, then a space, the table, a space and
                    // tableisempty3.
                    val ma = objectContext as MobileAction?
                    return if (description != null) description else cxt.getString(R.string.tableisempty1, tableTranslation) + " " + ma!!.table + " " + cxt.getString(R.string.tableisempty3)
                }
                // Same text without the table value, used when there is no MobileAction context.
                return if (description != null) description else cxt.getString(R.string.tableisempty1, tableTranslation) + " " + cxt.getString(R.string.tableisempty3)
            }
            //</editor-fold>

            //<editor-fold desc="ERROR 820">
            codes.TABLE_IS_INACTIVE -> {
                // Mirrors TABLE_IS_EMPTY but ends with tableisempty2 instead of tableisempty3.
                if (objectContext != null && objectContext!!.javaClass == MobileAction::class.java) {
                    val ma = objectContext as MobileAction?
                    return if (description != null) description else cxt.getString(R.string.tableisempty1, tableTranslation) + " " + ma!!.table + " " + cxt.getString(R.string.tableisempty2)
                }
                return if (description != null) description else cxt.getString(R.string.tableisempty1, tableTranslation) + " " + cxt.getString(R.string.tableisempty2)
            }
            //</editor-fold>

            //<editor-fold desc="ERROR 811">
            codes.TABLE_IS_IN_USE -> return if (description != null) description else cxt.getString(R.string.tableinuse)
            //</editor-fold>

            //<editor-fold desc="ERROR 905">
            codes.COULD_NOT_CHECK -> {
                // Picks one of four resources by ma.type. Any other type returns errorsync6 even
                // when description is set.
                if (objectContext != null && objectContext!!.javaClass == MobileAction::class.java) {
                    val ma = objectContext as MobileAction?
                    when (ma!!.type) {
                        // The label and table are joined with a space into a single format
                        // argument. For example, type 1 with no description gives couldntcheck1
                        // formatted with "label table".
                        1 -> return if (description != null) description else cxt.getString(R.string.couldntcheck1, tableTranslation + " " + ma.table)
                        2 -> return if (description != null) description else cxt.getString(R.string.couldntcheck2, tableTranslation + " " + ma.table)
                        3 -> return if (description != null) description else cxt.getString(R.string.couldntcheck3, tableTranslation + " " + ma.table)
                        4 -> return if (description != null) description else cxt.getString(R.string.couldntcheck4, tableTranslation + " " + ma.table)
                        else -> return cxt.getString(R.string.errorsync6)
                    }
                }
                return if (description != null) description else cxt.getString(R.string.errorsync6)
            }
            //</editor-fold>

            //<editor-fold desc="ERROR 906">
            codes.COULD_NOT_CHECK_TOO_LONG -> {
                // Like COULD_NOT_CHECK, but the four per-type resources take no format arguments,
                // so the table is not shown.
                if (objectContext != null && objectContext!!.javaClass == MobileAction::class.java) {
                    val ma = objectContext as MobileAction?
                    when (ma!!.type) {
                        1 -> return if (description != null) description else cxt.getString(R.string.couldntcheck11)
                        2 -> return if (description != null) description else cxt.getString(R.string.couldntcheck22)
                        3 -> return if (description != null) description else cxt.getString(R.string.couldntcheck33)
                        4 -> return if (description != null) description else cxt.getString(R.string.couldntcheck44)
                        else -> return cxt.getString(R.string.errorsync6)
                    }
                }
                return if (description != null) description else cxt.getString(R.string.errorsync6)
            }
            //</editor-fold>

            //<editor-fold desc="ERROR 1000">
            codes.INTERNAL_ERROR -> return if (description != null) description else cxt.getString(R.string.errorsync3)
            //</editor-fold>

            //<editor-fold desc="ERROR 800">
            codes.ACTION_FAILED -> {
                // For types 1 to 4, the label fills the resource's format argument, and the table
                // plus a period are appended. Other types return errorsync2 regardless of
                // description.
                if (objectContext != null && objectContext!!.javaClass == MobileAction::class.java) {
                    val ma = objectContext as MobileAction?
                    when (ma!!.type) {
                        // For example, type 1 with no description gives couldntcomplete1 formatted
                        // with the label, then " ", the table and ".".
                        1 -> return if (description != null) description else cxt.getString(R.string.couldntcomplete1, tableTranslation) + " " + ma.table + "."
                        2 -> return if (description != null) description else cxt.getString(R.string.couldntcomplete2, tableTranslation) + " " + ma.table + "."
                        3 -> return if (description != null) description else cxt.getString(R.string.couldntcomplete3, tableTranslation) + " " + ma.table + "."
                        4 -> return if (description != null) description else cxt.getString(R.string.couldntcomplete4, tableTranslation) + " " + ma.table + "."
                        else -> return cxt.getString(R.string.errorsync2)
                    }
                }
                return if (description != null) description else cxt.getString(R.string.errorsync2)
            }
            //</editor-fold>

            //<editor-fold desc="ERROR 801">
            codes.ACTION_FAILED_NO_PERMISSION -> {
                // The message is assembled in pieces: permission prefix, username, second prefix,
                // then a suffix chosen by ma.type.
                val ma: MobileAction?
                var noPermissionDesc: String
                // Only this path calls getUsername. The fallback at the end of this branch leaves
                // the username out.
                if (objectContext != null && objectContext!!.javaClass == MobileAction::class.java) {
                    ma = objectContext as MobileAction?
                    noPermissionDesc = cxt.getString(R.string.userhasntpermission) + " " + getUsername(cxt!!) + " " + cxt.getString(R.string.userhasntpermission2) + " "
                    // Types 2, 4, 5, 6 and 7 each get their own suffix. Every other type,
                    // including 1 and 3, gets userhasntpermission4.
                    when (ma!!.type){
                        2 -> noPermissionDesc += (cxt.getString(R.string.userhasntpermission31))
                        4 -> noPermissionDesc += (cxt.getString(R.string.userhasntpermission32))
                        5 -> noPermissionDesc += (cxt.getString(R.string.userhasntpermission33))
                        7 -> noPermissionDesc += (cxt.getString(R.string.userhasntpermission34))
                        6 -> noPermissionDesc += (cxt.getString(R.string.userhasntpermission35))
                        else -> noPermissionDesc += (cxt.getString(R.string.userhasntpermission4))
                    }
                    // The full message is built even when description is set, and description then
                    // takes precedence.
                    return if (description != null) description else noPermissionDesc
                }
                return if (description != null) description else cxt.getString(R.string.userhasntpermission) + " " + cxt.getString(R.string.userhasntpermission2) + " " + cxt.getString(R.string.userhasntpermission4)
            }
            //</editor-fold>

            //<editor-fold desc="DISCO ERROR 1">
            codes.ACTION_FAILED_INSUFFICIENT_BALANCE -> return cxt.getString(R.string.discoerror1, tableTranslation, description)
            //</editor-fold>

            //<editor-fold desc="DISCO ERROR 2">
            codes.ACTION_FAILED_LIMIT_EXCEEDED -> return cxt.getString(R.string.discoerror2, tableTranslation)
            //</editor-fold>

            //<editor-fold desc="DISCO ERROR 3">
            codes.ACTION_FAILED_NO_BALANCE -> return if (description != null) description else cxt.getString(R.string.discoerror3, tableTranslation)
            //</editor-fold>

            //<editor-fold desc="ERROR 1100">
            codes.SERVER_ERROR -> return if (description != null) description else cxt.getString(R.string.errorsync7)
            //</editor-fold>

            //<editor-fold desc="ERROR 1001">
            codes.UNRECOGNIZED_MESSAGE -> return if (description != null) description else cxt.getString(R.string.errorsync16)
            //</editor-fold>

            Codes.ERROR_IMPORTING_DATA -> return if (description != null) description else cxt.getString(R.string.errorimportingdata)

            //<editor-fold desc="PAYMENT">
            codes.PAYMENT_CANCELLED_BY_US -> return if (description != null) description else "Pagamento Cancelado."
            // These payment texts are fixed literals, not resources, so they do not follow the
            // device locale.
            codes.PAYMENT_DECLINED -> return if (description != null) description else "Pagamento Recusado"
            codes.PAYMENT_ERROR -> return if (description != null) description else "MBWay : Ocorreu um erro ao executar a opera\u00e7\u00e3o"
            codes.PAYMENT_TIMEOUT -> return if (description != null) description else "Tempo de valida\u00e7\u00e3o de Pagamento  Expirou!"
            //</editor-fold>
        }


        return null
    }

    /**
     * The constants sit in a companion object, so they are read as Codes.NAME. toString(Context)
     * reaches them through the companion as a value.
     */
    class Codes {
        companion object {
            //MESSAGE FROM SERVER
            const val ERROR_IMPORTING_DATA: Int = 999

            /**
             * Values must stay distinct, because the when in toString(Context) takes the first
             * matching branch and isCritical compares by value.
             */
            const val NON_CRITICAL: Int = 100
            const val TABLE_IS_INACTIVE: Int = 820


            const val SERVER_IS_BUSY: Int = 200
            const val SERVER_IS_BUSY_TOO_LONG: Int = 201
            /**
             * ACTION_FAILED and the 801–804 codes are the ones whose messages use the table label.
             */
            const val ACTION_FAILED: Int = 800 //Server Table access error
            const val ACTION_FAILED_NO_PERMISSION: Int = 801 //Server Table Permission error

            //DISCO SPECIFIC ERRORS
            const val ACTION_FAILED_INSUFFICIENT_BALANCE: Int = 802
            const val ACTION_FAILED_LIMIT_EXCEEDED: Int = 803
            const val ACTION_FAILED_NO_BALANCE: Int = 804

            //CONNECTION ERRORS
            const val CONNECTION_FAILED: Int = 500
            const val SERVER_ERROR: Int = 1100

            const val TABLE_IS_IN_USE: Int = 811


            // Error in terminal authentication
            const val AUTHENTICATION_FAILED: Int = 600
            const val UNRECOGNIZED_MESSAGE: Int = 1001
            const val VERSION_CHECK_FAILED: Int = 601
            const val AUTHENTICATION_FAILED_NO_INTERNET: Int = 602
            const val TABLE_IS_EMPTY: Int = 810

            const val INTERNAL_ERROR: Int = 1000
            const val NONEXISTENT_TABLE: Int = 700



            const val LICENSE_NOT_ALLOWED: Int = 900
            const val COULD_NOT_CHECK: Int = 905
            const val COULD_NOT_CHECK_TOO_LONG: Int = 906

            //<editor-fold desc="PAYMENT">
            const val PAYMENT_CANCELLED_BY_US: Int = 1201
            const val PAYMENT_DECLINED: Int = 1202
            const val PAYMENT_ERROR: Int = 1203
            const val PAYMENT_TIMEOUT: Int = 1204
            /**
             * This code has no branch in toString(Context), so a message for it comes back null.
             */
            const val PAYMENT_TYPE_CAN_NOT_BE_USED: Int = 1205
            //</editor-fold>
        }
    }

    /**
     * Criticality is decided from the code alone, not from the description or context object.
     */
    companion object {

        /**
         * Only AUTHENTICATION_FAILED (600), VERSION_CHECK_FAILED (601) and LICENSE_NOT_ALLOWED
         * (900) return true. For example, isCritical(600) is true, while isCritical(602) and
         * unknown codes are false.
         */
        fun isCritical(code: Int): Boolean {
            val codes = Codes

            return when (code) {
                codes.AUTHENTICATION_FAILED,
                codes.VERSION_CHECK_FAILED,
                codes.LICENSE_NOT_ALLOWED -> true
                else -> false
            }
        }

        /**
         * Delegates to the Int overload with the exception's current code, so a reassigned code is
         * what gets checked.
         */
        fun isCritical(code: MobileException): Boolean {
            return isCritical(code.code)
        }
    }
}
