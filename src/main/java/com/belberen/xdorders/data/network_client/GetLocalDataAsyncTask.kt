/*
 * Runs one request to the order server as a background socket task, then turns the reply into
 * either rows in the local database or a result handed back to a screen. doInBackground lets the
 * inherited connection logic try first and falls back to a direct TCPClient send. Replies reach
 * messageReceived, which routes them to handleResponse, while handlePostDataList, an override of
 * the base task, decodes a list message and passes it to processList to clear and refill one table
 * inside a dataProvider transaction. serverAnswer and error carry the outcome from the socket
 * callbacks to onPostExecute, which also updates the SyncVars counters and error shared by all
 * tasks of one sync, so only the run that reaches neededRuns reports the overall result.
 */
package com.belberen.xdorders.data.network_client

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.di.component.DaggerOfflineDataProviderComponent
import com.belberen.xdorders.domain.utils.Application
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Locale
import java.util.zip.GZIPInputStream
import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BarcodeMaskBE
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardStatus
import pt.xd.xdmapi.entities.MobileBoardZone
import pt.xd.xdmapi.entities.MobileException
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
import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.networkmessages.GetDataListMessage
import pt.xd.xdmapi.networkmessages.PostActionMessage
import pt.xd.xdmapi.networkmessages.PostBoardInfoMessage
import pt.xd.xdmapi.networkmessages.PostDataListMessage
import pt.xd.xdmapi.networkmessages.PostEntityMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.socket_tasks.SocketXDConnectionsAsyncTask
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.MobileConstants
import pt.xd.xdmapi.utils.WriteToLog

/**
 * Each constructor fills dataProvider and application the same way; they differ only in what they
 * pass to the base task and whether toActivity is set.
 */
class GetLocalDataAsyncTask : SocketXDConnectionsAsyncTask {
    /**
     * Local store that handlePostDataList writes into; each import runs between its
     * beginTransaction and endTransaction.
     */
    val dataProvider: OfflineDataProvider
    /**
     * Taken from the Dagger context component and cast, so construction throws if the provided
     * context is not this Application class; it holds the sync version flags and sends the
     * broadcasts below.
     */
    val application: Application

    /**
     * Constructor for a sync shown in a progress dialog: alerting is on and the dialog is passed,
     * so processList reports progress and onPostExecute may show the synced toast.
     */
    constructor(context: Context, dialogTask: ProgressDialogAsyncTask) : super(context, true, dialogTask) {
        dataProvider = DaggerOfflineDataProviderComponent.create().offlineDataProvider
        val applicationComponent = DaggerContextComponent.create()
        application = applicationComponent.provideContext() as Application
    }

    /**
     * Constructor for a screen waiting on a result: alerting is off, and onPostExecute hands
     * serverAnswer or error to toActivity.
     */
    constructor(context: Context, toActivity: SendDataFromAsyncTaskToActivity) : super(context, false) {
        dataProvider = DaggerOfflineDataProviderComponent.create().offlineDataProvider
        val applicationComponent = DaggerContextComponent.create()
        application = applicationComponent.provideContext() as Application
        // Setting toActivity is what makes onPostExecute call back into the screen; the other two
        // constructors do not set it.
        this.toActivity = toActivity
    }

    /**
     * Constructor with neither dialog nor callback; shouldAlert alone decides whether a failed
     * sync ends in a notification.
     */
    constructor(context: Context, shouldAlert: Boolean) : super(context, shouldAlert) {
        dataProvider = DaggerOfflineDataProviderComponent.create().offlineDataProvider
        val applicationComponent = DaggerContextComponent.create()
        application = applicationComponent.provideContext() as Application
    }

    /**
     * Expects message[0] to hold the request; an empty vararg throws once the fallback path
     * indexes it.
     */
    override fun doInBackground(vararg message: String): Int? {
        // The base task gets the first attempt; only a null or non-zero result leads to the direct
        // TCP send below.
        var connected: Int? = super.doInBackground(*message)

        if (connected == null || connected != 0) {
            // Passes half of responseTimeout as the first timeout and the full value as the
            // second, e.g. 5000 and 10000 when responseTimeout is 10000; the TCPClient state that
            // comes back replaces connected and is what this method returns.
            connected = TCPClient(this).sendMessage(message[0], this.responseTimeout / 2, this.responseTimeout)
            // Only the two failure states set an error here; any other state leaves this.error as
            // the reply handling left it.
            when (connected) {
                TCPClient.State.NOT_ANSWERED -> {
                    this.error = com.belberen.xdorders.domain.entities.MobileException(MobileException.Codes.COULD_NOT_CHECK)
                    this.error = com.belberen.xdorders.domain.entities.MobileException(MobileException.Codes.CONNECTION_FAILED)
                    // Publishing the error to SyncVars lets whichever task finishes the sync
                    // report it in onPostExecute.
                    SyncVars.error = this.error
                }
                TCPClient.State.NOT_SENT -> {
                    this.error = com.belberen.xdorders.domain.entities.MobileException(MobileException.Codes.CONNECTION_FAILED)
                    SyncVars.error = this.error
                }
                else -> {
                }
            }
            // An error with code 600 already stored in the shared SyncVars is kept. Any other
            // stored value is replaced by this task's error when it has one.
            if (SyncVars.error != null) {
                if (SyncVars.error!!.code != MobileException.Codes.AUTHENTICATION_FAILED && this.error != null) SyncVars.error = this.error
            } else
                SyncVars.error = this.error
        }
        // Either the TCPClient state or the base result when that was 0; onPostExecute receives it
        // as state.
        return connected
    }

    /**
     * Runs once the request is over. Because SyncVars is shared by every task of one sync, the
     * summary toast or notification comes from whichever task happens to finish the needed count,
     * not from the one that failed.
     */
    override fun onPostExecute(state: Int?) {
        // Counted before the check below: with neededRuns 3 the third task to finish sees 3 and
        // reports. The test is equality, so a fourth run would report nothing.
        SyncVars.countRuns++

        if (SyncVars.countRuns == SyncVars.neededRuns) {
            // No run left an error: the synced toast appears only when a dialog is present, and
            // the notification with id -1 is dismissed either way.
            if (SyncVars.error == null) {
                if (this.dialogTask != null)
                    Toast.makeText(context, pt.xd.xdmapi.R.string.synced, Toast.LENGTH_SHORT).show()
                Device.dismissNotification(context, -1)
            } else if (shouldAlert) {
                // Failures use the same id -1 that a later successful sync dismisses, so one
                // notification is replaced rather than piling up.
                com.belberen.xdorders.domain.utils.Device.showNotification(context, SyncVars.error!!, -1, 1)
            }
        }

        // Callback order: an error with no answer, then an answer chosen by its exact class, then
        // INTERNAL_ERROR when neither answer nor error was set.
        if (toActivity != null) {
            if (serverAnswer == null && error != null)
                toActivity!!.transferException(error!!)
            else if (serverAnswer != null) {
                // Compares classes for equality, not instanceof: a subclass of BoardInfo, or a
                // list that is not exactly java.util.ArrayList, matches no branch and nothing is
                // transferred.
                if (serverAnswer!!.javaClass == BoardInfo::class.java)
                    toActivity!!.transferBoardInfo(serverAnswer as BoardInfo?)
                else if (serverAnswer!!.javaClass == ArrayList::class.java) {
                    // The online order confirmation list is built with mutableListOf, which on the
                    // JVM is a java.util.ArrayList, so it is delivered here.
                    toActivity!!.transferList(serverAnswer as ArrayList<Any>)
                }
            } else toActivity!!.transferException(com.belberen.xdorders.domain.entities.MobileException(MobileException.Codes.INTERNAL_ERROR))
        }

        // A critical error from this one task stops the rest of the sync through SyncVars, after
        // the reports above have been made.
        if (error != null && MobileException.isCritical(error!!))
            SyncVars.shouldAbort()

        // Base cleanup runs last, after all reports and the abort check.
        super.onPostExecute(state)
    }

    /**
     * Picks a branch by the fully qualified class name in objectType. Every branch decodes the
     * payload the same way; all but the online order branch pass the list to processList, which
     * clears the table, inserts the rows and marks the transaction successful only after the last
     * row.
     */
    override fun handlePostDataList(message: PostDataListMessage): Boolean {
        val objectString: String
        val encodedCompressedData: String
        val stream: InputStream
        var gis: GZIPInputStream
        var reader: BufferedReader
        val jsonReader: JsonReader
        val gson: Gson

        //region MAIN CODE
        objectString = message.objectString
        val objectType = message.objectType
        try {
            // Begins before any decoding, so if decoding throws, the finally still ends the
            // transaction without successfulTransaction having been called. An objectType that
            // matches no branch also opens and ends a transaction with nothing marked successful,
            // and the method returns true.
            this.dataProvider.beginTransaction()
            //region MobileItem
            if (objectType == MobileItem::class.java.name) {
                // Pattern used by every branch: a compressed payload is Base64 text of gzip data,
                // decoded and unzipped as a stream; otherwise the string itself is read.
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    // Malformed Base64 throws IllegalArgumentException, which the catch below
                    // turns into ERROR_IMPORTING_DATA.
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    // GZIPInputStream reads the gzip header on construction, so bytes that are not
                    // gzip fail here with an IOException.
                    gis = GZIPInputStream(stream)
                    // bufferedReader decodes the unzipped bytes as UTF-8.
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileItem>()
                // The payload must be a JSON array at the top level; anything else makes
                // beginArray throw and the import fails as a whole.
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    // Elements are bound one at a time from the stream, so the whole JSON text is
                    // never held as a tree.
                    val cx = gson.fromJson<MobileItem>(jsonReader, MobileItem::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()
                // An empty array still runs resetItems, leaving the table empty; insertItem and
                // insertUser are the inserts that also receive context.
                processList(list, { dataProvider.resetItems() }, { item -> dataProvider.insertItem(context, item) }, context.getString(R.string.item))
            }
            //endregion
            //region MobileItemFamily
            else if (objectType == MobileItemFamily::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileItemFamily>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileItemFamily>(jsonReader, MobileItemFamily::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Family names come from a string resource, so the progress text follows the app
                // language, while the inbox branch uses a fixed label.
                processList(list, { dataProvider.resetItemsFamilies() }, { item -> dataProvider.insertItemFamily(item) }, context.getString(R.string.families))
            }
            //endregion
            //region MobileItemComplement
            else if (objectType == MobileItemComplement::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileItemComplement>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileItemComplement>(jsonReader, MobileItemComplement::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()
                // Complements are reset on their own; the item and family tables are left as they
                // are.
                processList(list, { dataProvider.resetItemsComplements() }, { item -> dataProvider.insertItemComplement(item) }, context.getString(R.string.complements))
            }
            //endregion
            //region MobileItemBarcode
            else if (objectType == MobileItemBarcode::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileItemBarcode>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileItemBarcode>(jsonReader, MobileItemBarcode::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // insertItemBarcodes is still called once per element, as processList does for
                // every insert.
                processList(list, { dataProvider.resetItemBarcodes() }, { item -> dataProvider.insertItemBarcodes(item) }, context.getString(R.string.barcodes))
            }
            //endregion
            //region MobileMenuComposition
            else if (objectType == MobileMenuComposition::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileMenuComposition>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileMenuComposition>(jsonReader, MobileMenuComposition::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Menu compositions arrive as a separate message from items, so each replaces only
                // its own table.
                processList(list, { dataProvider.resetMenusCompositions() }, { item -> dataProvider.insertMenuComposition(item) }, context.getString(R.string.menus))
            }
            //endregion
            //region MobilePizzaConfig
            else if (objectType == MobilePizzaConfig::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobilePizzaConfig>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobilePizzaConfig>(jsonReader, MobilePizzaConfig::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Pizza configs and their items come in separate messages; this reset clears only
                // the configs.
                processList(list, { dataProvider.resetPizzaConfig() }, { item -> dataProvider.insertPizzaConfig(item) }, context.getString(R.string.pizzas))
            }
            //endregion
            //region MobileItemFamilyComplement
            else if (objectType == MobileItemFamilyComplement::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileItemFamilyComplement>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileItemFamilyComplement>(jsonReader, MobileItemFamilyComplement::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Family complements have their own reset, apart from item complements above.
                processList(list, { dataProvider.resetItemsFamiliesComplements() }, { item -> dataProvider.insertItemFamilyComplement(item) }, context.getString(R.string.familycomplements))
            }
            //endregion
            //region MobilePizzaConfigItem
            else if (objectType == MobilePizzaConfigItem::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobilePizzaConfigItem>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobilePizzaConfigItem>(jsonReader, MobilePizzaConfigItem::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Clears only the pizza items; the configs branch above does not touch them.
                processList(list, { dataProvider.resetPizzaConfigItems() }, { item -> dataProvider.insertPizzaConfigItem(item) }, context.getString(R.string.pizzaitems))
            }
            //endregion
            //region MobileUser
            else if (objectType == MobileUser::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileUser>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileUser>(jsonReader, MobileUser::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                processList(list, { dataProvider.resetUsers() }, { item -> dataProvider.insertUser(context, item) }, context.getString(R.string.users))

                // Once users are imported the app counts as up to date and records this message's
                // syncVersion, which the board status branch compares against.
                this.application.needsToUpdate = false
                this.application.lastSyncVersion = message.syncVersion
            }
            //endregion
            //region MobileBoard
            else if (objectType == MobileBoard::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileBoard>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileBoard>(jsonReader, MobileBoard::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Boards and zones are separate messages; resetting boards does not clear zones.
                processList(list, { dataProvider.resetBoards() }, { item -> dataProvider.insertBoard(item) }, context.getString(R.string.tables))
            }
            //endregion
            //region MobileBoardZone
            else if (objectType == MobileBoardZone::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileBoardZone>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileBoardZone>(jsonReader, MobileBoardZone::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Zones go through the same reset and insert as boards, under their own label.
                processList(list, { dataProvider.resetBoardsZones() }, { item -> dataProvider.insertBoardZone(item) }, context.getString(R.string.zones))
            }
            //endregion
            //region MobileBoardStatus
            else if (objectType == MobileBoardStatus::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileBoardStatus>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileBoardStatus>(jsonReader, MobileBoardStatus::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                processList(list, { dataProvider.resetBoardStatus() }, { item -> dataProvider.insertBoardStatus(item) }, context.getString(R.string.tablestatus))

                // Board status carries the server's current sync version; if it is newer than the
                // one stored at the last user import, e.g. 5 against 4, needsToUpdate becomes
                // true, while an equal or older version leaves the flag as it is.
                if (this.application.lastSyncVersion < message.syncVersion)
                    this.application.needsToUpdate = true

                // Sent after processList, inside the try and before the finally ends the
                // transaction.
                this.application.sendBroadcast(Intent("BoardStatusReceived"))
            }
            //endregion
            //region MobilePaymentType
            else if (objectType == MobilePaymentType::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobilePaymentType>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobilePaymentType>(jsonReader, MobilePaymentType::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Payment types are replaced as a whole table like the other lists.
                processList(list, { dataProvider.resetPaymentTypes() }, { item -> dataProvider.insertPaymentType(item) }, context.getString(R.string.paymenttypes))
            }
            //endregion
            //region MobileServerSettings
            else if (objectType == MobileServerSettings::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<MobileServerSettings>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<MobileServerSettings>(jsonReader, MobileServerSettings::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // Settings also arrive as an array and are cleared and refilled like a table.
                processList(list, { dataProvider.resetServerSettings() }, { item -> dataProvider.insertServerSettings(item) }, context.getString(R.string.server_settings))
            }
            //endregion
            //region MobileMessages
            else if (objectType == InboxBE::class.java.name) {
                // Messages carry dates in this fixed pattern with no zone part, so Gson needs the
                // format set to read them.
                val gsonBuilder = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                gson = gsonBuilder.create() ?: Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<InboxBE>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<InboxBE>(jsonReader, InboxBE::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // The reset action is empty, so received messages are added to those already
                // stored instead of replacing them.
                processList(list, {}, { item ->
                    //when kitchen messages are disabled, only keep messages from users and authorization requests
                    if (!prefs.getBoolean("pref_key_receivekitchenmessages", true) && item.userId == 0 && item.messageType != 4)
                        return@processList // Equivalente ao 'continue' do Java em um forEach

                    // Stored before the notification checks, so muted messages and type 4 messages
                    // are still kept.
                    dataProvider.insertMessages(item)

                    // Muting defaults to off; a message of type 4 is stored but never raises a
                    // notification.
                    if (prefs.getBoolean("pref_key_mutekdnotification", false) || item.messageType == 4)
                        return@processList

                    // The id is offset by 100000, e.g. message 42 uses 100042, so it differs from
                    // the -1 used for sync status in onPostExecute.
                    com.belberen.xdorders.domain.utils.Device.showNotification(context, item.cleanMessage, item.id + 100000, 2)
                }, "messages")

                // Broadcast after every inbox import, even when all messages were filtered out.
                this.application.sendBroadcast(Intent("MessageReceived"))
            }
            //endregion
            //region OnlineOrderConfirmationInfo
            else if (objectType == OnlineOrderConfirmationInfo::class.java.name) {
                val gsonBuilder = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                gson = gsonBuilder.create() ?: Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<OnlineOrderConfirmationInfo>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<OnlineOrderConfirmationInfo>(jsonReader, OnlineOrderConfirmationInfo::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()

                // These rows are not stored; they become the task's answer, which onPostExecute
                // passes to toActivity.transferList.
                this.serverAnswer = list
                // Marked successful here because processList, which does this in the other
                // branches, is not called.
                dataProvider.successfulTransaction()

                // Same broadcast as the inbox branch, so the same receivers react to
                // confirmations.
                this.application.sendBroadcast(Intent("MessageReceived"))
            }
            //endregion
            //region BarcodeMask
            else if (objectType == BarcodeMaskBE::class.java.name) {
                gson = Gson()

                if (message.objectIsCompressed) {
                    encodedCompressedData = message.objectString
                    val decodedCompressedData = Base64.decode(encodedCompressedData, Base64.DEFAULT)
                    stream = ByteArrayInputStream(decodedCompressedData)
                    gis = GZIPInputStream(stream)
                    reader = gis.bufferedReader()
                } else
                    reader = ByteArrayInputStream(objectString.toByteArray()).bufferedReader()

                jsonReader = JsonReader(reader)

                val list = mutableListOf<BarcodeMaskBE>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    val cx = gson.fromJson<BarcodeMaskBE>(jsonReader, BarcodeMaskBE::class.java)
                    list.add(cx)
                }
                jsonReader.endArray()
                jsonReader.close()
                reader.close()
                // Barcode masks are reset and refilled like the rest, but a failure in this branch
                // is handled differently by the catch.
                processList(list, { dataProvider.resetBarcodeMask() }, { item -> dataProvider.insertBarcodeMask(item) }, context.getString(R.string.barcode_mask))
            }
            //endregion
        } catch (ex: Exception) {
            // For barcode masks any exception is dropped and the method reports success with no
            // error set; the finally still ends the transaction, marked successful only if
            // processList had finished.
            if (objectType == BarcodeMaskBE::class.java.name)
                return true

            // Moves the current progress line into the dialog log in red before the finally runs,
            // so endTransaction finds it empty and does not add it a second time.
            gotError()
            // This error travels to onPostExecute; the exception itself is still rethrown after
            // the type is logged.
            error = com.belberen.xdorders.domain.entities.MobileException(MobileException.Codes.ERROR_IMPORTING_DATA, null, "", context)
            // Logs the object type so the failing table can be identified.
            WriteToLog.text(context, objectType + " - 0")
            // The finally block ends the transaction before the exception leaves this method.
            throw ex
        } finally {
            endTransaction()
        }
        return true
        //endregion
    }

    /**
     * Replaces one table's contents: resetAction first, then insertAction for each element in
     * order, then successfulTransaction. Progress goes to the dialog every 50th row and on the
     * last one, e.g. at 50, 100 and 120 for 120 rows; an empty list posts no progress but still
     * resets and marks success.
     */
    private fun <T> processList(
        list: List<T>,
        resetAction: () -> Unit,
        insertAction: (T) -> Unit,
        itemName: String
    ) {
        resetAction()
        for ((i, item) in list.withIndex()) {
            // One-based so the last row gives count equal to list.size.
            val count = i + 1
            if (dialogTask != null) {
                if (count % 50 == 0 || count == list.size) {
                    val mensagem = "${context.getString(pt.xd.xdmapi.R.string.loaded)} $count ${context.getString(pt.xd.xdmapi.R.string.of)} ${list.size} ${itemName.lowercase(Locale.getDefault())}..."
                    // Only the temporary message changes; gotError or endTransaction later moves
                    // it into the dialog log.
                    dialogTask!!.setTemporaryMessage(mensagem)
                }
            }
            // An exception from insertAction leaves successfulTransaction uncalled and reaches the
            // catch in handlePostDataList.
            insertAction(item)
        }
        dataProvider.successfulTransaction()
    }

    /**
     * Called only from the catch in handlePostDataList; does nothing when there is no dialog or no
     * pending progress line.
     */
    private fun gotError() {
        if (dialogTask != null) {
            if (dialogTask!!.temporaryMessage.isNotEmpty()) {
                dialogTask!!.addMessage("<font color='red'>" + dialogTask!!.temporaryMessage + "</font>")
                dialogTask!!.setTemporaryMessage("")
            }
        }
    }

    /**
     * Runs in the finally of every import: keeps the last progress line as a plain log entry, then
     * always ends the dataProvider transaction, with or without a dialog.
     */
    private fun endTransaction() {
        if (dialogTask != null) {
            if (dialogTask!!.temporaryMessage.isNotEmpty()) {
                dialogTask!!.addMessage("<font>" + dialogTask!!.temporaryMessage + "</font>")

                dialogTask!!.setTemporaryMessage("")
            }
        }
        dataProvider.endTransaction()
    }

    /**
     * Returns true whether or not an identifier matched; the base handler gets the first chance,
     * and a true from it ends handling here.
     */
    override fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        if (super.handleResponse(message, tcpClient))
            return true

        val convertedResponse = message.toString()
        val responseIdentifier = MobileConstants.getMessageIdentifier(convertedResponse)
        when (responseIdentifier) {
            MobileConstants.MessageIdentifier.POST_BOARD_INFO -> {
                // Stored as serverAnswer so onPostExecute can pass it to transferBoardInfo.
                serverAnswer = PostBoardInfoMessage.parse(convertedResponse).boardInfo
                return true
            }

            MobileConstants.MessageIdentifier.ACTION_SYNC_FAILURE -> {
                val postActionMessageFail = PostActionMessage.Failure.parse(convertedResponse)
                // Error id and description come from the server's failure message; this case has
                // no return of its own and reaches the final return true.
                error = com.belberen.xdorders.domain.entities.MobileException(postActionMessageFail.errorId, postActionMessageFail.errorDescription, null)
            }

            MobileConstants.MessageIdentifier.GET_DATA_LIST_SYNC_FAILURE -> {
                val getDataListFailure = GetDataListMessage.Failure.parse(convertedResponse)
                // Leaves serverAnswer null, so a screen callback gets transferException with this
                // error.
                error = com.belberen.xdorders.domain.entities.MobileException(getDataListFailure.errorId, getDataListFailure.errorDescription, null)
                return true
            }

            MobileConstants.MessageIdentifier.ACTION_SYNC_COMPLETED -> {
                // nothing left to handle for this identifier
            }

            MobileConstants.MessageIdentifier.POST_ENTITY -> {
                // The entity list becomes serverAnswer; onPostExecute delivers it only if its
                // class is exactly ArrayList.
                serverAnswer = PostEntityMessage.parse(convertedResponse).entities
                return true
            }

            else -> {
                // Any identifier not listed here is treated as an error rather than ignored.
                error = com.belberen.xdorders.domain.entities.MobileException(MobileException.Codes.UNRECOGNIZED_MESSAGE)
                return true
            }
        }
        return true
    }

    /**
     * Called for each reply read from the socket: shows a parsing message, then handles the reply.
     * Any exception is caught, logged and replaces error with INTERNAL_ERROR, so it does not leave
     * the socket callback.
     */
    override fun messageReceived(message: StringBuilder, tcpClient: TCPClient) {
        try {
            if (this.dialogTask != null)
                this.dialogTask!!.setTemporaryMessage(context.getString(pt.xd.xdmapi.R.string.parsingdata))

            handleResponse(message, tcpClient)

        } catch (ex: Exception) {
            error = com.belberen.xdorders.domain.entities.MobileException(MobileException.Codes.INTERNAL_ERROR, null, "", context)
            WriteToLog.exception(context, ex)
        }
    }

    /**
     * Reified T gives a real class at runtime, but type arguments of a generic T are not kept, so
     * a List of some type comes back with raw Gson element types.
     */
    inline fun <reified T : Any> parseJson(json: String): T {
        val gson = Gson()
        return gson.fromJson(json, T::class.java)
    }
}
