/*
 * Keeps the app's offline SQLite copy of users, tables (boards), zones, items, families,
 * attributes, menus, pizza configurations, payment types, server settings, the outgoing action
 * queue and the inbox. It sits on a base provider that supplies the shared database handle,
 * context, application object and preferences. onCreate builds the current schema, and onUpgrade
 * walks an older install forward through every versioned step whose threshold is above the stored
 * version. Sync code clears tables with the reset methods and refills them with the insert
 * methods, while screens read through the get and count methods. Item and user pictures are kept
 * as files outside the database, so the item, user and demo-loading paths write and clear those
 * folders together with the matching rows.
 */
package com.belberen.xdorders

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Base64
import android.widget.Toast
import com.google.gson.Gson
import com.belberen.xdorders.entities.MobileException
import com.belberen.xdorders.entities.getAllChildren
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.MobileConstants
import com.belberen.xdorders.utils.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.ItemAttribute
import pt.xd.xdmapi.entities.ItemAttributeBarcodeMask
import pt.xd.xdmapi.entities.ItemAttributeValue
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardStatus
import pt.xd.xdmapi.entities.MobileBoardZone
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemBarcode
import pt.xd.xdmapi.entities.MobileItemComplement
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.entities.MobileItemFamilyComplement
import pt.xd.xdmapi.entities.MobileMenuComposition
import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.entities.MobilePizzaConfig
import pt.xd.xdmapi.entities.MobilePizzaConfigItem
import pt.xd.xdmapi.entities.MobileServerSettings
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Hash
import pt.xd.xdmapi.utils.WriteToLog
import pt.xd.xdmapi.utils.stripQuotes

/**
 * Passes this app's database file name and DATABASE_VERSION to the base provider. Every query
 * below runs on the inherited instance handle. Most SQL is built by joining strings, and arguments
 * are bound only where a ? placeholder appears, so callers must pass numeric ids and constants of
 * the expected kind.
 */
class OfflineDataProvider(cxt: Context) : pt.xd.xdmapi.OfflineDataProvider(cxt, "XDOrders.db", DATABASE_VERSION) {

    /**
     * Groups the integer sort constants that callers pass around and turns them into SQL text.
     * Order.toString handles the direction and Order.By.toString handles the sort column, so a
     * query can append both without knowing the column names.
     */
    class Order
    {
        companion object {

            // OrderBy
            const val Ascendant = 0
            const val Descendant = 1

            /**
             * Turns a direction constant into ORDER BY text: Ascendant (0) gives ASC and
             * Descendant (1) gives DESC. Any other number throws IllegalArgumentException, so a
             * bad constant fails before any SQL is run.
             */
            fun toString(order: Int): String {
                return when (order) {
                    Ascendant -> "ASC"
                    Descendant -> "DESC"
                    else -> throw IllegalArgumentException("Order is invalid.")
                }
            }
        }

        // Sort-column constants. Callers store these numbers, and toString maps each one to a real
        // column name.
        class By
        {
            companion object {

                // OrderBy
                const val Id = 0
                const val Name = 1
                const val Price = 2

                /**
                 * Id gives _id, Name gives name and Price gives retailprice1, the first of the
                 * five price columns in items. Only the items table has retailprice1, which is why
                 * getItemsFamilies and getItemsFamiliesFromParent refuse Price before calling
                 * this. Any number other than 0, 1 or 2 throws.
                 */
                fun toString(order: Int): String {
                    return when (order) {
                        Order.By.Id -> "_id"
                        Order.By.Name -> "name"
                        Order.By.Price -> "retailprice1"
                        else -> throw IllegalArgumentException("Order is invalid.")
                    }
                }
            }
        }
    }

    /**
     * Text forms of the 1 and 0 that the INTEGER flag columns (isvisible, isfavorite, issupervisor
     * and the others) hold.
     */
    class Value
    {
        companion object {
            const val TRUE = "1"
            const val FALSE = "0"
        }
    }

    /**
     * Creates the full current schema on a fresh install, after the base class has created its own
     * tables. A database made here already matches DATABASE_VERSION, so none of the onUpgrade
     * blocks run for it until that constant is raised again.
     */
    override fun onCreate(db: SQLiteDatabase) {
        super.onCreate(db)

        // Every permission flag defaults to 0, so a user row inserted without those values gets no
        // rights.
        db.execSQL("CREATE TABLE IF NOT EXISTS users(" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "password TEXT," +
                "mobilephone TEXT," +
                "phone TEXT," +
                "issupervisor INTEGER DEFAULT 0," +
                "canvoidorders INTEGER DEFAULT 0," +
                "cancloseaccount INTEGER DEFAULT 0," +
                "cantransfer INTEGER DEFAULT 0," +
                "canmakediscounts INTEGER DEFAULT 0," +
                "canmakepartialpayments INTEGER DEFAULT 0," +
                "canchangesettings INTEGER DEFAULT 0)")
        // The boards definition is taken from MobileBoard rather than written out here. Changing
        // the boards columns therefore means editing that constant as well as the upgrade steps
        // that rebuild boards.
        db.execSQL(MobileBoard.SQL_CREATE_TABLE)
        db.execSQL("CREATE TABLE IF NOT EXISTS boards_zones(" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "authorizedemployees TEXT)")
        // _id is TEXT, so item ids are compared and bound as strings in every query below.
        // isvisible defaults to 0, so a row inserted without it is hidden from the visible-only
        // queries, while grouponorders defaults to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS items(" +
                "_id TEXT PRIMARY KEY," +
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
                "unavailableuntil INTEGER DEFAULT 0)")
        // One row per item and complement pair. type separates the three lists read by the has/get
        // methods (0 by hasComplements, 1 by hasAssociates, 2 by hasDosage).
        // UNIQUE(itemid,complementid) is what lets insertItemComplement silently skip repeats.
        db.execSQL("CREATE TABLE IF NOT EXISTS items_complements(" +
                "itemid TEXT," +
                "complementid TEXT," +
                "type INTEGER DEFAULT 0," +
                "quantity REAL," +
                "UNIQUE(itemid,complementid))")
        // parentid 0 marks a top-level family, as getItemsFamiliesWithoutParent relies on. visible
        // defaults to 1, and getItemsFamiliesFromParent filters on it.
        db.execSQL("CREATE TABLE IF NOT EXISTS items_families(" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "parentid INTEGER DEFAULT 0," +
                "visible INTEGER DEFAULT 1)")
        // UNIQUE(familyid,complementid) makes insertItemFamilyComplement throw on a repeated pair,
        // because that method uses insertOrThrow.
        db.execSQL("CREATE TABLE IF NOT EXISTS items_families_complements(" +
                "familyid INTEGER DEFAULT 0," +
                "complementid TEXT," +
                "UNIQUE(familyid,complementid))")
        // barcode is the primary key, so one barcode resolves to exactly one row. This is what
        // getItemBarcode depends on, and it is why insertItemBarcodes ignores later rows for a
        // barcode that already exists. attributes holds the JSON text written by
        // insertItemBarcodes.
        db.execSQL("CREATE TABLE item_barcodes(" +
                "itemid TEXT," +
                "barcode TEXT PRIMARY KEY," +
                "quantity REAL," +
                "price REAL," +
                "type INTEGER, " +
                "attributes TEXT);")
        db.execSQL("CREATE TABLE item_attributes(" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "barcodedigits INTEGER)")
        // Links an item to attribute values. valueorder drives the ORDER BY in both attribute
        // queries, and the three-column UNIQUE stops the same item, attribute and value from being
        // mapped twice.
        db.execSQL("CREATE TABLE item_attribute_mapping(" +
                "itemid TEXT," +
                "attributeid INTEGER," +
                "attributevalueid INTEGER," +
                "valueorder INTEGER," +
                "stockcontrol INTEGER," +
                "UNIQUE(itemid,attributeid,attributevalueid))")
        // Values are unique per pair of _id and attributeid, so the same value id can appear under
        // different attributes. That is why getItemAttributeValues filters on both columns.
        db.execSQL("CREATE TABLE item_attribute_values(" +
                "_id INTEGER," +
                "attributeid INTEGER," +
                "value TEXT," +
                "attributeorder INTEGER," +
                "tag TEXT," +
                "UNIQUE(_id,attributeid))")
        db.execSQL("CREATE TABLE item_attribute_barcode_masks(" +
                "_id INTEGER PRIMARY KEY," +
                "description TEXT," +
                "prefix TEXT," +
                "variablelength INTEGER," +
                "usecheckdigit INTEGER," +
                "idattributes TEXT)")
        // Keyed by _id, but looked up by itemkeyid in getPizzaConfig, so the item id is the
        // practical key for callers.
        db.execSQL("CREATE TABLE IF NOT EXISTS pizza_config(" +
                "_id INTEGER PRIMARY KEY," +
                "itemkeyid TEXT," +
                "numberitems INTEGER DEFAULT 0," +
                "minimumprice REAL," +
                "maximumitems INTEGER DEFAULT 0," +
                "numberfreeitems INTEGER DEFAULT 0," +
                "numberfreeingredients INTEGER DEFAULT 0," +
                "groupidforobservations INTEGER DEFAULT 0," +
                "pvpforobservations INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE IF NOT EXISTS pizza_config_items(" +
                "_id INTEGER PRIMARY KEY," +
                "itemkeyid TEXT," +
                "pizzaconfigid INTEGER DEFAULT 0," +
                "description TEXT," +
                "type INTEGER DEFAULT 0)")
        // UNIQUE(menuid,itemid) allows each item or family marker only once per menu, so
        // insertMenuComposition throws on a repeat. linelevel and lineposition set the order the
        // menu queries return.
        db.execSQL("CREATE TABLE IF NOT EXISTS menus_compositions(" +
                "menuid TEXT," +
                "lineheader TEXT," +
                "linelevel INTEGER DEFAULT 0," +
                "lineposition INTEGER DEFAULT 0," +
                "itemid TEXT," +
                "itemdescription TEXT," +
                "itemprice REAL," +
                "itemrequired INTEGER DEFAULT 0," +
                "itemorder INTEGER DEFAULT 0," +
                "lineitems INTEGER DEFAULT 0," +
                "isfamin INTEGER DEFAULT 0," +
                "isfaminzeroprice INTEGER DEFAULT 0," +
                "UNIQUE (menuid,itemid))")
        db.execSQL("CREATE TABLE IF NOT EXISTS payment_types(" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "paymentmechanism TEXT)")
        // Outgoing actions. getActions accepts status values 1 to 4. updateActionError writes
        // error and errordescription. MobileAction.fromCursor reads orders according to its
        // parseOrders flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS queue(" +
                "_id INTEGER PRIMARY KEY," +
                "time INTEGER DEFAULT 0," +
                "status INTEGER DEFAULT 0," +
                "tableid INTEGER DEFAULT 0," +
                "employee INTEGER DEFAULT 0," +
                "orders TEXT," +
                "action INTEGER DEFAULT 0," +
                "additionalinfo TEXT," +
                "error INTEGER DEFAULT 0," +
                "errordescription TEXT," +
                "tablelocation TEXT," +
                "customerdata TEXT," +
                "personsnumber INTEGER DEFAULT 0," +
                "guid TEXT)")
        // Key/value store with the key in _id. getServerSetting falls back to built-in defaults
        // when a key is missing, so an empty table still answers every lookup.
        db.execSQL("CREATE TABLE server_settings(" +
                "_id TEXT PRIMARY KEY, value TEXT)")
        // receiver is TEXT, while getMessages and countMessages compare it against a number built
        // into the SQL.
        db.execSQL("CREATE TABLE IF NOT EXISTS inbox(" +
                "_id INTEGER PRIMARY KEY," +
                "sender INTEGER DEFAULT 0," +
                "userid INTEGER DEFAULT 0," +
                "receiver TEXT," +
                "creationdate LONG DEFAULT 0," +
                "priority INTEGER DEFAULT 0," +
                "messagestatus INTEGER DEFAULT 0," +
                "messagetype INTEGER DEFAULT 0," +
                "message TEXT)")
    }

    /**
     * Each block runs when the stored version is below its threshold, so blocks apply in ascending
     * order and an old install runs every later block in one pass. For example, upgrading from 103
     * runs the <104, <105, <106, <107 and <108 blocks in that order. A new schema change needs a
     * new block here, the same change in onCreate, and a higher DATABASE_VERSION.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        super.onUpgrade(db, oldVersion, newVersion)

        // The image folder paths used by the file moves below come from this application object.
        val application = Application.get(this.application)

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE items ADD COLUMN askprice INTEGER;")
            // Moves the item and user image folders from the old external-storage Android/data
            // location to the paths the application now reports.
            Device.moveFolder(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.belberen.xdorders/userimages", application.usersImagePath, null, 2)
            Device.moveFolder(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.belberen.xdorders/itemimages", application.itemsImagePath, null, 2)
        }
        if (oldVersion < 10) {
            // Deletes the old error log and the app-specific external itemimages folder.
            // File.delete removes a directory only when it is empty, so a folder that still holds
            // images stays in place.
            var file = File(Environment.getExternalStorageDirectory(), "Android/data/com.belberen.xdorders/ErrorLog.txt")
            if (file.exists()) {
                file.delete()
            }

            file = context.getExternalFilesDir("itemimages")!!
            if (file.exists()) {
                file.delete()
            }
        }
        if (oldVersion < 11) {
            // Adds columns that later code reads. ALTER TABLE ADD COLUMN fills existing rows with
            // the given default, here 0.
            db.execSQL("ALTER TABLE boards ADD COLUMN status INTEGER DEFAULT 0;")
            db.execSQL("ALTER TABLE queue ADD COLUMN error INTEGER DEFAULT 0;")
        }
        if (oldVersion < 14) {
            // The items table is rebuilt by renaming it, creating the new table, copying rows and
            // dropping the old copy, because the new layout drops and renames columns. Each old
            // costprice value lands in retailprice1, and shortname and retailprice2 to
            // retailprice5 start empty.
            db.execSQL("ALTER TABLE items RENAME TO itemsOLD;")
            db.execSQL("CREATE TABLE IF NOT EXISTS items(" +
                    "_id TEXT PRIMARY KEY, " +
                    "name TEXT, " +
                    "shortname TEXT, " +
                    "familyid INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "barcode TEXT, " +
                    "retailprice1 REAL, " +
                    "retailprice2 REAL, " +
                    "retailprice3 REAL, " +
                    "retailprice4 REAL, " +
                    "retailprice5 REAL," +
                    "askprice INTEGER DEFAULT 0)")
            db.execSQL("INSERT INTO items " +
                    "(_id,name,familyid,type,barcode,retailprice1,askprice) " +
                    "SELECT _id,name,familyid,type,barcode,costprice,askprice " +
                    "FROM itemsOLD;")
            db.execSQL("DROP TABLE itemsOLD")
        }
        if (oldVersion < 16) {
            // Created here with a key column. The <87 block later rebuilds the table with that
            // column renamed to _id, which matches onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS server_settings(" +
                    "key TEXT PRIMARY KEY, " +
                    "value TEXT)")
        }
        if (oldVersion < 22) {
            db.execSQL("ALTER TABLE queue ADD COLUMN errordescription TEXT;")
        }
        if (oldVersion < 23) {
            db.execSQL("ALTER TABLE queue ADD COLUMN tablelocation TEXT;")
        }
        if (oldVersion < 24) {
            // Reads the stored CREATE statement for queue from sqlite_master. The ALTER runs only
            // when that statement does not mention errordescription.
            var cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE name = 'queue' AND sql LIKE '%errordescription%'", null)
            if (!cursor.moveToFirst()) {
                db.execSQL("ALTER TABLE queue ADD COLUMN error TEXT;")
            }
            cursor.close()
        }
        if (oldVersion < 26) {
            db.execSQL("ALTER TABLE queue ADD COLUMN customerdata TEXT;")
        }
        if (oldVersion < 30) {
            // Rebuilds users with one flag per permission. issupervisor takes each user's old
            // permission value, and every other permission column is set to 1 for existing users.
            db.execSQL("ALTER TABLE users RENAME TO usersOLD;")
            db.execSQL("CREATE TABLE IF NOT EXISTS users(" +
                    "_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "password TEXT, " +
                    "mobilephone TEXT, " +
                    "phone TEXT, " +
                    "issupervisor INTEGER DEFAULT 0, " +
                    "canvoidorders INTEGER DEFAULT 0, " +
                    "cancloseaccount INTEGER DEFAULT 0, " +
                    "cantransfer INTEGER DEFAULT 0, " +
                    "canmakediscounts INTEGER DEFAULT 0, " +
                    "canmakepartialpayments INTEGER DEFAULT 0)")
            db.execSQL("INSERT INTO users " +
                    "(_id,name,password,mobilephone,phone,issupervisor,canvoidorders,cancloseaccount,cantransfer,canmakediscounts,canmakepartialpayments) " +
                    "SELECT _id,name,password,mobilephone,phone,permission,1,1,1,1,1 " +
                    "FROM usersOLD;")
            db.execSQL("DROP TABLE usersOLD")
            // Adds lockdescription before the check below, because the boards rebuild copies that
            // column by name.
            db.execSQL("ALTER TABLE boards ADD COLUMN lockdescription TEXT;")
            // When the stored boards definition still mentions tablelocation, the table is rebuilt
            // with only the listed columns. This drops tablelocation and keeps the id, name,
            // lastuse, zoneid, status and lockdescription values.
            var cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE name = 'boards' AND sql LIKE '%tablelocation%'", null)
            if (cursor.moveToFirst()) {
                db.execSQL("ALTER TABLE boards RENAME TO boardsOLD;")
                db.execSQL("CREATE TABLE IF NOT EXISTS boards(" +
                        "_id INTEGER PRIMARY KEY, " +
                        "name TEXT, " +
                        "lastuse INTEGER DEFAULT 0, " +
                        "zoneid INTEGER DEFAULT 0, " +
                        "status INTEGER DEFAULT 0, " +
                        "lockdescription TEXT)")
                db.execSQL("INSERT INTO boards(_id, name, lastuse, zoneid, status, lockdescription) " +
                        "SELECT _id, name, lastuse, zoneid, status, lockdescription " +
                        "FROM boardsOLD;")
                db.execSQL("DROP TABLE boardsOLD")
            }
            cursor.close()
            // Removes an itemsOLD table if one still exists, so the <84 block's rename to itemsOLD
            // cannot collide with it.
            cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE name = 'itemsOLD'", null)
            if (cursor.moveToFirst()) {
                db.execSQL("DROP TABLE itemsOLD")
            }
            cursor.close()
        }
        if (oldVersion < 35) {
            // The table is dropped rather than altered, so any stored compositions are lost and
            // stay empty until the menu data is inserted again.
            db.execSQL("DROP TABLE IF EXISTS menus_compositions")
            db.execSQL("CREATE TABLE IF NOT EXISTS menus_compositions(" +
                    "menuid TEXT," +
                    "lineheader TEXT," +
                    "linelevel INTEGER DEFAULT 0," +
                    "lineposition INTEGER DEFAULT 0," +
                    "itemid TEXT," +
                    "itemdescription TEXT," +
                    "itemprice REAL," +
                    "itemrequired INTEGER DEFAULT 0," +
                    "itemorder INTEGER DEFAULT 0," +
                    "lineitems INTEGER DEFAULT 0," +
                    "isfamin INTEGER DEFAULT 0," +
                    "isfaminzeroprice INTEGER DEFAULT 0," +
                    "UNIQUE (menuid,itemid))")
        }
        if (oldVersion < 37) {
            db.execSQL("ALTER TABLE queue ADD COLUMN personsnumber INTEGER DEFAULT 0;")
        }
        if (oldVersion < 41) {
            // The two statements run in order. A row at 2 becomes 3 and then 4 in the next line,
            // and a row already at 3 becomes 4. The <42 block below runs the same 3-to-4 step for
            // installs that skipped this one.
            db.execSQL("UPDATE queue SET status = 3 WHERE status = 2;")
            db.execSQL("UPDATE queue SET status = 4 WHERE status = 3;")
        }
        if (oldVersion < 42) {
            db.execSQL("UPDATE queue SET status = 4 WHERE status = 3;")
        }
        if (oldVersion < 49) {
            db.execSQL("ALTER TABLE items ADD COLUMN isvisible INTEGER DEFAULT 1;")
        }
        if (oldVersion < 56) {
            db.execSQL("ALTER TABLE boards_zones ADD COLUMN authorizedemployees TEXT;")
        }
        if (oldVersion < 75) {
            db.execSQL("ALTER TABLE users ADD COLUMN canchangesettings INTEGER DEFAULT 0;")
            // IF NOT EXISTS keeps these pizza tables intact when they are already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS pizza_config(_id INTEGER PRIMARY KEY,itemkeyid TEXT,numberitems INTEGER DEFAULT 0,minimumprice REAL,maximumitems INTEGER DEFAULT 0,numberfreeitems INTEGER DEFAULT 0,numberfreeingredients INTEGER DEFAULT 0,groupidforobservations INTEGER DEFAULT 0,pvpforobservations INTEGER DEFAULT 0)")
            db.execSQL("CREATE TABLE IF NOT EXISTS pizza_config_items(_id INTEGER PRIMARY KEY,itemkeyid TEXT,pizzaconfigid INTEGER DEFAULT 0,description TEXT,type INTEGER DEFAULT 0)")
        }
        if (oldVersion < 79) {
            // Clears the listed preference keys so that any saved values for them are discarded.
            prefs.edit().remove("pref_key_port").remove("pref_key_terminal").apply()
        }
        if (oldVersion < 82) {
            prefs.edit().remove("pref_key_pin").apply()
        }
        if (oldVersion < 84) {
            // Rebuilds items again with only the listed columns. The barcode column added by the
            // <14 rebuild is not carried over, and isvisible is copied from the old table.
            db.execSQL("ALTER TABLE items RENAME TO itemsOLD;")
            db.execSQL("CREATE TABLE IF NOT EXISTS items(_id TEXT PRIMARY KEY,name TEXT,shortname TEXT,familyid INTEGER DEFAULT 0,type INTEGER DEFAULT 0,retailprice1 REAL,retailprice2 REAL,retailprice3 REAL,retailprice4 REAL,retailprice5 REAL,askprice INTEGER DEFAULT 0,isvisible INTEGER DEFAULT 0)")
            db.execSQL("INSERT INTO items (_id,name,shortname,familyid,type,retailprice1,retailprice2,retailprice3,retailprice4,retailprice5,askprice,isvisible) SELECT _id,name,shortname,familyid,type,retailprice1,retailprice2,retailprice3,retailprice4,retailprice5,askprice,isvisible FROM itemsOLD;")
            db.execSQL("DROP TABLE itemsOLD")
        }
        if (oldVersion < 87) {
            // Rebuilds server_settings so that its key column is called _id, the name that
            // getServerSetting and the onCreate schema use. The old key values are copied into
            // _id.
            db.execSQL("ALTER TABLE server_settings RENAME TO server_settingsOLD;")
            db.execSQL("CREATE TABLE IF NOT EXISTS server_settings(_id TEXT PRIMARY KEY,value TEXT)")
            db.execSQL("INSERT INTO server_settings " +
                    "(_id,value) " +
                    "SELECT key,value " +
                    "FROM server_settingsOLD;")
            db.execSQL("DROP TABLE server_settingsOLD")
        }
        if (oldVersion < 101) {
            db.execSQL("ALTER TABLE queue ADD COLUMN guid TEXT;")
        }
        if (oldVersion < 102) {
            db.execSQL("ALTER TABLE items_families ADD COLUMN visible INTEGER DEFAULT 1;")
        }
        if (oldVersion < 103) {
            db.execSQL("ALTER TABLE boards ADD COLUMN inactive INTEGER DEFAULT 0;")
            db.execSQL("ALTER TABLE boards ADD COLUMN freetable INTEGER DEFAULT 0;")
            db.execSQL("ALTER TABLE boards ADD COLUMN initialuser INTEGER DEFAULT 0;")
            db.execSQL("ALTER TABLE items ADD COLUMN isfavorite INTEGER DEFAULT 0;")
        }
        if (oldVersion < 104) {
            db.execSQL("CREATE TABLE IF NOT EXISTS inbox(" +
                    "_id INTEGER PRIMARY KEY," +
                    "sender INTEGER DEFAULT 0," +
                    "userid INTEGER DEFAULT 0," +
                    "receiver TEXT," +
                    "creationdate LONG DEFAULT 0," +
                    "priority INTEGER DEFAULT 0," +
                    "messagestatus INTEGER DEFAULT 0," +
                    "messagetype INTEGER DEFAULT 0," +
                    "message TEXT)")

            // Shows an update notice. Building and showing a dialog throws when the context cannot
            // host a window, so the catch falls back to a long toast with the same message.
            try {
                AlertDialog.Builder(context).setTitle("XD Orders 2.0")
                        .setMessage(R.string.deviceupdated2)
                        .setIcon(R.drawable.ic_phonelink_setup)
                        .setPositiveButton("Ok", null)
                        .create()
                        .show()
            } catch (ex: Exception) {
                Toast.makeText(context, R.string.deviceupdated2, Toast.LENGTH_LONG).show()
            }

        }
        if (oldVersion < 105) {
            db.execSQL("ALTER TABLE items ADD COLUMN grouponorders INTEGER DEFAULT 1;")
        }
        if (oldVersion < 106) {
            db.execSQL("ALTER TABLE items ADD COLUMN askquantity INTEGER DEFAULT 0;")
            // Created without IF NOT EXISTS, so this statement throws if item_barcodes already
            // exists at this point.
            db.execSQL("CREATE TABLE item_barcodes(" +
                    "itemid TEXT," +
                    "barcode TEXT PRIMARY KEY," +
                    "quantity REAL," +
                    "price REAL," +
                    "type INTEGER, " +
                    "attributes TEXT);")
        }
        if (oldVersion < 107) {
            db.execSQL("ALTER TABLE items ADD COLUMN restrictedavailability INTEGER DEFAULT 0;")
            db.execSQL("ALTER TABLE items ADD COLUMN unavailableuntil INTEGER DEFAULT 0;")
        }
        if (oldVersion < 108) {
            // Brings a pre-108 database up to the onCreate schema: adds showcomplements and
            // creates the four attribute and barcode-mask tables.
            db.execSQL("ALTER TABLE items ADD COLUMN showcomplements INTEGER DEFAULT 0;")
            db.execSQL("CREATE TABLE IF NOT EXISTS item_attributes(" +
                    "_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "barcodedigits INTEGER)")
            db.execSQL("CREATE TABLE IF NOT EXISTS item_attribute_mapping(" +
                    "itemid TEXT," +
                    "attributeid INTEGER," +
                    "attributevalueid INTEGER," +
                    "valueorder INTEGER," +
                    "stockcontrol INTEGER," +
                    "UNIQUE(itemid,attributeid,attributevalueid))")
            db.execSQL("CREATE TABLE IF NOT EXISTS item_attribute_values(" +
                    "_id INTEGER," +
                    "attributeid INTEGER," +
                    "value TEXT," +
                    "attributeorder INTEGER," +
                    "tag TEXT," +
                    "UNIQUE(_id,attributeid))")
            db.execSQL("CREATE TABLE IF NOT EXISTS item_attribute_barcode_masks(" +
                    "_id INTEGER PRIMARY KEY," +
                    "description TEXT," +
                    "prefix TEXT," +
                    "variablelength INTEGER," +
                    "usecheckdigit INTEGER," +
                    "idattributes TEXT)")
        }
    }

    // <editor-fold defaultstate="collapsed" desc="~GET Methods">

    val users: ArrayList<MobileUser>
        get() {
            // Every user, sorted by name. An empty table gives an empty list.
            val sql = "SELECT * FROM users ORDER BY name"

            val cursor = instance.rawQuery(sql, null)
            val users = ArrayList<MobileUser>()
            while (cursor.moveToNext()) {
                users.add(MobileUser.fromCursor(cursor, 2))
            }
            cursor.close()
            return users
        }

    /**
     * Returns null when no row has that _id.
     */
    fun getUser(userId: Int): MobileUser? {
        val sql = "SELECT * FROM users WHERE _id = " + userId

        var user: MobileUser? = null
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            user = MobileUser.fromCursor(cursor, 2)
        }
        cursor.close()
        return user
    }

    /**
     * Returns null when no board has that _id. Unlike getBoardsStatus(id), it does not match on
     * name.
     */
    fun getBoard(boardId: Int): MobileBoard? {
        val sql = "SELECT * FROM boards WHERE _id = " + boardId

        var board: MobileBoard? = null
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            board = MobileBoard.fromCursor(cursor)
        }
        cursor.close()
        return board
    }

    /**
     * Passes -1 as the zone, which the overload below treats as "all zones".
     */
    fun getBoards(hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        return getBoards(-1, hideInactiveTables)
    }

    /**
     * For example, zoneId 4 with hideInactiveTables true gives "SELECT * FROM boards WHERE zoneid
     * = 4 AND inactive != 1", and -1 with true gives "SELECT * FROM boards WHERE inactive != 1".
     * No ORDER BY is added, so rows come back in whatever order SQLite returns them.
     */
    fun getBoards(zoneId: Int, hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        var sql: String
        if (zoneId == -1) {
            sql = "SELECT * FROM boards"
            if (hideInactiveTables) {
                sql += " WHERE inactive != 1"
            }
        } else {
            sql = "SELECT * FROM boards WHERE zoneid = " + zoneId
            if (hideInactiveTables) {
                sql += " AND inactive != 1"
            }
        }

        val cursor = instance.rawQuery(sql, null)
        val boards = ArrayList<MobileBoard>()
        while (cursor.moveToNext()) {
            boards.add(MobileBoard.fromCursor(cursor))
        }
        cursor.close()
        return boards
    }

    /**
     * A null or empty zone list falls back to every board instead of running an empty IN clause.
     */
    fun getBoards(zones: ArrayList<MobileBoardZone>?, hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        if (zones?.size ?: 0 == 0) {
            return getBoards(hideInactiveTables)
        }

        //Generate IN String
        var inString = ""
        // Joins the zone ids with commas. For example, zones with ids 3 and 7 give "3,7", and the
        // query becomes "WHERE zoneid IN (3,7)".
        for (i in zones!!.indices) {
            inString += "" + zones[i].id
            if (i != zones.size - 1) {
                inString += ","
            }
        }

        var sql = "SELECT * FROM boards WHERE zoneid IN (" + inString + ")"
        if (hideInactiveTables) {
            sql += " AND inactive != 1"
        }

        val cursor = instance.rawQuery(sql, null)
        val boards = ArrayList<MobileBoard>()
        while (cursor.moveToNext()) {
            boards.add(MobileBoard.fromCursor(cursor))
        }
        cursor.close()
        return boards
    }

    fun getRecentBoards(hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        // Boards that were never marked by usedBoard keep lastuse 0 and are left out. The others
        // come back newest first, because usedBoard stores epoch milliseconds.
        var sql = "SELECT * FROM boards WHERE lastuse != 0"
        if (hideInactiveTables) {
            sql += " AND inactive = 0"
        }
        sql += " ORDER BY lastuse DESC"

        val cursor = instance.rawQuery(sql, null)
        val boards = ArrayList<MobileBoard>()
        while (cursor.moveToNext()) {
            boards.add(MobileBoard.fromCursor(cursor))
        }
        cursor.close()
        return boards
    }

    fun getOwnBoards(hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        // When Application.employee is 0, no query runs and an empty list comes back. Otherwise
        // the method returns the boards whose initialuser equals that employee.
        if (Application.employee == 0) {
            return ArrayList()
        }

        var sql = "SELECT * FROM boards WHERE initialuser = " + Application.employee
        if (hideInactiveTables) {
            sql += " AND inactive = 0"
        }

        val cursor = instance.rawQuery(sql, null)
        val boards = ArrayList<MobileBoard>()
        while (cursor.moveToNext()) {
            boards.add(MobileBoard.fromCursor(cursor))
        }
        cursor.close()
        return boards
    }

    fun countRecentBoards(hideInactiveTables: Boolean): Int {
        // The count version of getRecentBoards, using the same lastuse and inactive filters. It
        // returns 0 when no row matches.
        var sql = "SELECT count(*) FROM boards WHERE lastuse != 0"
        if (hideInactiveTables) {
            sql += " AND inactive = 0"
        }

        var number = 0
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            number = cursor.getInt(0)
        }
        cursor.close()
        return number
    }

    fun countOwnBoards(hideInactiveTables: Boolean): Int {
        // Uses the same employee rule as getOwnBoards, returning 0 without a query when
        // Application.employee is 0.
        if (Application.employee == 0) {
            return 0
        }

        var sql = "SELECT count(*) FROM boards WHERE initialuser = + " + Application.employee
        if (hideInactiveTables) {
            sql += " AND inactive = 0"
        }

        var number = 0
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            number = cursor.getInt(0)
        }
        cursor.close()
        return number
    }

    fun usedBoard(boardId: Long) {
        // Stamps lastuse with the current epoch milliseconds, which getRecentBoards and
        // countRecentBoards sort and filter on. The row is matched by _id or by a name equal to
        // the number's text: 12 updates rows with _id 12 or name '12'.
        val values = ContentValues()
        values.put("lastuse", System.currentTimeMillis())
        instance.update(
                "boards",
                values,
                "_id = " + boardId + " OR name = '" + boardId + "'",
                null)
    }

    fun existsBoard(boardId: Long): Boolean {
        var exists = false
        // Uses the same id-or-name match as usedBoard, and returns true when at least one board
        // matches.
        val cursor = instance.rawQuery("SELECT count(*) FROM boards WHERE _id = " + boardId + " OR name = '" + boardId + "'", null)
        if (cursor.moveToFirst()) {
            exists = cursor.getInt(0) > 0
        }
        cursor.close()
        return exists
    }

    /**
     * Passes -1 so getBoardsZone skips the employee filter and returns every zone.
     */
    val boardsZone: ArrayList<MobileBoardZone>
        get() = getBoardsZone(-1)

    fun getBoardsZone(employeeId: Int): ArrayList<MobileBoardZone> {
        val sql = "SELECT * FROM boards_zones"

        val cursor = instance.rawQuery(sql, null)
        val zones = ArrayList<MobileBoardZone>()
        while (cursor.moveToNext()) {
            zones.add(MobileBoardZone.fromCursor(cursor))
        }
        cursor.close()

        // Keeps only the zones whose authorizedEmployees pattern admits this employee, as judged
        // by Utils.validateBoardEmployeePatternString. The loop walks backwards so that removeAt
        // does not shift entries it has not checked yet.
        if (employeeId != -1 && zones.size > 0) {
            for (i in zones.indices.reversed()) {
                if (!Utils.validateBoardEmployeePatternString(
                                zones[i].authorizedEmployees,
                                employeeId)) {
                    zones.removeAt(i)
                }
            }
        }

        return zones
    }

    fun getBoardZone(boardId: Int): MobileBoardZone? {
        // The parameter is compared with boards_zones._id, so callers must pass a zone id. The
        // method returns null when no zone matches.
        val sql = "SELECT * FROM boards_zones" +
                " WHERE _id = " + boardId

        var zone: MobileBoardZone? = null
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            zone = MobileBoardZone.fromCursor(cursor)
        }
        cursor.close()
        return zone
    }

    fun getBoardsStatus(): ArrayList<MobileBoardStatus> {
        // Reads every board row as a status object. This and getBoardsStatus(id) read boards,
        // which insertBoardStatus writes.
        val sql = "SELECT * FROM boards"

        val cursor = instance.rawQuery(sql, null)
        val statuses = ArrayList<MobileBoardStatus>()
        while (cursor.moveToNext()) {
            statuses.add(MobileBoardStatus.fromCursor(cursor))
        }
        cursor.close()
        return statuses
    }

    fun getBoardsStatus(id: Long): MobileBoardStatus? {
        // Matches by _id or by a name equal to the id's text, like usedBoard, and returns the
        // first matching row or null.
        val sql = "SELECT * FROM boards " +
                "WHERE _id = " + id +
                " OR name = '" + id + "'"

        var status: MobileBoardStatus? = null
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            status = MobileBoardStatus.fromCursor(cursor)
        }
        cursor.close()
        return status
    }

    @JvmOverloads fun getItems(onlyShowVisible: Boolean = true): ArrayList<MobileItem> {
        var sql = "SELECT * FROM items"
        if (onlyShowVisible) {
            sql += " WHERE isvisible = 1"
        }
        sql += " ORDER BY name"

        val cursor = instance.rawQuery(sql, null)
        val items = ArrayList<MobileItem>()
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId))
        }
        cursor.close()
        return items
    }

    fun getItems(familyId: Int, itemOrderBy: Int, familyOrderBy: Int, getChildrenToo: Boolean, onlyShowVisible: Boolean): ArrayList<MobileItem> {
        // With getChildrenToo, the family id plus every descendant id that
        // MobileItemFamily.getAllChildren adds to the list goes into one IN query through
        // getItemsFromList. Otherwise only the items of that one family are returned. itemOrderBy
        // must be an Order.By constant, or Order.By.toString throws.
        if (getChildrenToo) {
            val ids = ArrayList<Int>()
            ids.add(familyId)
            MobileItemFamily.getAllChildren(this, familyId, ids, familyOrderBy)
            return getItemsFromList(ids, itemOrderBy, onlyShowVisible)
        } else {
            val items = ArrayList<MobileItem>()
            val sql = "SELECT * FROM items" +
                    " WHERE familyid = " + familyId +
                    " " + (if (onlyShowVisible) " AND isvisible = 1" else "") +
                    " ORDER BY " + OfflineDataProvider.Order.By.toString(itemOrderBy)
            val cursor = instance.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                items.add(MobileItem.fromCursor(cursor, applicationId))
            }
            cursor.close()
            return items
        }
    }

    fun getFavoriteItems(itemOrderBy: Int, onlyShowVisible: Boolean): ArrayList<MobileItem> {
        val items = ArrayList<MobileItem>()
        // Only rows with isfavorite = 1. itemOrderBy follows the same Order.By rules as getItems.
        val sql = "SELECT * FROM items" +
                " WHERE isfavorite = 1 " +
                (if (onlyShowVisible) " AND isvisible = 1" else "") +
                " ORDER BY " + OfflineDataProvider.Order.By.toString(itemOrderBy)
        val cursor = instance.rawQuery(sql, null)
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId))
        }
        cursor.close()
        return items
    }

    fun getItemsFromList(families: ArrayList<Int>, orderBy: Int, onlyShowVisible: Boolean): ArrayList<MobileItem> {
        //Generate IN String
        var inString = ""
        // Joins the family ids with commas. For example, [1, 5, 9] gives "familyid IN (1,5,9)", so
        // items from all the listed families come back in one sorted list.
        for (i in families.indices) {
            inString += "" + families[i]
            if (i != families.size - 1) {
                inString += ","
            }
        }

        val sql = "SELECT * FROM items" +
                " WHERE familyid IN (" + inString + ")" +
                (if (onlyShowVisible) " AND isvisible = 1" else "") +
                " ORDER BY " + OfflineDataProvider.Order.By.toString(orderBy)
        val cursor = instance.rawQuery(sql, null)
        val items = ArrayList<MobileItem>()
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId))
        }
        cursor.close()
        return items
    }

    fun searchItems(searchText: String, onlyShowVisible: Boolean = true): ArrayList<MobileItem> {
        // Matches the text anywhere in the name or the id. stripQuotes is applied before the text
        // is placed inside the quoted LIKE pattern. The cursor holds only the _id and name
        // columns, and NOCASE sorts names alphabetically regardless of case.
        val sql = "SELECT _id,name" +
                " FROM items" +
                " WHERE (name LIKE '%" + stripQuotes(searchText) + "%'" +
                " OR _id LIKE '%" + stripQuotes(searchText) + "%')" +
                (if (onlyShowVisible) " AND isvisible = 1" else "") +
                " ORDER BY name COLLATE NOCASE"
        val cursor = instance.rawQuery(sql, null)
        val items = ArrayList<MobileItem>()
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId, 1))
        }
        cursor.close()
        return items
    }

    fun searchItemsImplicit(searchText: String, onlyShowVisible: Boolean): ArrayList<MobileItem> {
        // Matches only the start of the name and never the id. For example, "piz" finds "Pizza"
        // but not "Big pizza", while searchItems would find both.
        val sql = "SELECT _id,name" +
                " FROM items" +
                " WHERE name LIKE '" + stripQuotes(searchText) + "%'" +
                (if (onlyShowVisible) " AND isvisible = 1" else "") +
                " ORDER BY name COLLATE NOCASE"
        val cursor = instance.rawQuery(sql, null)
        val items = ArrayList<MobileItem>()
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId, 1))
        }
        cursor.close()
        return items
    }

    fun getItem(id: String, cxt: Context): MobileItem? {
        // The pref_key_showinvisibleitems preference (default true) is negated. When invisible
        // items are shown, no visibility filter is applied, and when they are not, only isvisible
        // = 1 rows are found.
        val preferences = PreferenceManager.getDefaultSharedPreferences(cxt)
        return getItem(id, !preferences.getBoolean("pref_key_showinvisibleitems", true))
    }

    fun getItem(id: String?, onlyShowVisible: Boolean = false): MobileItem? {
        // A null id returns null without running a query. The default onlyShowVisible is false, so
        // hidden items are still found, unlike getItems, whose default is true.
        if (id == null) {
            return null
        }

        val sql = "SELECT * FROM items" +
                " WHERE _id = '" + stripQuotes(id) + "'" +
                if (onlyShowVisible) " AND isvisible = 1" else ""

        var item: MobileItem? = null
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            item = MobileItem.fromCursor(cursor, applicationId)
        }
        cursor.close()
        return item
    }

    private fun setItemImage(cxt: Context, itemId: String?, image: ByteArray) {
        // Writes the picture to <itemsImagePath>/<itemId>.jpg. mkdirs creates the folder if
        // needed, and createNewFile leaves an existing file in place for FileOutputStream to
        // overwrite. Failures are logged and not rethrown, so insertItem keeps its row even when
        // the image cannot be saved.
        val application = Application.get(cxt)
        try {
            val file = File(application.itemsImagePath)
            file.mkdirs()
            val newFile = File(file, itemId!! + ".jpg")
            newFile.createNewFile()

            //Write the bytes into the file
            val outputStream = FileOutputStream(newFile)
            outputStream.write(image)
            outputStream.close()
        } catch (ex: Exception) {
            WriteToLog.exception(cxt, ex)
        }

    }

    //MobileItemBarcode
    fun getItemBarcodesById(itemId: String): ArrayList<MobileItemBarcode> {
        // The item id is bound as an argument. An item with no barcodes gives an empty list.
        val sql = "SELECT * FROM item_barcodes" +
                " WHERE itemid = ?"

        val cursor = instance.rawQuery(sql, arrayOf(itemId))
        val itemBarcode = ArrayList<MobileItemBarcode>()
        while (cursor.moveToNext()) {
            itemBarcode.add(MobileItemBarcode.fromCursor(cursor))
        }
        cursor.close()
        return itemBarcode
    }

    fun getItemBarcode(barcode: String): MobileItemBarcode? {
        //Escape quote
        val escapedBarcode = barcode.replace("'", "''")

        // barcode is the table's primary key, so there is at most one row. The method returns null
        // when the barcode is unknown.
        val sql = "SELECT * FROM item_barcodes" +
                " WHERE barcode = '$escapedBarcode'"

        var itemBarcode: MobileItemBarcode? = null
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            itemBarcode = MobileItemBarcode.fromCursor(cursor)
        }
        cursor.close()
        return itemBarcode
    }

    //Item Attribute Barcode Masks
    fun getAttributeBarcodeMasks(): ArrayList<ItemAttributeBarcodeMask> {
        // Every barcode mask, with no ordering and no filter.
        val sql = "SELECT * FROM item_attribute_barcode_masks"

        val cursor = instance.rawQuery(sql, null)
        val masks = ArrayList<ItemAttributeBarcodeMask>()
        while (cursor.moveToNext()) {
            masks.add(ItemAttributeBarcodeMask.fromCursor(cursor))
        }
        cursor.close()
        return masks
    }

    //Item Attribute
    fun getItemAttributesFromList(attributeIds: ArrayList<Int>): ArrayList<ItemAttribute> {
        //Generate IN String
        var ids = ""
        // Builds a parenthesised list. For example, [2, 5] gives "(2,5)". The first id is written
        // without a leading comma because ids is still empty at that point.
        for (id in attributeIds) {
            if (ids.isNotEmpty()) {
                ids += ","
            }
            ids += "" + id
        }

        ids = "($ids)"

        // Joins each mapping to its attribute. GROUP BY attributeid returns one row per attribute,
        // and SQLite takes stockcontrol and attributevalueid from one row of that group. This is
        // not filtered by item, so the mappings of every item count.
        val sql = "SELECT item_attributes._id," +
                "item_attributes.name, " +
                "item_attributes.barcodedigits, " +
                "item_attribute_mapping.stockcontrol, " +
                "item_attribute_mapping.attributevalueid " +
                "FROM item_attribute_mapping " +
                "INNER JOIN item_attributes ON item_attributes._id = item_attribute_mapping.attributeid " +
                "WHERE attributeid IN " + ids + " " +
                "GROUP BY attributeid " +
                "ORDER BY valueorder ASC"

        val cursor = instance.rawQuery(sql, null)
        val itemAttributes = ArrayList<ItemAttribute>()
        while (cursor.moveToNext()) {
            itemAttributes.add(ItemAttribute.fromCursor(cursor))
        }
        cursor.close()
        return itemAttributes
    }

    fun getItemAttribute(attributeId: Int?, valueId: Int? = 0): ItemAttribute? {
        // Loads the attribute as in getItemAttributesFromList, then fills values according to
        // valueId.
        val sql = "SELECT item_attributes._id," +
                "item_attributes.name," +
                "item_attributes.barcodedigits," +
                "item_attribute_mapping.stockcontrol," +
                "item_attribute_mapping.attributevalueid " +
                "FROM item_attribute_mapping " +
                " INNER JOIN item_attributes " +
                " ON item_attributes._id = item_attribute_mapping.attributeid " +
                " WHERE attributeid = " + attributeId +
                "  GROUP BY attributeid " +
                " ORDER BY valueorder ASC"

        val cursor = instance.rawQuery(sql, null)
        var attribute: ItemAttribute? = null
        if (cursor.moveToFirst()) {
            attribute = ItemAttribute.fromCursor(cursor)
        }

        if (attribute != null) {
            // The default valueId of 0 loads every value of the attribute. A non-zero id loads
            // just that value, giving a list of one or of none when the value is missing. A null
            // valueId leaves an empty list.
            if (valueId == null || valueId != 0) {
                attribute.values = ArrayList()

                val addedValue = if (valueId != null) getItemAttributeValues(attribute.id, valueId) else null
                if (addedValue != null) {
                    attribute.values!!.add(addedValue)
                }
            } else {
                attribute.values = getItemAttributeValuesFromAttribute(attribute.id)
            }
        }

        cursor.close()
        return attribute
    }

    //Item Attribute Values
    private fun getItemAttributeValues(attributeId: Int, valueId: Int): ItemAttributeValue? {
        // Filters on both columns because a value id is unique only together with its attribute.
        // Returns null when no value matches.
        val sql = "SELECT * " +
                "FROM item_attribute_values " +
                "WHERE _id = " + valueId +
                " AND attributeid = " + attributeId

        var value: ItemAttributeValue? = null
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            value = ItemAttributeValue.fromCursor(cursor)
        }
        cursor.close()
        return value
    }

    private fun getItemAttributeValuesFromAttribute(id: Int): ArrayList<ItemAttributeValue> {
        // Every value stored under the attribute, with no ORDER BY.
        val sql = "SELECT * " +
                "FROM item_attribute_values " +
                "WHERE attributeid = " + id

        val cursor = instance.rawQuery(sql, null)
        val list = ArrayList<ItemAttributeValue>()
        while (cursor.moveToNext()) {
            list.add(ItemAttributeValue.fromCursor(cursor))
        }
        cursor.close()
        return list
    }

    /**
     * Return all [MobileMenuComposition]
     *
     * @return ArrayList<MobileMenuComposition>
     */
    val menuCompositions: ArrayList<MobileMenuComposition>
        get() = getMenuCompositions(null)

    /**
     * Return [MobileMenuComposition] from mobile menus
     *
     * @param menuId
     * @return ArrayList<MobileMenuComposition>
     */
    fun getMenuCompositions(menuId: String?): ArrayList<MobileMenuComposition> {
        val sql: String
        // A null menuId returns every row of every menu, unordered and with no bound arguments. A
        // menu id returns that menu's rows ordered by level and then position.
        if (menuId == null) {
            sql = "SELECT * FROM menus_compositions"
        } else {
            sql = "SELECT * FROM menus_compositions" +
                    " WHERE menuid = ?" +
                    " ORDER BY linelevel,lineposition"
        }

        val cursor = instance.rawQuery(sql, if (menuId == null) null else arrayOf(menuId))
        val compositions = ArrayList<MobileMenuComposition>()
        while (cursor.moveToNext()) {
            compositions.add(MobileMenuComposition.fromCursor(cursor))
        }
        cursor.close()
        return compositions
    }

    fun getMenuCompositions(menuId: String, level: Int): ArrayList<MobileMenuComposition> {
        // Rows of one menu level, in position order. The menu id is bound and the level is written
        // into the SQL.
        val sql = "SELECT * FROM menus_compositions" +
                " WHERE menuid = ?" +
                " AND linelevel = " + level +
                " ORDER BY lineposition"

        val cursor = instance.rawQuery(sql, arrayOf(menuId))
        val compositions = ArrayList<MobileMenuComposition>()
        while (cursor.moveToNext()) {
            compositions.add(MobileMenuComposition.fromCursor(cursor))
        }
        cursor.close()
        return compositions
    }

    fun getAutomaticItems(menuId: String): ArrayList<MobileMenuComposition> {
        // Returns the rows at position 1 of each level of the menu, ordered by level.
        val sql = "SELECT * FROM menus_compositions" +
                " WHERE menuid = ?" +
                " AND lineposition = 1" +
                " ORDER BY linelevel,lineposition"

        val cursor = instance.rawQuery(sql, arrayOf(menuId))
        val compositions = ArrayList<MobileMenuComposition>()
        while (cursor.moveToNext()) {
            compositions.add(MobileMenuComposition.fromCursor(cursor))
        }
        cursor.close()
        return compositions
    }

    /**
     * Return [MobileMenuComposition] from mobile menus with the item [itemId],
     * falling back to the composition of the item's family
     *
     * @param menuId
     * @param itemId
     * @param level
     * @return [MobileMenuComposition]
     */
    fun getMenuComposition(
            menuId: String,
            itemId: String,
            level: Int): MobileMenuComposition? {

        // Looks for a row naming this item at this level. When there is none, it falls back to the
        // family row of the item's family through the overload below, so an item can match by its
        // own id or by its family.
        var composition: MobileMenuComposition?
        val sql = "SELECT * FROM menus_compositions" +
                " WHERE menuid = ?" +
                " AND itemid = ?" +
                " AND linelevel = " + level +
                " ORDER BY lineposition"

        val cursor = instance.rawQuery(sql, arrayOf(menuId, itemId))
        if (cursor.moveToFirst()) {
            composition = MobileMenuComposition.fromCursor(cursor)
        } else {
            // Precondition: itemId must exist in items. getItem searches hidden items too, but a
            // missing item makes the !! throw NullPointerException.
            val item = getItem(itemId)
            composition = getMenuComposition(menuId, item!!.familyId, level)
        }
        cursor.close()

        return composition
    }

    /**
     * Return [MobileMenuComposition] from mobile menus with FAMI_ [familyId]
     *
     * @param menuId
     * @param familyId
     * @param level
     * @return [MobileMenuComposition]
     */
    fun getMenuComposition(
            menuId: String,
            familyId: Int,
            level: Int): MobileMenuComposition? {

        var composition: MobileMenuComposition? = null
        // The LIKE pattern has no trailing %, so only itemid values ending in "FAMI_<familyId>"
        // match. For example, familyId 3 matches "FAMI_3" but not "FAMI_31". The first match by
        // position wins, and null comes back when none exists.
        val sql = "SELECT * FROM menus_compositions" +
                " WHERE menuid = ?" +
                " AND itemid LIKE '%FAMI_" + familyId + "'" +
                " AND linelevel = " + level +
                " ORDER BY lineposition"

        val cursor = instance.rawQuery(sql, arrayOf(menuId))
        if (cursor.moveToFirst()) {
            composition = MobileMenuComposition.fromCursor(cursor)
        }
        cursor.close()

        return composition
    }

    /**
     * Return compositions from menu with a [level]
     *
     * @param menuId
     * @param level
     * @param itemOrderBy
     * @return ArrayList<MobileItem>
     */
    fun getMenuItems(menuId: String, level: Int, itemOrderBy: Int): ArrayList<MobileItem> {
        // Expands one menu level into concrete items, in position order. A family marker adds all
        // of that family's items, and a plain id adds that one item when it exists. Composite
        // items are removed at the end.
        val sql = "SELECT * FROM menus_compositions" +
                " WHERE menuid" +
                " = ?" +
                " AND linelevel = " + level +
                " ORDER BY lineposition"

        val compositionCursor = instance.rawQuery(sql, arrayOf(menuId))
        val items = ArrayList<MobileItem>()
        while (compositionCursor.moveToNext()) {
            val lineItem = compositionCursor.getString(compositionCursor.getColumnIndex("itemid"))
            // Splits on "_" and parses the second part, so "FAMI_12" gives ["FAMI","12"] and
            // family 12. The call adds that family's items without children, sorted by
            // itemOrderBy, and includes hidden items.
            if (lineItem.contains("FAMI_")) {
                val familyIdAux = lineItem.split("_".toRegex()).dropLastWhile { it -> it.isEmpty() }.toTypedArray()
                val lineItems = getItems(Integer.parseInt(familyIdAux[1]), itemOrderBy, 0, false, false)
                items.addAll(lineItems)
            } else {
                // getItem is called with its default, so a hidden item is still added. A missing
                // id is skipped silently.
                val item = getItem(lineItem)
                if (item != null) {
                    items.add(item)
                }
            }
        }
        //Remove composite items
        for (i in items.indices.reversed()) {
            // Walks the list backwards so that removeAt does not shift entries still to be
            // checked. Items for which MobileItem.isComplex is true are removed.
            val item = items[i]
            if (MobileItem.isComplex(item)) {
                items.removeAt(i)
            }
        }
        compositionCursor.close()
        return items
    }

    fun getMenuHeaders(menuId: String, startingPoint: Int): ArrayList<Pair<Int, String>> {
        // One row per level above startingPoint, in ascending level order. Each pair is built from
        // the row's linelevel and lineheader, and the lineheader comes from one row of that
        // level's group.
        val sql = "SELECT linelevel," +
                "lineheader" +
                " FROM menus_compositions" +
                " WHERE menuid = ?" +
                " AND linelevel > " + startingPoint +
                " GROUP BY linelevel" +
                " ORDER BY linelevel"

        val cursor = instance.rawQuery(sql, arrayOf(menuId))
        val headers = ArrayList<Pair<Int, String>>()
        while (cursor.moveToNext()) {
            val header = cursor.getString(0)
            if (header.length > 0) {
                headers.add(Pair(cursor.getInt(0), cursor.getString(1)))
            }
        }
        cursor.close()
        return headers
    }

    val pizzaConfigs: ArrayList<MobilePizzaConfig>
        get() {
            // Every pizza configuration, unordered.
            val sql = "SELECT * FROM pizza_config"
            val pizzaCursor = instance.rawQuery(sql, null)
            val pizzas = ArrayList<MobilePizzaConfig>()
            while (pizzaCursor.moveToNext()) {
                pizzas.add(MobilePizzaConfig.fromCursor(pizzaCursor))
            }
            pizzaCursor.close()
            return pizzas
        }

    /**
     * Return a [MobilePizzaConfig] by [pizzaId]
     *
     * @param pizzaId
     * @return [MobilePizzaConfig]
     */
    fun getPizzaConfig(pizzaId: String): MobilePizzaConfig? {

        var pizza: MobilePizzaConfig? = null
        // Looks the configuration up by itemkeyid (an item id) rather than by _id. Returns null
        // when none matches.
        val sql = "SELECT * FROM pizza_config" +
                " WHERE itemkeyid = ?"
        val pizzaCursor = instance.rawQuery(sql, arrayOf(pizzaId))
        if (pizzaCursor.moveToFirst()) {
            pizza = MobilePizzaConfig.fromCursor(pizzaCursor)
        }
        pizzaCursor.close()

        return pizza
    }

    /**
     * Return all pizza config items from a pizza by [pizzaId] and [type]
     *
     * @param pizzaId
     * @return ArrayList<MobilePizzaConfigItem>
     */
    fun getPizzaConfigItem(
            pizzaId: Int,
            type: Int,
            itemOrderBy: Int): ArrayList<MobilePizzaConfigItem> {

        // itemOrderBy uses its own codes here: 0 sorts by itemkeyid and 1 by description. Any
        // other value, including Order.By.Price, adds no ORDER BY, so nothing throws here.
        var sql = "SELECT * FROM pizza_config_items" +
                " WHERE pizzaconfigid = '" + pizzaId + "'" +
                " AND type = " + type

        when (itemOrderBy) {
            0 -> sql += " ORDER BY itemkeyid"
            1 -> sql += " ORDER BY description"
        }

        val pizzaCursor = instance.rawQuery(sql, null)
        val pizza = ArrayList<MobilePizzaConfigItem>()
        while (pizzaCursor.moveToNext()) {
            pizza.add(MobilePizzaConfigItem.fromCursor(pizzaCursor))
        }
        pizzaCursor.close()

        return pizza
    }

    /**
     * Return all items from a pizza by [pizzaId] and [type]
     *
     * @param pizzaId
     * @return ArrayList<MobileItem>
     */
    fun getItemsFromPizza(
            pizzaId: Int,
            type: Int,
            itemOrderBy: Int): ArrayList<MobileItem> {
        // Returns the items whose ids appear in the configuration's rows of that type, sorted by
        // an Order.By constant. This goes through Order.By.toString, so an invalid itemOrderBy
        // throws.
        val sql = "SELECT * FROM items" +
                " WHERE _id IN" +
                " (SELECT itemkeyid" +
                " FROM pizza_config_items" +
                " WHERE pizzaconfigid" +
                " = '" + pizzaId + "'" +
                " AND type = " + type + ")" +
                " ORDER BY " + OfflineDataProvider.Order.By.toString(itemOrderBy)

        val itemCursor = instance.rawQuery(sql, null)
        val items = ArrayList<MobileItem>()
        while (itemCursor.moveToNext()) {
            items.add(MobileItem.fromCursor(itemCursor, applicationId))
        }
        itemCursor.close()

        // For type 4, each configuration row is also added as an item with an empty id and the
        // row's description as its name. These entries come after the real items, so a
        // configuration with 3 type-4 rows adds 3 entries even when those rows match real items.
        if (type == 4) {
            val configItems = getPizzaConfigItem(pizzaId, type, itemOrderBy)
            for (configItem in configItems) {
                val item = MobileItem("", configItem.description)
                items.add(item)
            }
        }

        return items
    }

    fun hasComplements(itemId: String): Boolean {
        //Get Direct Compliments
        val sql = "SELECT complementid" +
                " FROM items_complements" +
                " WHERE itemid = ?" +
                " AND type = 0" +
                " ORDER BY type DESC"
        val cursor = instance.rawQuery(sql, arrayOf(itemId))
        val hasComplements = cursor.moveToFirst()
        cursor.close()
        return hasComplements
    }

    fun getComplements(itemId: String): ArrayList<MobileItem> {
        //Get Direct Compliments
        val sql = "SELECT * FROM items" +
                " WHERE _id IN (" +
                "SELECT complementid" +
                " FROM items_complements" +
                " WHERE itemid = ?" +
                " AND type = 0" +
                " ORDER BY type DESC" +
                ") " +
                " ORDER BY name"

        val cursor = instance.rawQuery(sql, arrayOf(itemId))
        val items = ArrayList<MobileItem>()
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId))
        }
        cursor.close()

        return items
    }

    fun getFamilyComplements(familyId: Int): ArrayList<MobileItem> {
        // The family-level counterpart, read from items_families_complements. It returns an empty
        // list when the family has no complements.
        val sql = "SELECT * FROM items" +
                " WHERE _id IN (" +
                "SELECT complementid" +
                " FROM items_families_complements" +
                " WHERE familyid = " + familyId +
                ") " +
                " ORDER BY name"

        val cursor = instance.rawQuery(sql, null)
        val items = ArrayList<MobileItem>()
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId))
        }
        cursor.close()
        return items
    }

    fun hasAssociates(itemId: String): Boolean {
        // Uses the same check as hasComplements, but for type-1 rows.
        val sql = "SELECT complementid" +
                " FROM items_complements" +
                " WHERE itemid = ?" +
                " AND type = 1" +
                " ORDER BY type DESC"
        val cursor = instance.rawQuery(sql, arrayOf(itemId))
        val hasAssociates = cursor.moveToFirst()
        cursor.close()
        return hasAssociates
    }

    /**
     * Return associates items from a item
     * @param itemId
     * @return ArrayList<MobileItem>
     */
    fun getAssociates(itemId: String): ArrayList<MobileItem> {
        // Type-1 rows of items_complements, resolved to item rows and sorted by name.
        val sql = "SELECT * FROM items" +
                " WHERE _id IN (" +
                "SELECT complementid" +
                " FROM items_complements" +
                " WHERE itemid = ?" +
                " AND type = 1" +
                " ORDER BY type DESC" +
                ") " +
                " ORDER BY name"

        val cursor = instance.rawQuery(sql, arrayOf(itemId))
        val items = ArrayList<MobileItem>()
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId))
        }
        cursor.close()
        return items
    }

    fun hasDosage(itemId: String): Boolean {
        // Uses the same check as hasComplements, but for type-2 rows.
        val sql = "SELECT complementid" +
                " FROM items_complements" +
                " WHERE itemid = ?" +
                " AND type = 2" +
                " ORDER BY type DESC"
        val cursor = instance.rawQuery(sql, arrayOf(itemId))
        val hasDosage = cursor.moveToFirst()
        cursor.close()
        return hasDosage
    }

    /**
     * Return dosage items from a item
     * @param itemId
     * @return ArrayList<MobileItem>
     */
    fun getDosage(itemId: String): ArrayList<MobileItem> {

        // Type-2 rows of items_complements, resolved to item rows and sorted by name.
        val sql = "SELECT * FROM items" +
                " WHERE _id IN (" +
                "SELECT complementid" +
                " FROM items_complements" +
                " WHERE itemid = ?" +
                " AND type = 2" +
                " ORDER BY type DESC" +
                ") ORDER BY name"

        val cursor: Cursor = instance.rawQuery(sql, arrayOf(itemId))
        val items: ArrayList<MobileItem> = ArrayList()
        while (cursor.moveToNext()) {
            items.add(MobileItem.fromCursor(cursor, applicationId))
        }
        cursor.close()
        return items
    }

    fun getItemsFamilies(orderBy: Int): ArrayList<MobileItemFamily> {
        // Only Id or Name are accepted, because items_families has no retailprice1 column for
        // Price to map to.
        if (orderBy != Order.By.Id &&
                orderBy != Order.By.Name) {
            throw IllegalArgumentException("Order is invalid.")
        }

        val sql = "SELECT * FROM items_families" +
                " ORDER BY " + OfflineDataProvider.Order.By.toString(orderBy)
        val cursor = instance.rawQuery(sql, null)
        val families = ArrayList<MobileItemFamily>()
        while (cursor.moveToNext()) {
            families.add(MobileItemFamily.fromCursor(cursor))
        }
        cursor.close()
        return families
    }

    fun getItemFamily(familyId: Int): MobileItemFamily? {
        var family: MobileItemFamily? = null

        // Returns null when no family has that _id.
        val cursor = instance.rawQuery("SELECT * FROM " +
                "items_families" +
                " WHERE _id" +
                " = " + familyId, null)
        if (cursor.moveToFirst()) {
            family = MobileItemFamily.fromCursor(cursor)
        }
        cursor.close()
        return family
    }

    fun getItemsFamiliesWithoutParent(orderBy: Int): ArrayList<MobileItemFamily> {
        // Top-level families are the ones stored with parentid 0, the column default.
        return getItemsFamiliesFromParent(0, orderBy)
    }

    fun getItemsFamiliesFromParent(parentId: Int, orderBy: Int): ArrayList<MobileItemFamily> {
        // Refuses Price for the same reason as getItemsFamilies. Only visible children are
        // returned, in the requested order.
        if (orderBy != Order.By.Id &&
                orderBy != Order.By.Name) {
            throw IllegalArgumentException("Order is invalid.")
        }

        val sql = "SELECT * FROM items_families" +
                " WHERE parentid = " + parentId +
                " AND visible = 1 ORDER BY " +
                OfflineDataProvider.Order.By.toString(orderBy)
        val cursor = instance.rawQuery(sql, null)
        val families = ArrayList<MobileItemFamily>()
        while (cursor.moveToNext()) {
            families.add(MobileItemFamily.fromCursor(cursor))
        }

        for (family in families) {
            // Moves the family whose id is Integer.MAX_VALUE to the front. The break right after
            // changing the list ends the for-each loop before its iterator is used again, which
            // avoids ConcurrentModificationException.
            if (family.id == Integer.MAX_VALUE) {
                families.remove(family)
                families.add(0, family)
                break
            }
        }
        cursor.close()
        return families
    }

    fun getItemsFamiliesFromParentInclusive(parentId: Int, orderBy: Int): ArrayList<MobileItemFamily> {
        // Unlike getItemsFamiliesFromParent, this does not filter on visible, does not check
        // orderBy before use, and puts the parent family itself first when it exists. For example,
        // parent 5 with children 8 and 9 gives [5, 8, 9].
        val sql = "SELECT * FROM items_families" +
                " WHERE parentid = " + parentId +
                " ORDER BY " + OfflineDataProvider.Order.By.toString(orderBy)

        val cursor = instance.rawQuery(sql, null)
        val families = ArrayList<MobileItemFamily>()
        val parentFamily = getItemFamily(parentId)
        if (parentFamily != null) {
            families.add(parentFamily)
        }
        while (cursor.moveToNext()) {
            families.add(MobileItemFamily.fromCursor(cursor))
        }
        cursor.close()
        return families
    }

    /**
     * Count of items with favorite property on true
     *
     * @return count
     */
    fun countFavorites(): Int {
        // Counts every favorite, visible or not.
        val sql = "SELECT count(*) FROM items WHERE isfavorite = 1"

        var number = 0
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            number = cursor.getInt(0)
        }
        cursor.close()

        return number
    }

    /**
     * Count of children items families from the parent with [parentId]
     *
     * @param parentId
     * @return count
     */
    fun countItemsFamiliesFromParent(parentId: Int): Int {
        // Counts children whether or not they are visible, so the result can be higher than the
        // size of getItemsFamiliesFromParent.
        val sql = "SELECT count(*) FROM items_families" +
                " WHERE parentid = " + parentId

        var number = 0
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            number = cursor.getInt(0)
        }
        cursor.close()

        return number
    }

    /**
     * Status 0 returns every action. 1, 2, 3 and 4 filter on that status, and any other value
     * throws IllegalArgumentException. page is 1-based.
     */
    fun getActions(parseOrders: Boolean, status: Short, page: Int, order: Int, limit: Int = 100): ArrayList<MobileAction> {
        var sql: String
        if (status.toInt() != 0) {
            if (status.toInt() == 1 || status.toInt() == 3
                    || status.toInt() == 2 || status.toInt() == 4) {
                sql = "SELECT * FROM queue WHERE status = " + status.toInt()
            } else {
                throw IllegalArgumentException("Queue status is invalid.")
            }
        } else {
            sql = "SELECT * FROM queue"
        }

        sql += " ORDER BY _id"
        sql += " ${Order.toString(order)} "
        // For example, page 3 with limit 100 gives "LIMIT 100 OFFSET 200", which returns rows 201
        // to 300 in the chosen _id order.
        sql += " LIMIT $limit OFFSET ${(page - 1) * limit}"

        val cursor = instance.rawQuery(sql, null)
        val actions = ArrayList<MobileAction>()
        while (cursor.moveToNext()) {
            actions.add(MobileAction.fromCursor(cursor, parseOrders))
        }
        cursor.close()
        return actions
    }

    fun getAction(actionId: Int, parseOrders: Boolean): MobileAction? {
        // -1 returns null without a query. Any other id not found also gives null.
        if (actionId == -1) {
            return null
        }

        val sql = "SELECT * FROM queue WHERE _id = " + actionId + " LIMIT 1"
        var action: MobileAction? = null
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            action = MobileAction.fromCursor(cursor, parseOrders)
        }
        cursor.close()
        return action
    }

    val serverSettings: ArrayList<MobileServerSettings>
        get() {
            // Every stored setting. Unlike getServerSetting, it does not add defaults for missing
            // keys.
            val sql = "SELECT * FROM server_settings"

            val cursor = instance.rawQuery(sql, null)
            val settings = ArrayList<MobileServerSettings>()
            while (cursor.moveToNext()) {
                settings.add(MobileServerSettings.fromCursor(cursor))
            }
            cursor.close()
            return settings
        }

    fun getServerSetting(key: String): String {
        // The key is bound. A missing key returns the value from
        // MobileConstants.getDefaultServerSetting instead of null.
        val sql = "SELECT value FROM server_settings" +
                " WHERE _id = ?"

        var value: String
        val cursor = instance.rawQuery(sql, arrayOf(key))
        if (cursor.moveToFirst()) {
            value = cursor.getString(0)
        } else {
            value = MobileConstants.getDefaultServerSetting(application, key)
        }
        cursor.close()
        return value
    }

    val paymentTypes: ArrayList<MobilePaymentType>
        get() {
            val sql = "SELECT * FROM payment_types"

            val cursor = instance.rawQuery(sql, null)
            val types = ArrayList<MobilePaymentType>()
            while (cursor.moveToNext()) {
                types.add(MobilePaymentType.fromCursor(cursor))
            }
            cursor.close()
            return types
        }

    fun getPaymentType(id: Int): MobilePaymentType? {
        var type: MobilePaymentType? = null
        val sql = "SELECT * FROM payment_types" +
                " WHERE _id" +
                " = " + id
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            type = MobilePaymentType.fromCursor(cursor)
        }
        cursor.close()

        return type
    }

    @JvmOverloads fun countOnQueue(status: Short = 0): Int {
        var sql: String? = null
        // Status 0 counts every action, and 1 counts only status 1. Both 2 and 3 count rows at
        // either 2 or 3, so countOnQueue(2) equals countOnQueue(3). Status 4 and anything else
        // throw, even though getActions accepts 4.
        if (status.toInt() == 0) {
            sql = "SELECT count(*) FROM queue"
        } else if (status.toInt() == 1) {
            sql = "SELECT count(*) FROM queue WHERE status = " + status.toInt()
        } else if (status.toInt() == 3 || status.toInt() == 2) {
            sql = "SELECT count(*) FROM queue WHERE status = 3 OR status = 2"
        } else {
            throw IllegalArgumentException("Queue status is invalid.")
        }

        val cursor = instance.rawQuery(sql, null)
        var number = 0
        if (cursor.moveToFirst()) {
            number = cursor.getInt(0)
        }
        cursor.close()
        return number
    }

    fun getMessages(userId: Int, page: Int, order: Int, limit: Int = 100): ArrayList<InboxBE> {
        // Messages for one receiver, paged like getActions. For example, page 1 with limit 100
        // gives OFFSET 0.
        var sql = "SELECT * FROM inbox WHERE receiver = $userId ORDER BY _id ${Order.toString(order)} "
        sql += " LIMIT $limit OFFSET ${(page - 1) * limit}"

        val cursor = instance.rawQuery(sql, null)
        val inboxMessages = ArrayList<InboxBE>()
        while (cursor.moveToNext()) {
            inboxMessages.add(InboxBE.fromCursor(cursor))
        }

        cursor.close()
        return inboxMessages
    }

    fun countMessages(messageStatus: Int, receiver: Int): Int {
        // Counts the messages with that messagestatus for one receiver. markMessageAsRead is what
        // sets messagestatus to 1.
        val sql = "SELECT count(*) FROM inbox WHERE messagestatus = $messageStatus AND receiver = $receiver"

        var number = 0
        val cursor = instance.rawQuery(sql, null)
        if (cursor.moveToFirst()) {
            number = cursor.getInt(0)
        }
        cursor.close()
        return number
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="~UPDATE and ALTER Methods">

    fun updateActionStatus(actionId: Int, status: Short) {
        // Sets the status that getActions, countOnQueue and the reset methods filter on. An
        // unknown actionId updates no rows and does not fail.
        val values = ContentValues()
        values.put("status", status)
        instance.update(
                "queue",
                values,
                "_id = " + actionId,
                null)
    }

    fun updateActionError(actionId: Int, error: MobileException?) {
        val values = ContentValues()
        // A null error clears the action by writing error 0 and a NULL errordescription. Otherwise
        // the exception's code and description are stored.
        if (error == null) {
            values.put("error", 0)
            values.putNull("errordescription")
        }
        else {
            values.put("error", error.code)
            values.put("errordescription", error.description)
        }
        instance.update(
                "queue",
                values,
                "_id = " + actionId,
                null)
    }

    fun updateActionTime(actionId: Int, time: Long) {
        val values = ContentValues()
        // Overwrites the action's time column with the given value.
        values.put("time", time)
        instance.update(
                "queue",
                values,
                "_id = " + actionId,
                null)
    }

    fun updateActionEmployee(actionId: Int, employeeId: Long) {
        val values = ContentValues()
        // Overwrites the action's employee column with the given id.
        values.put("employee", employeeId)
        instance.update(
                "queue",
                values,
                "_id = " + actionId,
                null)
    }

    fun markMessageAsRead(messageId: Int) {
        val values = ContentValues()
        // Sets messagestatus to 1 for the given message.
        values.put("messagestatus", 1)
        instance.update(
                "inbox",
                values,
                "_id = " + messageId,
                null)
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="~INSERT Methods">
    fun insertItem(cxt: Context, obj: MobileItem) {
        // insertOrThrow throws on a duplicate _id, so resetItems must run before a full reload.
        // The image is decoded only after the row is stored. A malformed Base64 string makes
        // Base64.decode throw IllegalArgumentException, while a failed file write is only logged.
        val values = MobileItem.getValues(obj, applicationId)
        instance.insertOrThrow("items", "_id", values)

        val itemImage = obj.image
        if (itemImage != null && itemImage.isNotEmpty()) {
            val image = Base64.decode(itemImage,
                    Base64.DEFAULT)
            val itemId = obj.id
            setItemImage(cxt, itemId, image)
        }
    }

    fun updateItemAvailability(id: String, restrictedAvailability: Int, unavailableUntil: Long) {
        val values = ContentValues()
        // Updates only the two availability columns, and the id is bound. handleSystemMessage also
        // calls this when a system message carries an item.
        values.put("restrictedavailability", restrictedAvailability)
        values.put("unavailableuntil", unavailableUntil)

        instance.update("items",
                values,
                "_id = ?",
                arrayOf(id))
    }

    //MobileItemBarcode
    fun insertItemBarcodes(obj: MobileItemBarcode) {
        // Null attributes are stored as an empty string. Otherwise they are stored as Gson JSON.
        // CONFLICT_IGNORE keeps the first row for a repeated barcode and drops later ones without
        // an error.
        val attributes = if (obj.attributes != null) Gson().toJson(obj.attributes) else ""

        val values = MobileItemBarcode.getValues(obj, attributes)
        instance.insertWithOnConflict("item_barcodes", "barcode", values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun insertMenuComposition(obj: MobileMenuComposition) {
        // Throws on a repeated menuid and itemid pair because of the table's UNIQUE constraint.
        val values = MobileMenuComposition.getValues(obj)
        instance.insertOrThrow("menus_compositions", null, values)
    }

    fun insertPizzaConfig(obj: MobilePizzaConfig) {
        // Throws when the configuration's _id already exists.
        val values = MobilePizzaConfig.getValues(obj)
        instance.insertOrThrow("pizza_config", null, values)
    }

    fun insertPizzaConfigItem(obj: MobilePizzaConfigItem) {
        // Throws when the item row's _id already exists.
        val values = MobilePizzaConfigItem.getValues(obj)
        instance.insertOrThrow("pizza_config_items", "_id", values)
    }

    fun insertItemFamily(obj: MobileItemFamily) {
        // Throws when the family's _id already exists.
        val values = MobileItemFamily.getValues(obj)
        instance.insertOrThrow("items_families", "_id", values)
    }

    fun insertItemComplement(obj: MobileItemComplement) {
        val values = MobileItemComplement.getValues(obj)
        // CONFLICT_IGNORE skips a repeated item and complement pair instead of throwing.
        instance.insertWithOnConflict("items_complements", "itemid", values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun insertItemFamilyComplement(obj: MobileItemFamilyComplement) {
        val values = MobileItemFamilyComplement.getValues(obj)
        // Unlike insertItemComplement, this throws on a repeated family and complement pair.
        instance.insertOrThrow("items_families_complements", "familyid", values)
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun insertUser(cxt: Context, obj: MobileUser) {
        // A user without a password is stored with the SHA-256 of an empty string, so the password
        // column is never null. Hash.GetSHA256 is the source of the declared encoding and
        // algorithm exceptions.
        if (obj.password == null) {
            obj.password = Hash.GetSHA256("")
        }

        val values = MobileUser.getValues(obj, applicationId)
        instance.insertOrThrow("users", "_id", values)

        val userImage = obj.image
        if (userImage != null && userImage.isNotEmpty()) {
            val image = Base64.decode(userImage,
                    Base64.DEFAULT)
            setUserImage(cxt, obj, image)
        }
    }

    private fun setUserImage(cxt: Context, user: MobileUser, image: ByteArray) {
        // Writes the picture to the path that user.getImagePath builds under usersImagePath.
        // Unlike setItemImage, it does not create the folder, so a missing folder makes
        // createNewFile throw IOException, which is caught and logged.
        val application = Application.get(cxt)
        try {
            val newFile = File(user.getImagePath(application.usersImagePath))
            newFile.createNewFile()

            //Write the bytes into the file
            val outputStream = FileOutputStream(newFile)
            outputStream.write(image)
            outputStream.close()
        } catch (ex: Exception) {
            WriteToLog.exception(cxt, ex)
        }

    }

    /**
     * Replace with [obj]
     *
     * @param obj
     */
    fun updateBoard(obj: MobileBoard) {
        // Overwrites the row with the same _id. Nothing is inserted when no such row exists.
        val values = MobileBoard.getValues(obj)
        instance.update("boards", values, "_id = " + obj.id, null)
    }

    /**
     * Add [obj]
     *
     * @param obj
     */
    fun insertBoard(obj: MobileBoard) {
        // Throws when a board with that _id already exists.
        val values = MobileBoard.getValues(obj)
        instance.insertOrThrow("boards", "_id", values)
    }

    fun insertPaymentType(obj: MobilePaymentType) {
        // Throws when a payment type with that _id already exists.
        val values = MobilePaymentType.getValues(obj)
        instance.insertOrThrow("payment_types", "_id", values)
    }

    fun insertBoardZone(obj: MobileBoardZone) {
        // Throws when a zone with that _id already exists.
        val values = MobileBoardZone.getValues(obj)
        instance.insertOrThrow("boards_zones", "_id", values)
    }

    fun insertBoardStatus(obj: MobileBoardStatus) {
        //Try to insert
        val values = MobileBoardStatus.getValues(obj)
        // Tries an insert first. insertWithOnConflict returns -1 when CONFLICT_IGNORE skips the
        // row because of a conflict.
        val rowId = instance.insertWithOnConflict("boards", null, values, SQLiteDatabase.CONFLICT_IGNORE)

        //If fails, update
        if (rowId.toInt() == -1) {
            // zoneid is removed before the update, so an existing board keeps its stored zone and
            // only the other status fields change.
            values.remove("zoneid")
            instance.update("boards", values, "_id = " + obj.id, null)
        }
    }

    fun insertServerSettings(obj: MobileServerSettings) {
        // Throws on a repeated key, so resetServerSettings must run before a full reload.
        val values = MobileServerSettings.getValues(obj)
        instance.insertOrThrow("server_settings", "_id", values)
    }

    fun insertMessages(obj: InboxBE) {
        // Messages of type 4 are handled at once and never stored. All other types are inserted,
        // and a repeated _id is ignored.
        if (obj.messageType == 4) {
            //If System Message dont save
            handleSystemMessage(obj)
        } else {
            val values = InboxBE.getValues(obj)
            instance.insertWithOnConflict("inbox", "_id", values, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    fun handleSystemMessage(obj: InboxBE) {
        // Expects a non-null message. A message starting with "MobileItem{" has that prefix turned
        // into "{" to get JSON for a MobileItem, whose availability fields are then written
        // through updateItemAvailability. Other system messages have no effect.
        val message = obj.message!!
        if (message.startsWith("MobileItem{")) {
            val item = Gson().fromJson<MobileItem>(obj.message!!.replace("MobileItem{", "{"),
                    MobileItem::class.java)

            if (item != null) {
                val itemId = item.id!!
                updateItemAvailability(itemId, item.restrictedAvailability, item.unavailableUntil)
            }
        }
    }

    fun sendToQueue(obj: MobileAction) {
        // An action with employeeId 0 is never queued. A toast is shown instead, so the caller
        // gets no exception.
        if (obj.employeeId == 0) {
            Toast.makeText(context, R.string.noway, Toast.LENGTH_LONG).show()
        } else {
            val values = MobileAction.getValues(obj)
            instance.insertOrThrow("queue", "_id", values)
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="~RESET Methods">
    fun resetBoards() {
        // Deletes every board row. The board images and zones are left untouched.
        instance.delete("boards", null, null)
    }

    fun resetBoardsZones() {
        instance.delete("boards_zones", null, null)
    }

    fun resetItems() {
        // Deletes every item row and then every file in the item image folder. mkdirs first makes
        // sure the folder exists, because File.listFiles returns null for a path that is not a
        // directory.
        instance.delete("items", null, null)

        //Remove All Images
        val application = Application.get(this.application)
        val file = File(application.itemsImagePath)
        file.mkdirs()

        for (child in file.listFiles()) {
            child.delete()
        }
    }

    fun resetItemsFamilies() {
        instance.delete("items_families", null, null)
    }

    fun resetItemsComplements() {
        instance.delete("items_complements", null, null)
    }

    fun resetItemsFamiliesComplements() {
        instance.delete("items_families_complements", null, null)
    }

    fun resetItemBarcodes() {
        instance.delete("item_barcodes", null, null)
    }

    fun resetMenusCompositions() {
        instance.delete("menus_compositions", null, null)
    }

    fun resetPizzaConfig() {
        instance.delete("pizza_config", null, null)
    }

    fun resetPizzaConfigItems() {
        instance.delete("pizza_config_items", null, null)
    }

    /**
     * Reset all boards status
     */
    fun resetBoardStatus() {
        val values = ContentValues()
        values.put("status", 0)
        instance.update("boards", values, null, null)
    }

    /**
     * Status 0 empties the whole queue. Any other value deletes only the rows with that status.
     */
    @JvmOverloads fun resetQueue(status: Short = 0) {
        if (status.toInt() == 0) {
            instance.delete("queue", null, null)
        } else {
            instance.delete("queue", "status = " + status.toInt(), null)
        }
    }

    fun resetPendingQueue() {
        // Clears statuses 1, 2 and 3 and keeps rows at 4.
        resetQueue(1)
        resetQueue(2)
        resetQueue(3)
    }

    fun resetUsers() {
        // Deletes every user, every file in the user image folder (mkdirs first so that listFiles
        // is not null), and every inbox message.
        instance.delete("users", null, null)

        //Remove All Images
        val application = Application.get(this.application)
        val file = File(application.usersImagePath)
        file.mkdirs()

        for (child in file.listFiles()) {
            child.delete()
        }

        resetMessages()
    }

    fun resetPaymentTypes() {
        instance.delete("payment_types", null, null)
    }

    fun resetServerSettings() {
        // Clears the table and then asks the application's mobile settings object to
        // forceToRecreate.
        instance.delete("server_settings", null, null)
        Application.getMobileSettings(application).forceToRecreate()
    }

    fun resetMessages() {
        instance.delete("inbox", null, null)
    }

    //</editor-fold>

    init {

        // The application object is set before instance is first read here. onUpgrade reads
        // this.application if opening the database triggers an upgrade.
        application = Application.get(cxt)

        //open or create
        instance
    }

    companion object {

        /**
         * Must be raised together with a new oldVersion block in onUpgrade. Every current block
         * tests below 108.
         */
        const val DATABASE_VERSION = 108

        /**
         * Replaces the live database and image folders with bundled demo data. The shared instance
         * is closed first so the file can be swapped. The logged-in employee is cleared and a
         * "UserChanged" broadcast is sent. The resources are picked by the configured locale:
         * Spanish ("es") gets its own set, and every other language gets the default one.
         */
        fun loadDemoDB(cxt: Context) {
            //Close all
            pt.xd.xdmapi.OfflineDataProvider.closeInstance()

            val application = Application.get(cxt)
            Application.employee = 0
            Application.get(cxt).sendBroadcast(Intent("UserChanged"))

            // Assign locale configs
            val config = Configuration()
            val locale = pt.xd.xdmapi.utils.Utils.getLocaleFromSettings(cxt)
            Locale.setDefault(locale)
            config.locale = locale
            cxt.resources.updateConfiguration(config, cxt.resources.displayMetrics)

            // The database file and both zip archives are copied from raw resources. Any failure
            // is logged and reported with the error toast, with no rollback, so an error partway
            // through can leave some files replaced.
            try {
                if (locale.language == "es") {
                    var inFile = cxt.resources.openRawResource(R.raw.demo_database_es)
                    Device.moveFile(inFile, File(application.databasePath).parent, application.databaseName, 1)
                    inFile = cxt.resources.openRawResource(R.raw.demo_users_images_es)
                    Device.unZipFile(inFile, application.usersImagePath)
                    inFile = cxt.resources.openRawResource(R.raw.demo_items_images_es)
                    Device.unZipFile(inFile, application.itemsImagePath)
                } else {
                    var inFile = cxt.resources.openRawResource(R.raw.demo_database)
                    Device.moveFile(inFile, File(application.databasePath).parent, application.databaseName, 1)
                    inFile = cxt.resources.openRawResource(R.raw.demo_users_images)
                    Device.unZipFile(inFile, application.usersImagePath)
                    inFile = cxt.resources.openRawResource(R.raw.demo_items_images)
                    Device.unZipFile(inFile, application.itemsImagePath)
                }

                //Try to get the instance, create new
                val database = OfflineDataProvider(cxt)
                database.reOpen = true
                database.instance
                Toast.makeText(cxt, cxt.getString(R.string.demodbsuccess), Toast.LENGTH_LONG).show()
            } catch (ex: Exception) {
                WriteToLog.exception(cxt, ex)
                Toast.makeText(cxt, cxt.getString(R.string.demodberror), Toast.LENGTH_LONG).show()
            }

        }
    }
}
