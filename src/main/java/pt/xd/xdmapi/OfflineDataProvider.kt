/*
 * Base SQLite helper whose open database handle lives in the companion's dbInstance, shared by
 * every instance. The instance getter opens the writable database lazily and reopens it once when
 * reOpen is set. The transaction helpers act on that shared handle, so instance must be read
 * first. onConfigure restores a schema version saved in preferences when the file reports version
 * 0. The companion also closes the shared handle, moves the database into a backup folder under a
 * timestamped name, or deletes it and clears the stored version.
 */
package pt.xd.xdmapi

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import androidx.preference.PreferenceManager

import java.io.File
import java.text.SimpleDateFormat

import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.WriteToLog

open class OfflineDataProvider constructor(context: Context, databaseName: String, databaseVersion: Int) : SQLiteOpenHelper(context, databaseName, null, databaseVersion) {

    /**
     * Flag values kept as the text "0" and "1".
     */
    @Suppress("PropertyName")
    object Value {
        const val FALSE = "0"
        const val TRUE = "1"
    }

    protected var context: Context
    protected var prefs: SharedPreferences
    protected var application: Application
    protected var applicationId: Int
    /**
     * Set to true to make the next read of instance close and reopen the handle; the getter resets
     * it.
     */
    var reOpen = false

    init {
        this.context = context
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context)
        application = Application[this.context]
        applicationId = application.id
    }

    companion object {
        /**
         * Companion storage, so closing through one provider closes the handle for all of them.
         */
        protected var dbInstance: SQLiteDatabase? = null

        /**
         * Nulling after close makes the next read of instance open a new handle.
         */
        fun closeInstance() {
            if (dbInstance != null) {
                dbInstance!!.close()
                dbInstance = null
            }
        }

        @Throws(Exception::class)
        fun backup(cxt: Context) {
            val user = Application[cxt]
            val actualDatabase = user.databasePath
            // Throws if the application has no backup folder.
            val backupFolderPath = user.backupFolder!!.absolutePath
            Device.moveFile(actualDatabase, backupFolderPath, 1)
            val actualDatabaseFile = File(user.backupFolder, user.databaseName)
            // The file name is the current time shaped as HH:mm dd-MM-yyyy, with ".db" appended.
            val backupFileName = SimpleDateFormat("HH:mm dd-MM-yyyy").format(System.currentTimeMillis())
            val backupFile = File(user.backupFolder, "$backupFileName.db")
            Device.renameFile(actualDatabaseFile, backupFile)
        }

        fun eraseDatabase(cxt: Context) {
            // Closed first so the file is not deleted while the shared handle still holds it open.
            closeInstance()
            val application = Application[cxt]
            application.databaseFile.delete()
            application.clearVersion()
        }
    }

    val instance: SQLiteDatabase
        get() {
            if (dbInstance == null) {
                // Reading writableDatabase opens or creates the file and runs onConfigure, then
                // onCreate or onUpgrade as SQLiteOpenHelper requires.
                dbInstance = writableDatabase
            }
            // The flag is cleared before reopening, so each request causes exactly one reopen.
            if (reOpen) {
                reOpen = false
                closeInstance()
                dbInstance = writableDatabase
            }
            return dbInstance!!
        }


    /**
     * Runs before SQLiteOpenHelper compares versions. Example: the file reports 0 and prefs hold
     * 5, so the version becomes 5 and the pref is removed. onCreate is then skipped, and an
     * upgrade runs only if the helper's version is above 5.
     */
    override fun onConfigure(instance: SQLiteDatabase) {
        super.onConfigure(instance)
        val prefsVersion = prefs.getInt("version", 0)
        if (instance.version == 0 && prefsVersion != 0) {
            prefs.edit().remove("version").apply()
            instance.version = prefsVersion
        }
    }

    /**
     * Needs an open handle, so instance must have been read first. Pair it with endTransaction;
     * changes commit only if successfulTransaction was called in between.
     */
    fun beginTransaction() {
        dbInstance!!.beginTransactionNonExclusive()
    }

    fun successfulTransaction() {
        dbInstance!!.setTransactionSuccessful()
    }

    fun endTransaction() {
        dbInstance!!.endTransaction()
    }


    /**
     * Only writes a log line; no schema is created here.
     */
    override fun onCreate(instance: SQLiteDatabase) {
        WriteToLog.text(this.context, "Creating the database " + application.databaseName)
    }

    /**
     * Only logs the version change; no migration runs here.
     */
    override fun onUpgrade(instance: SQLiteDatabase, previousVersion: Int, actualVersion: Int) {
        WriteToLog.text(this.context, "Updating the database " + application.databaseName + " from " + previousVersion + " to " + actualVersion)
    }
}
