/*
 * Keeps the app's local SQLite copy of users, boards, zones, catalog items, families, complements,
 * barcodes, attributes, menus, pizza setups, payment types, server settings, inbox messages and
 * the outgoing action queue. It builds on an inherited helper that supplies instance, context,
 * prefs, application and applicationId. onCreate builds the newest schema, and onUpgrade walks an
 * older file forward one version block at a time up to DATABASE_VERSION. Readers run a query, map
 * each row with the entity's fromCursor and close the cursor; writers turn entities into
 * ContentValues with getValues. Reset methods empty whole tables, and for items and users their
 * image folders as well, before the insert methods refill them row by row.
 */
package com.belberen.xdorders.data.local.database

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
import com.belberen.xdorders.R
import com.belberen.xdorders.domain.entities.MobileException
import com.belberen.xdorders.domain.entities.getAllChildren
import com.belberen.xdorders.domain.utils.Application as XDApplication
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.domain.utils.Utils

import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.Locale

import pt.xd.xdmapi.entities.BarcodeMaskBE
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
 * The constructor passes the database file name and DATABASE_VERSION to the base class, whose
 * onCreate and onUpgrade hooks this class overrides. Item and user images are not kept in the
 * database; they are written as files under the application's image paths.
 */
class OfflineDataProvider(cxt: Context) : pt.xd.xdmapi.OfflineDataProvider(cxt, "XDOrders.db", DATABASE_VERSION) {

    init {
        // application is assigned before instance is read on the next line, because onUpgrade,
        // resetItems, resetUsers and resetServerSettings all read this.application.
        this.application = XDApplication.get(cxt)
        // The bare expression discards its value; it only makes the inherited instance getter run
        // now, during construction, instead of on the first query.
        instance
    }

    /**
     * Builds every table at its newest shape for a fresh install, after the base class's own
     * onCreate has run. It must stay in step with onUpgrade: a column added here also needs an
     * ALTER in a new upgrade block and a higher DATABASE_VERSION, or devices that upgrade will not
     * have it.
     */
    override fun onCreate(instance: SQLiteDatabase) {
        super.onCreate(instance)

        // Each permission flag defaults to 0, so a user row inserted without a flag gets no right.
        instance.execSQL("CREATE TABLE IF NOT EXISTS users(_id INTEGER PRIMARY KEY,name TEXT,password TEXT,mobilephone TEXT,phone TEXT,issupervisor INTEGER DEFAULT 0,canvoidorders INTEGER DEFAULT 0,cancloseaccount INTEGER DEFAULT 0,cantransfer INTEGER DEFAULT 0,canmakediscounts INTEGER DEFAULT 0,canmakepartialpayments INTEGER DEFAULT 0,canchangesettings INTEGER DEFAULT 0)")
        // boards is the only table whose schema comes from the entity class; the boards columns
        // that onUpgrade adds have to match MobileBoard.SQL_CREATE_TABLE.
        instance.execSQL(MobileBoard.SQL_CREATE_TABLE)
        instance.execSQL("CREATE TABLE IF NOT EXISTS boards_zones(_id INTEGER PRIMARY KEY,name TEXT,pricerange INTEGER,initialvalue INTEGER,finalvalue INTEGER,authorizedemployees TEXT)")
        // Item ids are TEXT, so every lookup by _id either quotes the value or binds it as an
        // argument.
        instance.execSQL("CREATE TABLE IF NOT EXISTS items(_id TEXT PRIMARY KEY,name TEXT,shortname TEXT,familyid INTEGER DEFAULT 0,type INTEGER DEFAULT 0,retailprice1 REAL,retailprice2 REAL,retailprice3 REAL,retailprice4 REAL,retailprice5 REAL,askprice INTEGER DEFAULT 0,isvisible INTEGER DEFAULT 0,showcomplements INTEGER DEFAULT 0,isfavorite INTEGER DEFAULT 0,grouponorders INTEGER DEFAULT 1,askquantity INTEGER DEFAULT 0,restrictedavailability INTEGER DEFAULT 0, unavailableuntil INTEGER DEFAULT 0)")
        // UNIQUE(itemid,complementid) is what lets insertItemComplement use CONFLICT_IGNORE: a
        // repeated pair is dropped instead of raising an error.
        instance.execSQL("CREATE TABLE IF NOT EXISTS items_complements(itemid TEXT,complementid TEXT,type INTEGER DEFAULT 0,quantity REAL,UNIQUE(itemid,complementid))")
        instance.execSQL("CREATE TABLE IF NOT EXISTS items_families(_id INTEGER PRIMARY KEY,name TEXT,parentid INTEGER DEFAULT 0,visible INTEGER DEFAULT 1)")
        instance.execSQL("CREATE TABLE IF NOT EXISTS items_families_complements(familyid INTEGER DEFAULT 0,complementid TEXT,UNIQUE(familyid,complementid))")
        // barcode is the primary key, so each barcode maps to one row; insertItemBarcodes relies
        // on this with CONFLICT_IGNORE and keeps the first row stored for a repeated barcode.
        instance.execSQL("CREATE TABLE item_barcodes(itemid TEXT,barcode TEXT PRIMARY KEY,quantity REAL,price REAL,type INTEGER, attributes TEXT);")
        instance.execSQL("CREATE TABLE item_attributes(_id INTEGER PRIMARY KEY,name TEXT,barcodedigits INTEGER)")
        instance.execSQL("CREATE TABLE item_attribute_mapping(itemid TEXT,attributeid INTEGER,attributevalueid INTEGER,valueorder INTEGER,stockcontrol INTEGER,UNIQUE(itemid,attributeid,attributevalueid))")
        // Values are keyed by the pair (_id, attributeid), so the same value id can exist under
        // several attributes; getItemAttributeValues therefore filters by both columns.
        instance.execSQL("CREATE TABLE item_attribute_values(_id INTEGER,attributeid INTEGER,value TEXT,attributeorder INTEGER,tag TEXT,UNIQUE(_id,attributeid))")
        instance.execSQL("CREATE TABLE item_attribute_barcode_masks(_id INTEGER PRIMARY KEY,description TEXT,prefix TEXT,variablelength INTEGER,usecheckdigit INTEGER,idattributes TEXT,attributes TEXT)")
        instance.execSQL("CREATE TABLE IF NOT EXISTS pizza_config(_id INTEGER PRIMARY KEY,itemkeyid TEXT,numberitems INTEGER DEFAULT 0,minimumprice REAL,maximumitems INTEGER DEFAULT 0,numberfreeitems INTEGER DEFAULT 0,numberfreeingredients INTEGER DEFAULT 0,groupidforobservations INTEGER DEFAULT 0,pvpforobservations INTEGER DEFAULT 0)")
        instance.execSQL("CREATE TABLE IF NOT EXISTS pizza_config_items(_id INTEGER PRIMARY KEY,itemkeyid TEXT,pizzaconfigid INTEGER DEFAULT 0,description TEXT,type INTEGER DEFAULT 0)")
        // itemid holds either a real item id or a family entry containing FAMI_ followed by the
        // family id, which getMenuItems and the family overload of getMenuComposition read back.
        instance.execSQL("CREATE TABLE IF NOT EXISTS menus_compositions(menuid TEXT,lineheader TEXT,linelevel INTEGER DEFAULT 0,lineposition INTEGER DEFAULT 0,itemid TEXT,itemdescription TEXT,itemprice REAL,itemrequired INTEGER DEFAULT 0,itemorder INTEGER DEFAULT 0,lineitems INTEGER DEFAULT 0,isfamin INTEGER DEFAULT 0,isfaminzeroprice INTEGER DEFAULT 0,UNIQUE (menuid,itemid))")
        instance.execSQL("CREATE TABLE IF NOT EXISTS payment_types(_id INTEGER PRIMARY KEY,name TEXT,paymentmechanism TEXT,requiresexchange INTEGER DEFAULT 0)")
        // The queue holds actions waiting to be sent; getActions, countOnQueue and resetQueue all
        // filter on status, and protocolversion defaults to 1 for inserted rows that do not set
        // it.
        instance.execSQL("CREATE TABLE IF NOT EXISTS queue (_id INTEGER PRIMARY KEY,time INTEGER DEFAULT 0,status INTEGER DEFAULT 0,tableid INTEGER DEFAULT 0,employee INTEGER DEFAULT 0,orders TEXT,action INTEGER DEFAULT 0,additionalinfo TEXT,error INTEGER DEFAULT 0,errordescription TEXT,tablelocation TEXT,customerdata TEXT,personsnumber INTEGER DEFAULT 0,guid TEXT,connectionkeepsending INTEGER DEFAULT 0,paymentdetails TEXT,externalpaymentdetails TEXT,protocolversion INTEGER DEFAULT 1)")
        // Settings are keyed by the text in _id; getServerSetting falls back to a built-in default
        // when a key has no row.
        instance.execSQL("CREATE TABLE server_settings(_id TEXT PRIMARY KEY, value TEXT)")
        // receiver is the column that getMessages and countMessages filter on; messagestatus is
        // set to 1 by markMessageAsRead.
        instance.execSQL("CREATE TABLE IF NOT EXISTS inbox(_id INTEGER PRIMARY KEY,sender INTEGER DEFAULT 0,userid INTEGER DEFAULT 0,receiver TEXT,creationdate LONG DEFAULT 0,priority INTEGER DEFAULT 0,messagestatus INTEGER DEFAULT 0,messagetype INTEGER DEFAULT 0,message TEXT)")
        instance.execSQL("CREATE TABLE IF NOT EXISTS barcode_mask(_id INTEGER PRIMARY KEY,maskname TEXT,maskorder INTEGER,mask TEXT,active INTEGER DEFAULT 0,explicitvalue INTEGER DEFAULT 0,masktype INTEGER ,prefix TEXT,variablelength INTEGER,usecheckdigit INTEGER DEFAULT 0)")
    }



    /**
     * Each block runs when the stored version is below its threshold, and the blocks run in
     * ascending order, so a device several versions behind goes through every step it missed, one
     * after another. A block can only assume the schema that the earlier blocks leave behind, not
     * the one in onCreate. Example: upgrading from 100 runs the 101, 102, and so on up to the 114
     * block, and then the four attribute statements at the end.
     */
    override fun onUpgrade(instance: SQLiteDatabase, previousVersion: Int, actualVersion: Int) {
        super.onUpgrade(instance, previousVersion, actualVersion)

        // The inherited application field is passed through XDApplication.get to reach the image
        // path properties used by the file moves below.
        val application = XDApplication.get(this.application)

        // Besides adding askprice, this step moves existing user and item images from the old
        // fixed folders under external storage into the paths the application now reports.
        if (previousVersion < 5) {
            instance.execSQL("ALTER TABLE items ADD COLUMN askprice INTEGER;")

            //Move the images to the new folder paths on external files folder.
            Device.moveFolder(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.belberen.xdorders/userimages", application.usersImagePath, null, 2)
            Device.moveFolder(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.belberen.xdorders/itemimages", application.itemsImagePath, null, 2)
        }

        // The old log file under external storage is removed if present. File.delete removes a
        // directory only when it is empty, so an itemimages folder that still holds files is left
        // in place.
        if (previousVersion < 10) {
            val file = File(Environment.getExternalStorageDirectory(), "Android/data/com.belberen.xdorders/ErrorLog.txt")

            if (file.exists()) {
                file.delete()
            }

            val itemImagePath = context.getExternalFilesDir("itemimages")

            if (itemImagePath!!.exists()) {
                itemImagePath.delete()
            }
        }

        // Both columns are added with default 0, so existing boards read as status 0 and existing
        // queued actions as having error 0.
        if (previousVersion < 11) {
            instance.execSQL("ALTER TABLE boards ADD COLUMN status INTEGER DEFAULT 0;")

            instance.execSQL("ALTER TABLE queue ADD COLUMN error INTEGER DEFAULT 0;")
        }

        // The sequence of rename, create, copy and drop reshapes the table, because SQLite's ALTER
        // TABLE only renames tables and adds columns. The same pattern is used at versions 30, 84
        // and 87 and in renameExternalPaymentDetailColumn.
        if (previousVersion < 14) {
            instance.execSQL("ALTER TABLE items RENAME TO itemsOLD;")

            instance.execSQL("CREATE TABLE IF NOT EXISTS items(_id TEXT PRIMARY KEY, name TEXT, shortname TEXT, familyid INTEGER DEFAULT 0, type INTEGER DEFAULT 0, barcode TEXT, retailprice1 REAL, retailprice2 REAL, retailprice3 REAL, retailprice4 REAL, retailprice5 REAL,askprice INTEGER DEFAULT 0)")

            // The old costprice column is copied into retailprice1; shortname and retailprice2 to
            // retailprice5 stay null for the copied rows.
            instance.execSQL("INSERT INTO items (_id,name,familyid,type,barcode,retailprice1,askprice)" + " SELECT _id,name,familyid,type,barcode,costprice," + "askprice" + " FROM itemsOLD;")

            instance.execSQL("DROP TABLE " + "itemsOLD")
        }

        if (previousVersion < 16) {
            // At this step the key column is still named key; the 87 block rebuilds the table with
            // _id as the key.
            instance.execSQL("CREATE TABLE IF NOT EXISTS server_settings(key TEXT PRIMARY KEY, value TEXT)")
        }

        if (previousVersion < 22) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN errordescription TEXT;")
        }

        if (previousVersion < 23) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN tablelocation TEXT;")
        }

        // sqlite_master holds the CREATE statement of each table, so this LIKE test checks the
        // text of the queue definition; the ALTER runs only when no match is found.
        if (previousVersion < 24) {
            val cursor = instance.rawQuery("SELECT * FROM sqlite_master WHERE name = 'queue' AND sql LIKE '%errordescription%'", null)

            if (!cursor.moveToFirst()) {
                instance.execSQL("ALTER TABLE queue ADD COLUMN error TEXT;")
            }

            cursor.close()
        }

        if (previousVersion < 26) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN customerdata TEXT;")
        }

        // The old permission column becomes issupervisor, and each copied user gets 1 for all five
        // new rights. canchangesettings is added later, at 75.
        if (previousVersion < 30) {
            instance.execSQL("ALTER TABLE users RENAME TO usersOLD;")

            instance.execSQL("CREATE TABLE IF NOT EXISTS users(_id INTEGER PRIMARY KEY, name TEXT, password TEXT, mobilephone TEXT, phone TEXT, issupervisor INTEGER DEFAULT 0, canvoidorders INTEGER DEFAULT 0, cancloseaccount INTEGER DEFAULT 0, cantransfer INTEGER DEFAULT 0, canmakediscounts INTEGER DEFAULT 0, canmakepartialpayments INTEGER DEFAULT 0)")

            instance.execSQL("INSERT INTO users (_id,name,password,mobilephone,phone,issupervisor,canvoidorders,cancloseaccount,cantransfer,canmakediscounts,canmakepartialpayments) SELECT _id,name,password,mobilephone,phone,permission,1,1,1,1,1 FROM usersOLD;")

            instance.execSQL("DROP TABLE " + "usersOLD")

            // lockdescription is added before the rebuild below, because the INSERT at the rebuild
            // selects it from boardsOLD.
            instance.execSQL("ALTER TABLE boards ADD COLUMN lockdescription TEXT;")

            // boards is rebuilt only when its stored definition mentions tablelocation; the new
            // table leaves that column out, and every other listed column is copied by name.
            val cursor = instance.rawQuery("SELECT * FROM sqlite_master WHERE name = 'boards' AND sql LIKE '%tablelocation%'", null)

            if (cursor.moveToFirst()) {
                instance.execSQL("ALTER TABLE boards RENAME TO boardsOLD;")

                instance.execSQL("CREATE TABLE IF NOT EXISTS boards(_id INTEGER PRIMARY KEY, name TEXT, lastuse INTEGER DEFAULT 0, zoneid INTEGER DEFAULT 0, status INTEGER DEFAULT 0, lockdescription TEXT)")

                instance.execSQL("INSERT INTO boards(_id, name, lastuse, zoneid, status, lockdescription) SELECT _id, name, lastuse, zoneid, status, lockdescription FROM boardsOLD;")

                instance.execSQL("DROP TABLE boardsOLD")
            }

            cursor.close()

            // Drops an itemsOLD table left behind, if one exists; the cursor only checks whether a
            // row comes back.
            val secondCursor = instance.rawQuery("SELECT * FROM sqlite_master WHERE name = 'itemsOLD'", null)

            if (secondCursor.moveToFirst())
                instance.execSQL("DROP TABLE itemsOLD")

            secondCursor.close()
        }

        // The table is dropped and recreated, so existing menu rows are discarded rather than
        // copied.
        if (previousVersion < 35) {
            instance.execSQL("DROP TABLE IF EXISTS menus_compositions")

            instance.execSQL("CREATE TABLE IF NOT EXISTS menus_compositions(menuid TEXT,lineheader TEXT,linelevel INTEGER DEFAULT 0,lineposition INTEGER DEFAULT 0,itemid TEXT,itemdescription TEXT,itemprice REAL,itemrequired INTEGER DEFAULT 0,itemorder INTEGER DEFAULT 0,lineitems INTEGER DEFAULT 0,isfamin INTEGER DEFAULT 0,isfaminzeroprice INTEGER DEFAULT 0,UNIQUE (menuid,itemid))")
        }

        if (previousVersion < 37) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN personsnumber INTEGER DEFAULT 0;")
        }

        // The two updates run in order, so a row at status 2 becomes 3 and then 4, and a row
        // already at 3 also ends at 4.
        if (previousVersion < 41) {
            instance.execSQL("UPDATE queue SET status = 3 WHERE status = 2;")

            instance.execSQL("UPDATE queue SET status = 4 WHERE status = 3;")
        }

        // A device coming from version 41 skips the block above and gets only this step, which
        // moves status 3 to 4.
        if (previousVersion < 42) {
            instance.execSQL("UPDATE queue SET status = 4 WHERE status = 3;")
        }

        if (previousVersion < 49) {
            instance.execSQL("ALTER TABLE items ADD COLUMN isvisible INTEGER DEFAULT 1;")
        }

        if (previousVersion < 56) {
            instance.execSQL("ALTER TABLE boards_zones ADD COLUMN authorizedemployees TEXT;")
        }

        // The pizza tables use IF NOT EXISTS, so this step does nothing to them if they already
        // exist.
        if (previousVersion < 75) {
            instance.execSQL("ALTER TABLE users ADD COLUMN canchangesettings INTEGER DEFAULT 0;")

            instance.execSQL("CREATE TABLE IF NOT EXISTS pizza_config(_id INTEGER PRIMARY KEY,itemkeyid TEXT,numberitems INTEGER DEFAULT 0,minimumprice REAL,maximumitems INTEGER DEFAULT 0,numberfreeitems INTEGER DEFAULT 0,numberfreeingredients INTEGER DEFAULT 0,groupidforobservations INTEGER DEFAULT 0,pvpforobservations INTEGER DEFAULT 0)")

            instance.execSQL("CREATE TABLE IF NOT EXISTS pizza_config_items(_id INTEGER PRIMARY KEY,itemkeyid TEXT,pizzaconfigid INTEGER DEFAULT 0,description TEXT,type INTEGER DEFAULT 0)")
        }

        // Removes two stored preference keys; apply writes the change asynchronously and does not
        // report failure.
        if (previousVersion < 79) {
            val preferences = prefs

            preferences.edit()
                    .remove("pref_key_port")
                    .remove("pref_key_terminal")
                    .apply()
        }

        if (previousVersion < 82) {
            prefs
                    .edit()
                    .remove("pref_key_pin")
                    .apply()
        }

        // This rebuild lists only the columns kept, so the barcode column added at version 14 is
        // left out; columns added after 84 come back through the later ALTER blocks.
        if (previousVersion < 84) {
            instance.execSQL("ALTER TABLE items RENAME TO itemsOLD;")

            instance.execSQL("CREATE TABLE IF NOT EXISTS items(_id TEXT PRIMARY KEY,name TEXT,shortname TEXT,familyid INTEGER DEFAULT 0,type INTEGER DEFAULT 0,retailprice1 REAL,retailprice2 REAL,retailprice3 REAL,retailprice4 REAL,retailprice5 REAL,askprice INTEGER DEFAULT 0,isvisible INTEGER DEFAULT 0)")

            instance.execSQL("INSERT INTO items (_id,name,shortname,familyid,type,retailprice1,retailprice2,retailprice3,retailprice4,retailprice5,askprice,isvisible)" + " SELECT _id,name,shortname,familyid,type,retailprice1,retailprice2,retailprice3,retailprice4,retailprice5,askprice,isvisible FROM itemsOLD;")

            instance.execSQL("DROP TABLE " + "itemsOLD")
        }

        // Renames the key column to _id by rebuilding the table; getServerSetting and
        // insertServerSettings use _id.
        if (previousVersion < 87) {
            instance.execSQL("ALTER TABLE server_settings RENAME TO server_settingsOLD;")

            instance.execSQL("CREATE TABLE IF NOT EXISTS server_settings(_id TEXT PRIMARY KEY,value TEXT)")

            instance.execSQL("INSERT INTO server_settings (_id,value) SELECT key,value FROM server_settingsOLD;")

            instance.execSQL("DROP TABLE " + "server_settingsOLD")
        }

        if (previousVersion < 101) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN guid TEXT;")
        }

        if (previousVersion < 102) {
            instance.execSQL("ALTER TABLE items_families ADD COLUMN visible INTEGER DEFAULT 1;")
        }

        if (previousVersion < 103) {
            instance.execSQL("ALTER TABLE boards ADD COLUMN inactive INTEGER DEFAULT 0;")

            instance.execSQL("ALTER TABLE boards ADD COLUMN freetable INTEGER DEFAULT 0;")

            instance.execSQL("ALTER TABLE boards ADD COLUMN initialuser INTEGER DEFAULT 0;")

            instance.execSQL("ALTER TABLE items ADD COLUMN isfavorite INTEGER DEFAULT 0;")
        }

        // Besides creating inbox, this shows a one-time notice. If building or showing the dialog
        // with this context throws, the same message is shown as a Toast instead.
        if (previousVersion < 104) {
            instance.execSQL("CREATE TABLE IF NOT EXISTS inbox(_id INTEGER PRIMARY KEY,sender INTEGER DEFAULT 0,userid INTEGER DEFAULT 0,receiver TEXT,creationdate LONG DEFAULT 0,priority INTEGER DEFAULT 0,messagestatus INTEGER DEFAULT 0,messagetype INTEGER DEFAULT 0,message TEXT)")

            try {
                AlertDialog.Builder(context)
                        .setTitle("XD Orders 2.0")
                        .setMessage(R.string.deviceupdated2)
                        .setIcon(pt.xd.xdmapi.R.drawable.ic_phonelink_setup)
                        .setPositiveButton("Ok", null)
                        .create()
                        .show()
            } catch (e: Exception) {
                Toast.makeText(context, R.string.deviceupdated2, Toast.LENGTH_LONG).show()
            }
        }

        if (previousVersion < 105) {
            instance.execSQL("ALTER TABLE items ADD COLUMN grouponorders INTEGER DEFAULT 1;")
        }

        // item_barcodes is created here without IF NOT EXISTS, matching the statement in onCreate.
        if (previousVersion < 106) {
            instance.execSQL("ALTER TABLE items ADD COLUMN askquantity INTEGER DEFAULT 0;")

            instance.execSQL("CREATE TABLE item_barcodes(itemid TEXT,barcode TEXT PRIMARY KEY,quantity REAL,price REAL,type INTEGER, attributes TEXT);")
        }

        if (previousVersion < 107) {
            instance.execSQL("ALTER TABLE items ADD COLUMN restrictedavailability INTEGER DEFAULT 0;")

            instance.execSQL("ALTER TABLE items ADD COLUMN unavailableuntil INTEGER DEFAULT 0;")
        }

        if (previousVersion < 108) {
            instance.execSQL("ALTER TABLE items ADD COLUMN showcomplements INTEGER DEFAULT 0;")
        }

        if (previousVersion < 109) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN connectionkeepsending INTEGER DEFAULT 0;")
        }

        // barcode_mask uses IF NOT EXISTS, so this step does nothing if the table is already
        // there.
        if (previousVersion < 110) {
            instance.execSQL("CREATE TABLE IF NOT EXISTS barcode_mask(_id INTEGER PRIMARY KEY,maskname TEXT,maskorder INTEGER,mask TEXT,active INTEGER DEFAULT 0,explicitvalue INTEGER DEFAULT 0,masktype INTEGER ,prefix TEXT,variablelength INTEGER,usecheckdigit INTEGER DEFAULT 0)")
        }

        if (previousVersion < 111) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN externalpaymentdetails TEXT;")
        }

        // paymentdetails must be added before renameExternalPaymentDetailColumn runs, because that
        // copy selects paymentdetails from queue.
        if (previousVersion < 112) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN paymentdetails TEXT;")

            instance.execSQL("ALTER TABLE payment_types ADD COLUMN requiresexchange INTEGER DEFAULT 0;")

            renameExternalPaymentDetailColumn(instance)
        }

        // protocolversion comes after the 112 rebuild, which does not list it, so rows that
        // already existed get the default 1 here.
        if (previousVersion < 113) {
            instance.execSQL("ALTER TABLE queue ADD COLUMN protocolversion INTEGER DEFAULT 1;")
        }

        // Existing zones get pricerange 1 and a board range of 0 to 0, so getBoardZoneByBoard
        // finds such a zone only for board 0 until zones are loaded again.
        if (previousVersion < 114) {
            instance.execSQL("ALTER TABLE boards_zones ADD COLUMN pricerange INTEGER DEFAULT 1;")

            instance.execSQL("ALTER TABLE boards_zones ADD COLUMN initialvalue INTEGER DEFAULT 0;")

            instance.execSQL("ALTER TABLE boards_zones ADD COLUMN finalvalue INTEGER DEFAULT 0;")
        }

        // The attribute tables were only made in onCreate, so an upgraded install may lack them.
        instance.execSQL("CREATE TABLE IF NOT EXISTS item_attributes(_id INTEGER PRIMARY KEY,name TEXT,barcodedigits INTEGER)")
        // Unlike the version blocks, these four statements run on every upgrade; IF NOT EXISTS
        // keeps a repeat run from failing and leaves existing rows alone.
        instance.execSQL("CREATE TABLE IF NOT EXISTS item_attribute_mapping(itemid TEXT,attributeid INTEGER,attributevalueid INTEGER,valueorder INTEGER,stockcontrol INTEGER,UNIQUE(itemid,attributeid,attributevalueid))")
        instance.execSQL("CREATE TABLE IF NOT EXISTS item_attribute_values(_id INTEGER,attributeid INTEGER,value TEXT,attributeorder INTEGER,tag TEXT,UNIQUE(_id,attributeid))")
        instance.execSQL("CREATE TABLE IF NOT EXISTS item_attribute_barcode_masks(_id INTEGER PRIMARY KEY,description TEXT,prefix TEXT,variablelength INTEGER,usecheckdigit INTEGER,idattributes TEXT,attributes TEXT)")
    }

    /**
     * Rebuilds queue so the columns sit in the order listed here. The copy names every column, so
     * values map by name, not by position. At the time it runs (version 112), queue must have
     * all of these 17 columns. protocolversion is added afterwards, at 113.
     */
    private fun renameExternalPaymentDetailColumn(databaseInstance: SQLiteDatabase) {
        //Creates a temporary queue.
        databaseInstance.execSQL("""
            CREATE TABLE temporary_queue (
                _id INTEGER PRIMARY KEY,
                time INTEGER DEFAULT 0,
                status INTEGER DEFAULT 0,
                tableid INTEGER DEFAULT 0,
                employee INTEGER DEFAULT 0,
                orders TEXT,
                action INTEGER DEFAULT 0,
                additionalinfo TEXT,
                externalpaymentdetails TEXT,
                error INTEGER DEFAULT 0,
                errordescription TEXT,
                tablelocation TEXT,
                customerdata TEXT,
                personsnumber INTEGER DEFAULT 0,
                guid TEXT,
                connectionkeepsending INTEGER DEFAULT 0,
                paymentdetails TEXT
            )
        """)

        //Copies queue to temporary_queue.
        databaseInstance.execSQL("INSERT INTO temporary_queue (_id,time,status,tableid,employee,orders,action,additionalinfo,externalpaymentdetails,error,errordescription,tablelocation,customerdata,personsnumber,guid,connectionkeepsending,paymentdetails) SELECT _id,time,status,tableid,employee,orders,action,additionalinfo,externalpaymentdetails,error,errordescription,tablelocation,customerdata,personsnumber,guid,connectionkeepsending,paymentdetails FROM queue;")

        //Deletes queue
        databaseInstance.execSQL("DROP TABLE queue;")

        //Rename temporary_queue to queue.
        databaseInstance.execSQL("ALTER TABLE temporary_queue RENAME TO queue;")
    }

    /**
     * Returns all users sorted by name; the cursor is closed after mapping, so the returned list
     * does not depend on it.
     */
    val users: ArrayList<MobileUser> get() {
        val result = instance.rawQuery("SELECT * FROM users ORDER BY name", null)
        val users = ArrayList<MobileUser>()

        while (result.moveToNext()) {
            users.add(MobileUser.fromCursor(result, 2))
        }

        result.close()

        return users
    }

    fun getUser(id: Int): MobileUser? {
        // Returns null when no user has this id.
        val result = instance.rawQuery("SELECT * FROM users WHERE _id = $id", null)
        var user: MobileUser? = null

        if (result.moveToFirst()) {
            user = MobileUser.fromCursor(result, 2)
        }

        result.close()

        return user
    }

    /**
     * Returns null when no board has this _id; unlike usedBoard, there is no match on name.
     */
    fun getBoard(id: Int): MobileBoard? {
        val result = instance.rawQuery("SELECT * FROM boards WHERE _id = $id", null)
        var board: MobileBoard? = null

        if (result.moveToFirst()) {
            board = MobileBoard.fromCursor(result)
        }

        result.close()

        return board
    }

    /**
     * -1 is the value the two-argument overload treats as "no zone filter".
     */
    fun getBoards(hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        return getBoards(-1, hideInactiveTables)
    }

    /**
     * zoneId -1 returns boards from every zone; any other value limits the list to that zone.
     * hideInactiveTables adds a test on inactive != 1 to either query.
     */
    fun getBoards(zoneId: Int, hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        val result: Cursor

        if (zoneId == -1)
            result = instance.rawQuery("SELECT * FROM boards" + if (hideInactiveTables) " WHERE inactive != 1" else "", null)
        else
            result = instance.rawQuery("SELECT * FROM boards WHERE zoneid = $zoneId" + if (hideInactiveTables) " AND inactive != 1" else "", null)

        val boards = ArrayList<MobileBoard>()

        while (result.moveToNext()) {
            boards.add(MobileBoard.fromCursor(result))
        }

        result.close()

        return boards
    }

    /**
     * A null or empty list falls back to every board. Otherwise the ids are joined with commas,
     * e.g. zones with ids 3 and 7 give "zoneid IN (3,7)".
     */
    fun getBoards(zones: ArrayList<MobileBoardZone>?, hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        if (zones == null || zones.size == 0)
            return getBoards(hideInactiveTables)

        var zonesIds = ""

        for (i in zones.indices) {
            zonesIds += zones[i].id

            if (i != zones.size - 1) {
                zonesIds += ","
            }
        }

        val result = instance.rawQuery("SELECT * FROM boards WHERE zoneid IN (" + zonesIds + ")" + if (hideInactiveTables) " AND inactive != 1" else "", null)
        val boards = ArrayList<MobileBoard>()

        while (result.moveToNext()) {
            boards.add(MobileBoard.fromCursor(result))
        }

        result.close()

        return boards
    }

    /**
     * lastuse is the millisecond time written by usedBoard; 0 means never used, so those boards
     * are left out, and the newest come first.
     */
    fun getRecentBoards(hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        val result = instance.rawQuery("SELECT * FROM boards WHERE lastuse != 0" + (if (hideInactiveTables) " AND inactive = 0" else "") + " ORDER BY lastuse DESC", null)
        val boards = ArrayList<MobileBoard>()

        while (result.moveToNext()) {
            boards.add(MobileBoard.fromCursor(result))
        }

        result.close()

        return boards
    }

    /**
     * Returns an empty list without a query when XDApplication.employee is 0, the value loadDemoDB
     * sets. Otherwise returns the boards whose initialuser equals the current employee.
     */
    fun getOwnBoards(hideInactiveTables: Boolean): ArrayList<MobileBoard> {
        if (XDApplication.employee == 0) {
            return ArrayList()
        }

        val result = instance.rawQuery("SELECT * FROM boards WHERE initialuser = " + XDApplication.employee + if (hideInactiveTables) " AND inactive = 0" else "", null)
        val boards = ArrayList<MobileBoard>()

        while (result.moveToNext()) {
            boards.add(MobileBoard.fromCursor(result))
        }

        result.close()

        return boards
    }

    /**
     * Uses the same filter as getRecentBoards, so the count matches the size of that list.
     */
    fun countRecentBoards(hideInactiveTables: Boolean): Int {
        val result = instance.rawQuery("SELECT count(*) FROM boards WHERE lastuse != 0" + if (hideInactiveTables) " AND inactive = 0" else "", null)
        var count = 0

        if (result.moveToFirst()) {
            count = result.getInt(0)
        }

        result.close()

        return count
    }

    /**
     * Returns 0 without a query when no employee is set, the same guard getOwnBoards uses.
     */
    fun countOwnBoards(hideInactiveTables: Boolean): Int {
        if (XDApplication.employee == 0) {
            return 0
        }

        val result = instance.rawQuery("SELECT count(*) FROM boards WHERE initialuser = + " + XDApplication.employee + if (hideInactiveTables) " AND inactive = 0" else "", null)
        var count = 0

        if (result.moveToFirst()) {
            count = result.getInt(0)
        }

        result.close()

        return count
    }

    /**
     * Stamps the current time in milliseconds on every board whose _id equals id or whose name is
     * the id as text. Example: id 12 updates the board with _id 12 and also a board named "12".
     */
    fun usedBoard(id: Long) {
        val values = ContentValues()

        values.put("lastuse", System.currentTimeMillis())

        instance.update("boards", values, "_id = $id OR name = '$id'", null)
    }

    /**
     * Uses the same _id-or-name match as usedBoard, so a board whose name is the number also
     * counts.
     */
    fun existsBoard(id: Long): Boolean {
        val result = instance.rawQuery("SELECT count(*) FROM boards WHERE _id = $id OR name = '$id'", null)
        var count = 0

        if (result.moveToFirst()) {
            count = result.getInt(0)
        }

        result.close()

        return count > 0
    }

    @JvmOverloads
    fun getBoardsZone(employee: Int = -1): ArrayList<MobileBoardZone> {
        val result = instance.rawQuery("SELECT * FROM boards_zones", null)
        val zones = ArrayList<MobileBoardZone>()

        while (result.moveToNext()) {
            zones.add(MobileBoardZone.fromCursor(result))
        }

        result.close()

        if (employee != -1 && zones.size > 0) {
            // The loop runs backwards so removeAt does not shift entries that are still unchecked.
            // Example: for zones A, B, C with B rejected, index 2 checks C, index 1 removes B, and
            // index 0 checks A.
            var index = zones.size - 1

            while (index >= 0) {
                if (!Utils.validateBoardEmployeePatternString(zones[index].authorizedEmployees, employee)) {
                    zones.removeAt(index)
                }

                index--
            }
        }

        return zones
    }

    /**
     * The argument is compared with boards_zones._id; null means no zone has that id.
     */
    fun getBoardZone(board: Int): MobileBoardZone? {
        val result = instance.rawQuery("SELECT * FROM boards_zones WHERE _id = $board", null)
        var zone: MobileBoardZone? = null

        if (result.moveToFirst()) {
            zone = MobileBoardZone.fromCursor(result)
        }

        result.close()

        return zone
    }

    /**
     * Finds the zone whose inclusive initialvalue to finalvalue range holds the board number.
     * Example: a zone with range 1 to 20 matches board 15 and board 20. If ranges overlap, the
     * first row returned wins.
     */
    fun getBoardZoneByBoard(board: Int): MobileBoardZone? {
        val result = instance.rawQuery("SELECT * FROM boards_zones WHERE $board BETWEEN initialvalue AND finalvalue", null)
        var zone: MobileBoardZone? = null

        if (result.moveToFirst()) {
            zone = MobileBoardZone.fromCursor(result)
        }

        result.close()

        return zone
    }

    /**
     * Maps every board row, with no inactive filter, to its status view.
     */
    val boardsStatus: ArrayList<MobileBoardStatus>
        get() {
            val result = instance.rawQuery("SELECT * FROM boards", null)
            val boardsStatus = ArrayList<MobileBoardStatus>()

            while (result.moveToNext()) {
                boardsStatus.add(MobileBoardStatus.fromCursor(result))
            }

            result.close()

            return boardsStatus
        }

    /**
     * Returns all boards with exactly this status value, inactive ones included.
     */
    fun getBoardsPerStatus(status: Int): ArrayList<MobileBoard> {
        val result = instance.rawQuery("SELECT * FROM boards WHERE status = $status", null)
        val boards = ArrayList<MobileBoard>()

        while (result.moveToNext()) {
            boards.add(MobileBoard.fromCursor(result))
        }

        result.close()

        return boards
    }

    /**
     * Uses the same _id-or-name match as usedBoard and returns the first matching row, or null.
     */
    fun getBoardsStatus(id: Long): MobileBoardStatus? {
        val result = instance.rawQuery("SELECT * FROM boards WHERE _id = $id OR name = '$id'", null)
        var board: MobileBoardStatus? = null

        if (result.moveToFirst()) {
            board = MobileBoardStatus.fromCursor(result)
        }

        result.close()

        return board
    }

    @JvmOverloads
    fun getItems(onlyShowVisible: Boolean = true): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT * FROM items" + (if (onlyShowVisible) " WHERE isvisible = 1" else "") + " ORDER BY name", null)
        val items = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            items.add(MobileItem.fromCursor(result, applicationId))
        }

        result.close()

        return items
    }

    /**
     * With getChildrenToo, the family id and all its descendants found by getAllChildren are
     * gathered into one list and read in a single IN query. Otherwise only items directly in
     * familyId are read. Order.By.toString throws IllegalArgumentException for an unknown
     * itemOrderBy.
     */
    fun getItems(familyId: Int, itemOrderBy: Int, familyOrderBy: Int, getChildrenToo: Boolean, onlyShowVisible: Boolean): ArrayList<MobileItem> {
        return if (getChildrenToo) {
            val families = ArrayList<Int>()
            families.add(familyId)

            MobileItemFamily.getAllChildren(this, familyId, families, familyOrderBy)

            getItemsFromList(families, itemOrderBy, onlyShowVisible)
        } else {
            val items = ArrayList<MobileItem>()
            var query = "SELECT * FROM items WHERE familyid = $familyId " + if (onlyShowVisible) " AND isvisible = 1" else ""
            query += " ORDER BY " + Order.By.toString(itemOrderBy)

            val result = instance.rawQuery(query, null)

            while (result.moveToNext()) {
                items.add(MobileItem.fromCursor(result, applicationId))
            }

            result.close()

            items
        }
    }

    /**
     * Order.By.toString throws for an unknown itemOrderBy before the query runs.
     */
    fun getFavoriteItems(itemOrderBy: Int, onlyShowVisible: Boolean): ArrayList<MobileItem> {
        val items = ArrayList<MobileItem>()
        val result = instance.rawQuery("SELECT * FROM items WHERE isfavorite = 1 " + (if (onlyShowVisible) " AND isvisible = 1" else "") + " ORDER BY " + Order.By.toString(itemOrderBy), null)

        while (result.moveToNext()) {
            items.add(MobileItem.fromCursor(result, applicationId))
        }

        result.close()

        return items
    }

    /**
     * Joins the ids with commas between them, e.g. [4, 9, 12] becomes "4,9,12". Items come back in
     * one list sorted by the given column, not grouped by family.
     */
    fun getItemsFromList(families: ArrayList<Int>, orderBy: Int, onlyShowVisible: Boolean): ArrayList<MobileItem> {
        var familiesIds = ""

        for (i in families.indices) {
            familiesIds = familiesIds + families[i].toString()

            if (i != families.size - 1) {
                familiesIds += ","
            }
        }

        val result = instance.rawQuery("SELECT * FROM items WHERE familyid IN ($familiesIds)" + (if (onlyShowVisible) " AND isvisible = 1" else "") + " ORDER BY " + Order.By.toString(orderBy), null)
        val items = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            items.add(MobileItem.fromCursor(result, applicationId))
        }

        result.close()

        return items
    }

    /**
     * stripQuotes is applied to the text before it is placed inside the LIKE patterns. The text
     * can match anywhere in the name or the id; SQLite's LIKE ignores ASCII case, so "cola" finds
     * "Coca Cola". Only the _id and name columns are selected for the three-argument fromCursor.
     */
    fun searchItems(searchText: String, onlyShowVisible: Boolean = true): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT _id,name FROM items WHERE (name LIKE '%" + searchText.stripQuotes() + "%' OR _id LIKE '%" + searchText.stripQuotes() + "%')" + (if (onlyShowVisible) " AND isvisible = 1" else "") + " ORDER BY name COLLATE NOCASE", null)
        val items = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            items.add(MobileItem.fromCursor(result, applicationId, 1))
        }

        result.close()

        return items
    }

    /**
     * Matches only names that start with the text, e.g. "co" finds "Coffee" but not "Hot Cocoa";
     * ids are not searched.
     */
    fun searchItemsImplicit(searchText: String, onlyShowVisible: Boolean): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT _id,name FROM items WHERE name LIKE '" + searchText.stripQuotes() + "%'" + (if (onlyShowVisible) " AND isvisible = 1" else "") + " ORDER BY name COLLATE NOCASE", null)
        val items = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            items.add(MobileItem.fromCursor(result, applicationId, 1))
        }

        result.close()

        return items
    }

    /**
     * The preference defaults to true, meaning hidden items are shown, so by default
     * onlyShowVisible is false and no visibility filter is applied.
     */
    fun getItem(id: String, cxt: Context): MobileItem? {
        return getItem(id, !PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("pref_key_showinvisibleitems", true))
    }

    /**
     * Null id returns null at once. With the default false, hidden items are returned too; the id
     * is quoted after stripQuotes.
     */
    fun getItem(id: String?, onlyShowVisible: Boolean = false): MobileItem? {
        if (id == null)
            return null

        val result = instance.rawQuery("SELECT * FROM items WHERE _id = '" + id.stripQuotes() + "'" + if (onlyShowVisible) " AND isvisible = 1" else "", null)
        var item: MobileItem? = null

        if (result.moveToFirst()) {
            item = MobileItem.fromCursor(result, applicationId)
        }

        result.close()

        return item
    }

    /**
     * Writes the decoded image to <itemsImagePath>/<itemId>.jpg, creating the folder first.
     * FileOutputStream replaces any earlier content, so a reload overwrites the old picture. Every
     * failure, including a null itemId, is logged and not thrown, so insertItem still completes.
     */
    private fun setItemImage(cxt: Context, itemId: String?, image: ByteArray) {
        val application = XDApplication.get(cxt)

        try {
            val itemImagePath = application.itemsImagePath
            val path = File(itemImagePath)

            path.mkdirs()

            val imageFile = File(path, "${itemId!!}.jpg")

            imageFile.createNewFile()

            val fileStream = FileOutputStream(imageFile)

            fileStream.write(image)
            fileStream.close()
        } catch (e: Exception) {
            WriteToLog.exception(cxt, e)
        }

    }

    /**
     * itemId is bound as an argument; an item with no barcodes returns an empty list.
     */
    fun getItemBarcodesById(itemId: String): ArrayList<MobileItemBarcode> {
        val result = instance.rawQuery("SELECT * FROM item_barcodes WHERE itemid = ?", arrayOf(itemId))
        val barcodes = ArrayList<MobileItemBarcode>()

        while (result.moveToNext()) {
            barcodes.add(MobileItemBarcode.fromCursor(result))
        }

        result.close()

        return barcodes
    }

    /**
     * barcode is the table's primary key, so at most one row matches; null when the code is
     * unknown.
     */
    fun getItemBarcode(barcode: String): MobileItemBarcode? {
        val result = instance.rawQuery("SELECT * FROM item_barcodes WHERE barcode = ?", arrayOf(barcode))
        var itemBarcode: MobileItemBarcode? = null

        if (result.moveToFirst()) {
            itemBarcode = MobileItemBarcode.fromCursor(result)
        }

        result.close()

        return itemBarcode
    }

    /**
     * Returns every mask row each time it is read; nothing is cached.
     */
    val attributeBarcodeMasks: ArrayList<ItemAttributeBarcodeMask>
        get() {
            val result = instance.rawQuery("SELECT * FROM item_attribute_barcode_masks", null)
            val masks = ArrayList<ItemAttributeBarcodeMask>()

            while (result.moveToNext()) {
                masks.add(ItemAttributeBarcodeMask.fromCursor(result))
            }

            result.close()

            return masks
        }

    /**
     * Joins mapping rows to their attribute and groups by attributeid, so each attribute appears
     * once. Example: [2, 5] gives "IN (2,5)". stockcontrol and attributevalueid come from one of
     * that attribute's mapping rows, and an attribute with no mapping row is not returned because
     * of the inner join.
     */
    fun getItemAttributesFromList(attributeIds: ArrayList<Int>): ArrayList<ItemAttribute> {
        var stringIds = ""
        for (attributeId in attributeIds) {
            if (stringIds.isNotEmpty()) {
                stringIds += ","
            }

            stringIds += attributeId
        }

        val inStatement = "($stringIds)"
        val query = "SELECT item_attributes._id,item_attributes.name, item_attributes.barcodedigits, item_attribute_mapping.stockcontrol, item_attribute_mapping.attributevalueid FROM item_attribute_mapping INNER JOIN item_attributes ON item_attributes._id = item_attribute_mapping.attributeid WHERE attributeid IN $inStatement GROUP BY attributeid ORDER BY valueorder ASC"

        val result = instance.rawQuery(query, null)
        val attributes = ArrayList<ItemAttribute>()

        while (result.moveToNext()) {
            attributes.add(ItemAttribute.fromCursor(result))
        }

        result.close()

        return attributes
    }

    /**
     * Loads the attribute, then its values. valueId 0, the default, loads every value of the
     * attribute. Any other id loads only that value, leaving the list empty if it does not exist,
     * and null gives an empty list. Returns null when the attribute has no mapping row.
     */
    fun getItemAttribute(attributeId: Int?, valueId: Int? = 0): ItemAttribute? {
        val query = "SELECT item_attributes._id,item_attributes.name,item_attributes.barcodedigits,item_attribute_mapping.stockcontrol,item_attribute_mapping.attributevalueid FROM item_attribute_mapping  INNER JOIN item_attributes  ON item_attributes._id = item_attribute_mapping.attributeid  WHERE attributeid = $attributeId  GROUP BY attributeid  ORDER BY valueorder ASC"

        val result = instance.rawQuery(query, null)
        var itemAttribute: ItemAttribute? = null

        if (result.moveToFirst()) {
            itemAttribute = ItemAttribute.fromCursor(result)

            if (valueId != null && valueId == 0) {
                itemAttribute.values = getItemAttributeValuesFromAttribute(itemAttribute.id)
            } else {
                itemAttribute.values = ArrayList()

                val value = if (valueId != null) getItemAttributeValues(itemAttribute.id, valueId) else null

                if (value != null) {
                    itemAttribute.values!!.add(value)
                }
            }
        }

        result.close()

        return itemAttribute
    }

    /**
     * Filters on both _id and attributeid, because value ids are only unique within one attribute.
     */
    private fun getItemAttributeValues(attributeId: Int, valueId: Int): ItemAttributeValue? {
        val result = instance.rawQuery("SELECT * FROM item_attribute_values WHERE _id = $valueId AND attributeid = $attributeId", null)
        var attributeValue: ItemAttributeValue? = null

        if (result.moveToFirst()) {
            attributeValue = ItemAttributeValue.fromCursor(result)
        }

        result.close()

        return attributeValue
    }

    /**
     * No ORDER BY is given, so values come back in the order SQLite returns them.
     */
    private fun getItemAttributeValuesFromAttribute(attributeId: Int): ArrayList<ItemAttributeValue> {
        val result = instance.rawQuery("SELECT * FROM item_attribute_values WHERE attributeid = $attributeId", null)
        val attributeValues = ArrayList<ItemAttributeValue>()

        while (result.moveToNext()) {
            attributeValues.add(ItemAttributeValue.fromCursor(result))
        }

        result.close()

        return attributeValues
    }

    /**
     * A null menuId returns every composition row with no ordering. A menu id is bound as an
     * argument, and rows are sorted by level and then position.
     */
    @JvmOverloads
    fun getMenuCompositions(menuId: String? = null): ArrayList<MobileMenuComposition> {
        val result: Cursor

        if (menuId == null)
            result = instance.rawQuery("SELECT * FROM menus_compositions", null)
        else
            result = instance.rawQuery("SELECT * FROM menus_compositions WHERE menuid = ? ORDER BY linelevel,lineposition", arrayOf(menuId))

        val compositions = ArrayList<MobileMenuComposition>()

        while (result.moveToNext()) {
            compositions.add(MobileMenuComposition.fromCursor(result))
        }

        result.close()

        return compositions
    }

    /**
     * Returns the position-1 row of each level of the menu, level by level.
     */
    fun getAutomaticItems(menuId: String): ArrayList<MobileMenuComposition> {
        val result = instance.rawQuery("SELECT * FROM menus_compositions WHERE menuid = ? AND lineposition = 1 ORDER BY linelevel,lineposition", arrayOf(menuId))
        val compositions = ArrayList<MobileMenuComposition>()

        while (result.moveToNext()) {
            compositions.add(MobileMenuComposition.fromCursor(result))
        }

        result.close()

        return compositions
    }

    /**
     * menuId is bound; linelevel is inserted as an integer, and rows are sorted by position within
     * the level.
     */
    fun getMenuCompositions(menuId: String, linelevel: Int): ArrayList<MobileMenuComposition> {
        val result = instance.rawQuery("SELECT * FROM menus_compositions WHERE menuid = ? AND linelevel = " + linelevel + " ORDER BY lineposition", arrayOf(menuId))
        val compositions = ArrayList<MobileMenuComposition>()

        while (result.moveToNext()) {
            compositions.add(MobileMenuComposition.fromCursor(result))
        }

        result.close()

        return compositions
    }

    /**
     * Looks for the item's own row at this level first. If there is none, it falls back to the
     * family row for the item's family. getItem returns null for an unknown item, and the !! then
     * throws NullPointerException.
     */
    fun getMenuComposition(menuId: String, itemId: String, lineLevel: Int): MobileMenuComposition? {
        val result = instance.rawQuery("SELECT * FROM menus_compositions WHERE menuid = ? AND itemid = ? AND linelevel = $lineLevel ORDER BY lineposition", arrayOf(menuId, itemId))
        var composition: MobileMenuComposition?

        if (result.moveToFirst()) {
            composition = MobileMenuComposition.fromCursor(result)
        } else {
            val item = getItem(itemId)

            composition = getMenuComposition(menuId, item!!.familyId, lineLevel)
        }

        result.close()

        return composition
    }

    fun getMenuComposition(menuId: String, familyId: Int, lineLevel: Int): MobileMenuComposition? {
        // In LIKE, the _ after FAMI matches any single character, so the pattern means "ends with
        // FAMI, one character, then the id", e.g. FAMI_7 for family 7.
        val result = instance.rawQuery("SELECT * FROM menus_compositions WHERE menuid = ? AND itemid LIKE '%FAMI_$familyId' AND linelevel = $lineLevel ORDER BY lineposition", arrayOf(menuId))
        var composition: MobileMenuComposition? = null

        if (result.moveToFirst()) {
            composition = MobileMenuComposition.fromCursor(result)
        }

        result.close()

        return composition
    }

    /**
     * Builds the pickable items for one menu level. A normal row adds that item, including hidden
     * ones, and silently skips ids that are no longer in items. A family row adds the family's
     * direct items, hidden ones included.
     */
    fun getMenuItems(menuId: String, lineLevel: Int, itemOrderBy: Int): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT * FROM menus_compositions WHERE menuid = ? AND linelevel = $lineLevel ORDER BY lineposition", arrayOf(menuId))
        val items = ArrayList<MobileItem>()
        var menuPrice = 0.0

        while (result.moveToNext()) {
            val itemId = result.getString(result.getColumnIndex("itemid"))

            menuPrice = result.getDouble(result.getColumnIndex("itemprice"))

            if (!itemId.contains("FAMI_")) {
                val item = getItem(itemId, false)

                if (item != null)
                    items.add(item)
            } else {
                // The family id is the second part after splitting on underscores. Example:
                // "FAMI_12" splits into "FAMI" and "12", giving 12; a part that is not a number
                // makes toInt throw NumberFormatException.
                val familyId = itemId
                        .split("_".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1]
                        .toInt()

                items.addAll(getItems(familyId, itemOrderBy, 0, false, false))
            }
        }

        // Walks backwards so removeAt does not skip entries. Items that MobileItem.isComplex
        // reports as complex are removed, and each kept item has retailPrice1 set to menuPrice.
        var index = items.size - 1

        while (index >= 0) {
            if (MobileItem.isComplex(items[index])) {
                items.removeAt(index)
            } else {
                items[index].retailPrice1 = menuPrice
            }

            index--
        }

        result.close()

        return items
    }

    /**
     * Returns one row per level above startingPoint; GROUP BY linelevel makes lineheader come from
     * one of that level's rows.
     */
    fun getMenuHeaders(menuId: String, startingPoint: Int): ArrayList<Pair<Int, String>> {
        val query = "SELECT linelevel,lineheader FROM menus_compositions WHERE menuid = ? AND linelevel > $startingPoint GROUP BY linelevel ORDER BY linelevel"
        val result = instance.rawQuery(query, arrayOf(menuId))
        val headers = ArrayList<Pair<Int, String>>()

        while (result.moveToNext()) {
            if (result.getString(0).isNotEmpty()) {
                headers.add(Pair(result.getInt(0), result.getString(1)))
            }
        }

        result.close()

        return headers
    }

    /**
     * Returns every pizza configuration, unordered.
     */
    fun getPizzaConfigs(): ArrayList<MobilePizzaConfig> {
        val result = instance.rawQuery("SELECT * FROM pizza_config", null)
        val pizzas = ArrayList<MobilePizzaConfig>()

        while (result.moveToNext()) {
            pizzas.add(MobilePizzaConfig.fromCursor(result))
        }

        result.close()

        return pizzas
    }

    /**
     * itemkeyid is bound; null when the item has no pizza configuration.
     */
    fun getPizzaConfig(pizzaId: String): MobilePizzaConfig? {
        val result = instance.rawQuery("SELECT * FROM pizza_config WHERE itemkeyid = ?", arrayOf(pizzaId))
        var config: MobilePizzaConfig? = null

        if (result.moveToFirst()) {
            config = MobilePizzaConfig.fromCursor(result)
        }

        result.close()

        return config
    }

    /**
     * Id sorts by itemkeyid and Name by description. Unlike Order.By.toString, any other value,
     * Price included, adds no ORDER BY and does not throw.
     */
    fun getPizzaConfigItem(pizzaId: Int, type: Int, itemOrderBy: Int): ArrayList<MobilePizzaConfigItem> {
        var query = "SELECT * FROM pizza_config_items WHERE pizzaconfigid = '$pizzaId' AND type = $type"

        when (itemOrderBy) {
            Order.By.Id -> query += " ORDER BY itemkeyid"
            Order.By.Name -> query += " ORDER BY description"
        }

        val result = instance.rawQuery(query, null)
        val items = ArrayList<MobilePizzaConfigItem>()

        while (result.moveToNext()) {
            items.add(MobilePizzaConfigItem.fromCursor(result))
        }

        result.close()

        return items
    }

    /**
     * Returns the catalog items listed for this configuration and type. Type 4 also appends one
     * entry per configuration item, with an empty id and the description as its name, so entries
     * that are not items in the catalog still appear. Order.By.toString throws for an unknown
     * order.
     */
    fun getItemsFromPizza(pizzaId: Int, type: Int, itemOrderBy: Int): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT * FROM items WHERE _id IN (SELECT itemkeyid FROM pizza_config_items WHERE pizzaconfigid = '$pizzaId' AND type = $type) ORDER BY " + Order.By.toString(itemOrderBy), null)
        val items = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            items.add(MobileItem.fromCursor(result, applicationId))
        }

        result.close()

        if (type == 4) {
            //Add the other observations non related to any item.
            for (pizzaConfigItem in getPizzaConfigItem(pizzaId, type, itemOrderBy)) {
                items.add(MobileItem("", pizzaConfigItem.description))
            }
        }

        return items
    }

    /**
     * The same items_complements table holds complements as type 0, associates as type 1 and
     * dosage as type 2. Each has-method returns whether any row exists, and each get-method
     * returns the matching items sorted by name.
     */
    fun hasComplements(itemId: String): Boolean {
        val result = instance.rawQuery("SELECT complementid FROM items_complements WHERE itemid = ? AND type = 0 ORDER BY type DESC", arrayOf(itemId))
        val hasComplements = result.moveToFirst()

        result.close()

        return hasComplements
    }

    /**
     * Complement ids that no longer exist in items are left out, because the outer query reads
     * items.
     */
    fun getComplements(itemId: String): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT * FROM items WHERE _id IN (SELECT complementid FROM items_complements WHERE itemid = ? AND type = 0 ORDER BY type DESC) ORDER BY name", arrayOf(itemId))
        val complements = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            complements.add(MobileItem.fromCursor(result, applicationId))
        }

        result.close()

        return complements
    }

    /**
     * Reads complements attached to a whole family, not to one item; familyId is inserted as an
     * integer.
     */
    fun getFamilyComplements(familyId: Int): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT * FROM items WHERE _id IN (SELECT complementid FROM items_families_complements WHERE familyid = $familyId) ORDER BY name", null)
        val familyComplements = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            familyComplements.add(MobileItem.fromCursor(result, applicationId))
        }

        result.close()

        return familyComplements
    }

    /**
     * Same check as hasComplements, for type 1 rows.
     */
    fun hasAssociates(itemId: String): Boolean {
        val result = instance.rawQuery("SELECT complementid FROM items_complements WHERE itemid = ? AND type = 1 ORDER BY type DESC", arrayOf(itemId))
        val hasAssociates = result.moveToFirst()

        result.close()

        return hasAssociates
    }

    /**
     * Same query as getComplements, for type 1 rows.
     */
    fun getAssociates(itemId: String): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT * FROM items WHERE _id IN (SELECT complementid FROM items_complements WHERE itemid = ? AND type = 1 ORDER BY type DESC) ORDER BY name", arrayOf(itemId))
        val associates = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            associates.add(MobileItem.fromCursor(result, applicationId))
        }

        result.close()

        return associates
    }

    /**
     * Same check as hasComplements, for type 2 rows.
     */
    fun hasDosage(itemId: String): Boolean {
        val result = instance.rawQuery("SELECT complementid FROM items_complements WHERE itemid = ? AND type = 2 ORDER BY type DESC", arrayOf(itemId))
        val hasDosage = result.moveToFirst()

        result.close()

        return hasDosage
    }

    /**
     * Same query as getComplements, for type 2 rows.
     */
    fun getDosage(itemId: String): ArrayList<MobileItem> {
        val result = instance.rawQuery("SELECT * FROM items WHERE _id IN (SELECT complementid FROM items_complements WHERE itemid = ? AND type = 2 ORDER BY type DESC) ORDER BY name", arrayOf(itemId))
        val dosage = ArrayList<MobileItem>()

        while (result.moveToNext()) {
            dosage.add(MobileItem.fromCursor(result, applicationId))
        }

        result.close()

        return dosage
    }

    /**
     * Only Id and Name are accepted, because items_families has no retailprice1 column, which is
     * the column Order.By.Price names.
     */
    fun getItemsFamilies(orderBy: Int): ArrayList<MobileItemFamily> {
        if (orderBy != Order.By.Id && orderBy != Order.By.Name) {
            throw IllegalArgumentException("Order is invalid.")
        }

        val result = instance.rawQuery("SELECT * FROM items_families ORDER BY " + Order.By.toString(orderBy), null)
        val families = ArrayList<MobileItemFamily>()

        while (result.moveToNext()) {
            families.add(MobileItemFamily.fromCursor(result))
        }

        result.close()

        return families
    }

    fun getItemFamily(familyId: Int): MobileItemFamily? {
        val result = instance.rawQuery("SELECT * FROM items_families WHERE _id = $familyId", null)
        var family: MobileItemFamily? = null

        if (result.moveToFirst()) {
            family = MobileItemFamily.fromCursor(result)
        }

        result.close()

        return family
    }

    /**
     * Parent id 0 stands for families at the top level.
     */
    fun getItemsFamiliesWithoutParent(orderBy: Int): ArrayList<MobileItemFamily> {
        return getItemsFamiliesFromParent(0, orderBy)
    }

    /**
     * Returns only visible children of the parent. A family whose id is Integer.MAX_VALUE is moved
     * to the front. The break right after the move ends the loop over the list that was just
     * changed, so iteration does not continue over it.
     */
    fun getItemsFamiliesFromParent(parentId: Int, orderBy: Int): ArrayList<MobileItemFamily> {
        if (orderBy != Order.By.Id && orderBy != Order.By.Name) {
            throw IllegalArgumentException("Order is invalid.")
        }

        val result = instance.rawQuery("SELECT * FROM items_families WHERE parentid = $parentId AND visible = 1 ORDER BY " + Order.By.toString(orderBy), null)
        val families = ArrayList<MobileItemFamily>()

        while (result.moveToNext()) {
            families.add(MobileItemFamily.fromCursor(result))
        }

        for (family in families) {
            if (family.id == Integer.MAX_VALUE) {
                families.remove(family)
                families.add(0, family)

                break
            }
        }

        result.close()

        return families
    }

    /**
     * Returns the parent family itself first, when it exists, then all its children, hidden ones
     * included. There is no Id-or-Name check here, so Price reaches the query as retailprice1.
     */
    fun getItemsFamiliesFromParentInclusive(parentId: Int, orderBy: Int): ArrayList<MobileItemFamily> {
        val result = instance.rawQuery("SELECT * FROM items_families WHERE parentid = $parentId ORDER BY " + Order.By.toString(orderBy), null)
        val families = ArrayList<MobileItemFamily>()
        val mainFamily = getItemFamily(parentId)

        if (mainFamily != null)
            families.add(mainFamily)

        while (result.moveToNext()) {
            families.add(MobileItemFamily.fromCursor(result))
        }

        result.close()

        return families
    }

    /**
     * Counts every favorite, visible or not.
     */
    fun countFavorites(): Int {
        val result = instance.rawQuery("SELECT count(*) FROM items WHERE isfavorite = 1", null)
        var count = 0

        if (result.moveToFirst()) {
            count = result.getInt(0)
        }

        result.close()

        return count
    }

    /**
     * Counts all children, hidden ones included, unlike getItemsFamiliesFromParent.
     */
    fun countItemsFamiliesFromParent(parentId: Int): Int {
        val result = instance.rawQuery("SELECT count(*) FROM items_families WHERE parentid = $parentId", null)
        var count = 0

        if (result.moveToFirst()) {
            count = result.getInt(0)
        }

        result.close()

        return count
    }

    /**
     * Status 0 reads the whole queue; 1, 2, 3 and 4 read that status only; any other value throws
     * IllegalArgumentException. Pages start at 1: with limit 100, page 1 gives OFFSET 0 and page 3
     * gives OFFSET 200. Rows are sorted by _id in the direction from Order.toString.
     */
    fun getActions(parseOrders: Boolean, status: Short, page: Int, order: Int, limit: Int = 100): ArrayList<MobileAction> {
        val query: String

        when (status.toInt()) {
            0 ->
                query = "SELECT * FROM queue"
            1, 3, 2, 4 ->
                query = "SELECT * FROM queue WHERE status = $status"
            else -> throw IllegalArgumentException("Queue status is invalid.")
        }

        val orderQuery = query + " ORDER BY _id " + Order.toString(order) + " "
        val limitQuery = orderQuery + " LIMIT " + limit + " OFFSET " + (page - 1) * limit
        val result = instance.rawQuery(limitQuery, null)
        val actions = ArrayList<MobileAction>()

        while (result.moveToNext()) {
            actions.add(MobileAction.fromCursor(result, parseOrders))
        }

        result.close()

        return actions
    }

    /**
     * -1 returns null without a query.
     */
    fun getAction(id: Int, parseOrders: Boolean): MobileAction? {
        if (id == -1) {
            return null
        }

        val result = instance.rawQuery("SELECT * FROM queue WHERE _id = $id LIMIT 1", null)
        var action: MobileAction? = null

        if (result.moveToFirst()) {
            action = MobileAction.fromCursor(result, parseOrders)
        }

        result.close()

        return action
    }

    fun getServerSettings(): ArrayList<MobileServerSettings> {
        val result = instance.rawQuery("SELECT * FROM server_settings", null)
        val settings = ArrayList<MobileServerSettings>()

        while (result.moveToNext()) {
            settings.add(MobileServerSettings.fromCursor(result))
        }

        result.close()

        return settings
    }

    /**
     * If no row exists for the key, the value comes from MobileConstants.getDefaultServerSetting
     * instead.
     */
    fun getServerSetting(key: String): String {
        val result = instance.rawQuery("SELECT value FROM server_settings WHERE _id = ?", arrayOf(key))
        var setting: String

        if (result.moveToFirst()) {
            setting = result.getString(0)
        } else {
            setting = MobileConstants.getDefaultServerSetting(application, key)
        }

        result.close()

        return setting
    }

    /**
     * Returns all payment types, unordered.
     */
    fun getPaymentTypes(): ArrayList<MobilePaymentType> {
        val result = instance.rawQuery("SELECT * FROM payment_types", null)
        val paymentTypes = ArrayList<MobilePaymentType>()

        while (result.moveToNext()) {
            paymentTypes.add(MobilePaymentType.fromCursor(result))
        }

        result.close()

        return paymentTypes
    }

    /**
     * Chains one bound test per mechanism, e.g. ["A", "B"] gives "WHERE paymentmechanism = ? OR
     * paymentmechanism = ?" with arguments A and B. An empty list adds no WHERE and returns every
     * type.
     */
    fun getPaymentTypes(paymentMechanisms: List<String>): ArrayList<MobilePaymentType> {
        var query = "SELECT * FROM payment_types "
        val arguments = ArrayList<String>()

        paymentMechanisms.forEachIndexed { index, mechanism ->
            val operator = if (index == 0) "WHERE" else "OR"

            query += "$operator paymentmechanism = ? "
            arguments.add(mechanism)
        }

        val paymentTypes = ArrayList<MobilePaymentType>()

        // Inside run, this is the cursor, so moveToNext and close refer to it.
        instance.rawQuery(query, arguments.toTypedArray()).run {
            while (moveToNext()) {
                paymentTypes.add(MobilePaymentType.fromCursor(this))
            }

            close()
        }

        return paymentTypes
    }

    /**
     * Returns null when no payment type has this id.
     */
    fun getPaymentType(id: Int): MobilePaymentType? {
        val result = instance.rawQuery("SELECT * FROM payment_types WHERE _id = $id", null)
        var paymentType: MobilePaymentType? = null

        if (result.moveToFirst()) {
            paymentType = MobilePaymentType.fromCursor(result)
        }

        result.close()

        return paymentType
    }

    /**
     * Paging works as in getActions: page 1 with limit 100 gives OFFSET 0. Order.toString throws
     * for an unknown order.
     */
    fun getMessages(userId: Int, page: Int, order: Int, limit: Int = 100): ArrayList<InboxBE> {
        val query = "SELECT * FROM inbox WHERE receiver = $userId"
        val orderQuery = query + " ORDER BY _id " + Order.toString(order) + " "
        val limitQuery = orderQuery + " LIMIT " + limit + " OFFSET " + (page - 1) * limit
        val result = instance.rawQuery(limitQuery, null)
        val actions = ArrayList<InboxBE>()

        while (result.moveToNext()) {
            actions.add(InboxBE.fromCursor(result))
        }

        result.close()

        return actions
    }

    /**
     * Returns every barcode mask, unordered.
     */
    fun getBarcodeMaskList(): ArrayList<BarcodeMaskBE> {
        val result = instance.rawQuery("SELECT * FROM barcode_mask", null)
        val barcodeMaskList = ArrayList<BarcodeMaskBE>()

        while (result.moveToNext()) {
            barcodeMaskList.add(BarcodeMaskBE.fromCursor(result))
        }

        result.close()

        return barcodeMaskList
    }

    /**
     * Status 0 counts the whole queue, and 1 counts status 1 only. Both 2 and 3 return the
     * combined count of statuses 2 and 3. Any other value throws, 4 included, which getActions
     * does accept.
     */
    @JvmOverloads
    fun countOnQueue(status: Short = 0): Int {
        val result: Cursor

        when (status.toInt()) {
            0 ->
                result = instance.rawQuery("SELECT count(*) FROM queue", null)
            1 ->
                result = instance.rawQuery("SELECT count(*) FROM queue WHERE status = $status", null)
            3, 2 ->
                result = instance.rawQuery("SELECT count(*) FROM queue WHERE status = 3 OR status = 2", null)
            else ->
                throw IllegalArgumentException("Queue status is invalid.")
        }

        var count = 0

        if (result.moveToFirst()) {
            count = result.getInt(0)
        }

        result.close()

        return count
    }

    /**
     * Counts messages for one receiver that are in the given messagestatus, e.g. status 0 for
     * those not yet marked by markMessageAsRead.
     */
    fun countMessages(status: Int, receiver: Int): Int {
        val query = """SELECT count(*)
                        FROM inbox
                        WHERE messagestatus = $status
                        AND receiver = $receiver
                      """

        val result = instance.rawQuery(query, null)
        var count = 0

        if (result.moveToFirst()) {
            count = result.getInt(0)
        }

        result.close()

        return count
    }

    /**
     * The status update and the three updates below change one queue row by _id; an unknown id
     * changes nothing and raises no error.
     */
    fun updateActionStatus(id: Int, status: Short) {
        val values = ContentValues()

        values.put("status", status)

        instance.update("queue", values, "_id = $id", null)
    }

    /**
     * A null error clears the row: error becomes 0 and errordescription becomes NULL. Otherwise
     * the exception's code and description are stored.
     */
    fun updateActionError(id: Int, error: MobileException?) {
        val values = ContentValues()

        if (error == null) {
            values.put("error", 0)
            values.put("errordescription", null as String?)
        } else {
            values.put("error", error.code)
            values.put("errordescription", error.description)
        }

        instance.update("queue", values, "_id = $id", null)
    }

    fun updateActionTime(id: Int, time: Long) {
        val values = ContentValues()

        values.put("time", time)

        instance.update("queue", values, "_id = $id", null)
    }

    fun updateActionEmployee(id: Int, employee: Int) {
        val values = ContentValues()

        values.put("employee", employee)

        instance.update("queue", values, "_id = $id", null)
    }

    /**
     * Sets messagestatus to 1, the value markMessageAsRead uses for a read message.
     */
    fun markMessageAsRead(id: Int) {
        val values = ContentValues()

        values.put("messagestatus", 1)

        instance.update("inbox", values, "_id = $id", null)
    }

    /**
     * insertOrThrow throws on a duplicate _id, so resetItems has to run before a full reload. A
     * non-empty image is decoded from Base64 and written to disk after the row is inserted.
     */
    fun insertItem(cxt: Context, obj: MobileItem) {
        val values = MobileItem.getValues(obj, applicationId)

        instance.insertOrThrow("items", "_id", values)

        if (obj.image.isNullOrEmpty().not()) {
            setItemImage(cxt, obj.id, Base64.decode(obj.image, Base64.DEFAULT))
        }
    }

    /**
     * The id is bound as an argument; handleSystemMessage uses this to apply availability changes
     * that arrive through the inbox.
     */
    fun updateItemAvailability(id: String, restrictedAvailability: Int, unavailableUntil: Long) {
        val values = ContentValues()

        values.put("restrictedavailability", restrictedAvailability)
        values.put("unavailableuntil", unavailableUntil)

        instance.update("items", values, "_id = ?", arrayOf(id))
    }

    /**
     * Attributes are stored as a Gson JSON string, or an empty string when absent. A barcode that
     * is already stored keeps its first row because of CONFLICT_IGNORE.
     */
    fun insertItemBarcodes(obj: MobileItemBarcode) {
        val attributes = if (obj.attributes != null) Gson().toJson(obj.attributes) else ""
        val values = MobileItemBarcode.getValues(obj, attributes)

        instance.insertWithOnConflict("item_barcodes", "barcode", values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * The UNIQUE(menuid,itemid) constraint makes a repeated pair throw here.
     */
    fun insertMenuComposition(obj: MobileMenuComposition) {
        val values = MobileMenuComposition.getValues(obj)

        instance.insertOrThrow("menus_compositions", null, values)
    }

    fun insertPizzaConfig(obj: MobilePizzaConfig) {
        val values = MobilePizzaConfig.getValues(obj)

        instance.insertOrThrow("pizza_config", null, values)
    }

    fun insertPizzaConfigItem(obj: MobilePizzaConfigItem) {
        val values = MobilePizzaConfigItem.getValues(obj)

        instance.insertOrThrow("pizza_config_items", "_id", values)
    }

    /**
     * A duplicate family _id throws; resetItemsFamilies empties the table before a reload.
     */
    fun insertItemFamily(obj: MobileItemFamily) {
        val values = MobileItemFamily.getValues(obj)

        instance.insertOrThrow("items_families", "_id", values)
    }

    /**
     * Repeated item and complement pairs are skipped silently through CONFLICT_IGNORE and the
     * table's UNIQUE constraint.
     */
    fun insertItemComplement(obj: MobileItemComplement) {
        val values = MobileItemComplement.getValues(obj)

        instance.insertWithOnConflict("items_complements", "itemid", values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * Unlike insertItemComplement, a repeated family and complement pair throws
     * SQLiteConstraintException here, because of the UNIQUE constraint.
     */
    fun insertItemFamilyComplement(obj: MobileItemFamilyComplement) {
        val values = MobileItemFamilyComplement.getValues(obj)

        instance.insertOrThrow("items_families_complements", "familyid", values)
    }

    /**
     * A null password is replaced on the passed object with the SHA-256 hash of the empty string
     * before the row is built. A non-empty image is decoded from Base64 and written to a file.
     */
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun insertUser(cxt: Context, obj: MobileUser) {
        if (obj.password == null) {
            obj.password = Hash.GetSHA256("")
        }

        val values = MobileUser.getValues(obj, applicationId)

        instance.insertOrThrow("users", "_id", values)

        if (obj.image.isNullOrEmpty().not()) {
            setUserImage(cxt, obj, Base64.decode(obj.image, Base64.DEFAULT))
        }
    }

    /**
     * Writes to the path that user.getImagePath builds from usersImagePath. Unlike setItemImage,
     * it does not create the folder first; resetUsers creates it with mkdirs. Failures are logged
     * and not thrown.
     */
    private fun setUserImage(cxt: Context, user: MobileUser, image: ByteArray) {
        val application = XDApplication.get(cxt)

        try {
            val userImage = File(user.getImagePath(application.usersImagePath))

            userImage.createNewFile()

            val fileStream = FileOutputStream(userImage)

            fileStream.write(image)
            fileStream.close()
        } catch (e: Exception) {
            WriteToLog.exception(cxt, e)
        }

    }

    /**
     * Overwrites every column that MobileBoard.getValues provides, for the row with this _id.
     */
    fun updateBoard(obj: MobileBoard) {
        val values = MobileBoard.getValues(obj)

        instance.update("boards", values, "_id = " + obj.id, null)
    }

    fun insertBoard(obj: MobileBoard) {
        val values = MobileBoard.getValues(obj)

        instance.insertOrThrow("boards", "_id", values)
    }

    fun insertPaymentType(obj: MobilePaymentType) {
        val values = MobilePaymentType.getValues(obj)

        instance.insertOrThrow("payment_types", "_id", values)
    }

    fun insertBoardZone(obj: MobileBoardZone) {
        val values = MobileBoardZone.getValues(obj)

        instance.insertOrThrow("boards_zones", "_id", values)
    }

    /**
     * Tries to insert the board; insertWithOnConflict returns -1 when the _id already exists. In
     * that case the same values are written as an update without zoneid, so an existing board
     * keeps its zone and gets the other fields. Example: a status for existing board 5 updates
     * board 5, and its zone stays unchanged.
     */
    fun insertBoardStatus(obj: MobileBoardStatus) {
        val values = MobileBoardStatus.getValues(obj)
        val identifier = instance.insertWithOnConflict("boards", null, values, SQLiteDatabase.CONFLICT_IGNORE)

        if (identifier.toInt() == -1) {
            values.remove("zoneid")
            instance.update("boards", values, "_id = " + obj.id, null)
        }
    }

    fun insertServerSettings(obj: MobileServerSettings) {
        val values = MobileServerSettings.getValues(obj)

        instance.insertOrThrow("server_settings", "_id", values)
    }

    /**
     * Messages of type 4 are not stored; they go to handleSystemMessage. Any other type is
     * inserted, and an _id that already exists is ignored.
     */
    fun insertMessages(obj: InboxBE) {
        when (obj.messageType) {
            4 -> {
                handleSystemMessage(obj)
            }
            else -> {
                val values = InboxBE.getValues(obj)

                instance.insertWithOnConflict("inbox", "_id", values, SQLiteDatabase.CONFLICT_IGNORE)
            }
        }
    }

    fun insertBarcodeMask(obj: BarcodeMaskBE) {
        val values = BarcodeMaskBE.getValues(obj)

        instance.insertOrThrow("barcode_mask", "_id", values)
    }

    /**
     * Handles only messages that start with "MobileItem{". That prefix is cut down to "{", so the
     * rest parses as a MobileItem JSON object, and its availability fields are written to the
     * item's row. Any other text is ignored, and a null message throws.
     */
    fun handleSystemMessage(obj: InboxBE){
        if( obj.message!!.startsWith("MobileItem{") ){
            val item = Gson().fromJson(obj.message!!.replace("MobileItem{", "{"), MobileItem::class.java)
            if( item != null ){
                updateItemAvailability(item.id!!, item.restrictedAvailability, item.unavailableUntil)
            }
        }
    }

    /**
     * An action with employeeId 0 is not queued; a Toast is shown and nothing is written.
     * Otherwise a duplicate _id throws.
     */
    fun sendToQueue(obj: MobileAction) {
        if (obj.employeeId == 0) {
            Toast.makeText(context, R.string.noway, Toast.LENGTH_LONG).show()

            return
        }

        val values = MobileAction.getValues(obj)

        instance.insertOrThrow("queue", "_id", values)
    }

    /**
     * This method and the reset methods below empty their tables ahead of a reload, so the
     * insertOrThrow methods do not hit duplicate keys.
     */
    fun resetBoards() {
        instance.delete("boards", null, null)
    }

    fun resetBoardsZones() {
        instance.delete("boards_zones", null, null)
    }

    /**
     * Deletes all items and every file in the item image folder. mkdirs runs first, so listFiles
     * gets an existing folder.
     */
    fun resetItems() {
        instance.delete("items", null, null)

        val application = XDApplication.get(this.application)
        val itemImagePath = File(application.itemsImagePath)

        itemImagePath.mkdirs()

        val files = itemImagePath.listFiles()

        for (file in files) {
            file.delete()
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
     * Keeps every board row and only sets each status back to 0.
     */
    fun resetBoardStatus() {
        val values = ContentValues()

        values.put("status", 0)

        instance.update("boards", values, null, null)
    }

    fun resetBarcodeMask() {
        instance.delete("barcode_mask", null, null)
    }

    /**
     * Status 0 deletes the whole queue; any other value deletes only rows with that status.
     */
    @JvmOverloads
    fun resetQueue(status: Short = 0) {
        if (status.toInt() == 0) {
            instance.delete("queue", null, null)
        } else {
            instance.delete("queue", "status = $status", null)
        }
    }

    /**
     * Deletes queued actions with statuses 1, 2 and 3, and leaves rows at status 4 and at 0.
     */
    fun resetPendingQueue() {
        resetQueue(1)
        resetQueue(2)
        resetQueue(3)
    }

    /**
     * Deletes users, their image files and, through resetMessages, the whole inbox.
     */
    fun resetUsers() {
        instance.delete("users", null, null)

        val application = XDApplication.get(this.application)
        val usersImagePath = File(application.usersImagePath)

        usersImagePath.mkdirs()

        val files = usersImagePath.listFiles()

        for (file in files) {
            file.delete()
        }

        resetMessages()
    }

    fun resetPaymentTypes() {
        instance.delete("payment_types", null, null)
    }

    /**
     * After the settings rows are deleted, forceToRecreate is called on the mobile settings
     * object.
     */
    fun resetServerSettings() {
        instance.delete("server_settings", null, null)

        XDApplication.getMobileSettings(application).forceToRecreate()
    }

    fun resetMessages() {
        instance.delete("inbox", null, null)
    }

    companion object {

        /**
         * Must be raised with every new onUpgrade block; 114 equals the highest block threshold,
         * so a device at 113 runs only the 114 block.
         */
        const val DATABASE_VERSION = 114

        /**
         * Replaces the live database with a bundled demo one. It closes the shared instance,
         * clears the current employee and broadcasts UserChanged, then applies the saved locale.
         * Spanish picks the es database and image archives, and any other language picks the
         * default ones. Any failure is logged and reported with a Toast.
         */
        fun loadDemoDB(cxt: Context) {
            pt.xd.xdmapi.OfflineDataProvider.closeInstance()

            val application = XDApplication.get(cxt)

            XDApplication.employee = 0

            XDApplication.get(cxt).sendBroadcast(Intent("UserChanged"))

            val conf = Configuration()
            val defaultLocale = pt.xd.xdmapi.utils.Utils.getLocaleFromSettings(cxt)

            Locale.setDefault(defaultLocale)

            conf.locale = defaultLocale

            cxt.resources.updateConfiguration(conf, cxt.resources.displayMetrics)

            try {
                if (defaultLocale.language == "es") {
                    val databaseStream = cxt.resources.openRawResource(R.raw.demo_database_es)
                    val databasePath = File(application.databasePath).parent

                    // The raw database resource is written to the folder that holds
                    // application.databasePath, under databaseName.
                    Device.moveFile(databaseStream, databasePath, application.databaseName, 1)

                    val userImages = cxt.resources.openRawResource(R.raw.demo_users_images_es)

                    Device.unZipFile(userImages, application.usersImagePath)

                    val itemImages = cxt.resources.openRawResource(R.raw.demo_items_images_es)

                    Device.unZipFile(itemImages, application.itemsImagePath)
                } else {
                    val databaseStream = cxt.resources.openRawResource(R.raw.demo_database)
                    val databasePath = File(application.databasePath).parent

                    Device.moveFile(databaseStream, databasePath, application.databaseName, 1)

                    val userImages = cxt.resources.openRawResource(R.raw.demo_users_images)

                    Device.unZipFile(userImages, application.usersImagePath)

                    val itemImages = cxt.resources.openRawResource(R.raw.demo_items_images)

                    Device.unZipFile(itemImages, application.itemsImagePath)
                }

                // A new provider is created with reOpen set to true, and instance is then read so
                // the copied file is opened through the inherited getter.
                val dbManager = OfflineDataProvider(cxt)

                dbManager.reOpen = true

                dbManager.instance

                Toast.makeText(cxt, cxt.getString(R.string.demodbsuccess), Toast.LENGTH_LONG).show()

            } catch (e: Exception) {
                WriteToLog.exception(cxt, e)
                Toast.makeText(cxt, cxt.getString(R.string.demodberror), Toast.LENGTH_LONG).show()
            }

        }
    }

    /**
     * Order.By maps sort keys to column names, and Order maps sort directions to SQL keywords;
     * each toString throws IllegalArgumentException for any other value.
     */
    class Order {

        class By {

            companion object {
                const val Id = 0
                const val Name = 1
                const val Price = 2

                /**
                 * Example: Price gives retailprice1, so sorting by price uses the first price
                 * column only.
                 */
                fun toString(order: Int): String {
                    return when (order) {
                        Id -> "_id"
                        Name -> "name"
                        Price -> "retailprice1"
                        else -> throw IllegalArgumentException("Order is invalid.")
                    }
                }
            }
        }

        companion object {
            const val Ascendant = 0
            const val Descendant = 1

            /**
             * Example: Descendant (1) gives DESC, which getActions and getMessages place after
             * ORDER BY _id.
             */
            fun toString(order: Int): String {
                return when (order) {
                    Ascendant -> "ASC"
                    Descendant -> "DESC"
                    else -> throw IllegalArgumentException("Order is invalid.")
                }
            }
        }
    }

    /**
     * String forms of the 0 and 1 values stored in the INTEGER flag columns.
     */
    class Value {

        companion object {
            const val FALSE = "0"
            const val TRUE = "1"
        }
    }

}
