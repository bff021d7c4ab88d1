/*
 * Runs one request/response exchange with the desktop server over a socket and either saves the
 * returned lists into the local offline database or passes a single answer back to an activity.
 * doInBackground lets the base task run first and opens a TCPClient only when that returns null or
 * non-zero. messageReceived wraps handleResponse, which sorts replies by message identifier into
 * serverAnswer or error, while handlePostDataList replaces one local table per call inside a
 * dataProvider transaction and reports progress through dialogTask. onPostExecute updates the
 * counters and error shared in SyncVars across several runs, then forwards serverAnswer or error
 * to toActivity.
 */
package com.belberen.xdorders

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.belberen.xdorders.utils.Application
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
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
 * Connection between an Android device and a
 * desktop server over a network, asynchronous task to
 * execute synchronization of data
 */
class GetLocalDataAsyncTask : SocketXDConnectionsAsyncTask {
    /**
     * Local store that every list in handlePostDataList is written to. It is lateinit, so each
     * constructor must assign it before any response handler runs.
     */
    lateinit private var dataProvider: OfflineDataProvider

    /**
     * Constructor if dialogTask is null
     * @param context Caller main context
     * @param shouldAlert Should the user be alerted of any error
     */
    constructor(context: Context, shouldAlert: Boolean) : super(context, shouldAlert) {
        dataProvider = OfflineDataProvider(context)
    }

    /**
     * Constructor if no dialogTask but interface toActivity is provided
     * @param context Caller main context
     * @param interfac Interface to give answers to
     */
    constructor(context: Context, interfac: SendDataFromAsyncTaskToActivity) : super(context, false) {
        // Giving toActivity a value is what makes onPostExecute forward the result. shouldAlert is
        // passed as false, so this form never shows a failure notification.
        toActivity = interfac
        dataProvider = OfflineDataProvider(context)
    }

    /**
     * Constructor if dialogTask is provided
     * @param context Caller main context
     * @param dialogTask Progress dialog holding this task
     */
    constructor(context: Context,
                dialogTask: ProgressDialogAsyncTask)
            : super(context, true, dialogTask) {
        // This form passes true for shouldAlert and keeps dialogTask, which receives progress text
        // while parsing and causes a success toast once all runs finish.
        dataProvider = OfflineDataProvider(context)
    }

    /**
     * Connects to server and calls for handlers to parse response, if any
     * @param message Message to communicate to server
     */
    override fun doInBackground(vararg message: String): Int? {
        // The base call decides whether a network exchange is needed: a result of exactly 0 skips
        // the socket and returns 0, while null or any other value opens a new TCPClient.
        val state = super.doInBackground(*message)
        if (state == null || state != 0) {
            val tcpClient = TCPClient(this)
            // The two timeouts are half of responseTimeout and the full value, so a
            // responseTimeout of 10000 passes 5000 and 10000.
            val connectionResult = tcpClient.sendMessage(message[0], responseTimeout / 2, responseTimeout)
            // Results 1 and 2 both turn into an error here. Any other result leaves error as set
            // by the response handlers, possibly null.
            if (connectionResult == 1) {
                error = com.belberen.xdorders.entities.MobileException(500)
                SyncVars.error = error
            } else if (connectionResult == 2) {
                // For result 2 the value finally left in error is code 500, and that value is what
                // is copied into SyncVars.error.
                error = com.belberen.xdorders.entities.MobileException(905)
                error = com.belberen.xdorders.entities.MobileException(500)
                SyncVars.error = error
            }
            // A shared error with code 600 is kept even if this run then fails. For example,
            // shared 600 and local 500 leave 600. Any other shared value, or none, is replaced by
            // this run's error, which may be null and then clears it.
            if (SyncVars.error != null) {
                if (SyncVars.error!!.code != 600) {
                    SyncVars.error = error
                }
            } else {
                SyncVars.error = error
            }
            // This value is what onPostExecute receives as state.
            return connectionResult
        }
        return 0
    }

    /**
     * Transfers any data received back to Activity
     */
    override fun onPostExecute(state: Int?) {
        // Every finished run increments the shared counter. The summary below fires only when it
        // equals neededRuns exactly, so with neededRuns 3 only the third finishing task shows the
        // toast or notification.
        SyncVars.countRuns++
        if (SyncVars.countRuns == SyncVars.neededRuns) {
            if (SyncVars.error == null) {
                // The success toast needs a dialogTask, but notification -1 is dismissed on
                // success either way.
                if (dialogTask != null)
                    Toast.makeText(context, R.string.synced, Toast.LENGTH_SHORT).show()
                Device.dismissNotification(context, -1)
            } else if (shouldAlert) {
                // Failure is reported only when shouldAlert is set, using the shared error, which
                // may come from another run.
                com.belberen.xdorders.utils.Device.showNotification(context, SyncVars.error!!, -1, 1)
            }
        }
        if (toActivity != null) {
            // The order of checks matters. An error without an answer is sent as an exception. Any
            // answer wins over an error. Neither present yields code 1000. An answer that is
            // neither a BoardInfo nor a java.util.ArrayList by exact class is not forwarded at
            // all.
            if (serverAnswer == null && error != null) {
                toActivity!!.transferException(error!!)
            } else if (serverAnswer != null) {
                if (serverAnswer!!.javaClass == BoardInfo::class.java) {
                    toActivity!!.transferBoardInfo(serverAnswer as BoardInfo)
                } else if (serverAnswer!!.javaClass == java.util.ArrayList::class.java) {
                    toActivity!!.transferList(serverAnswer as ArrayList<Any>)
                }
            } else {
                toActivity!!.transferException(com.belberen.xdorders.entities.MobileException(1000))
            }
        }
        // MobileException.isCritical decides whether the whole batch in SyncVars is flagged to
        // abort, independent of whether toActivity exists.
        if (error != null && MobileException.isCritical(error!!)) {
            SyncVars.shouldAbort()
        }
        // The base onPostExecute runs last, after results have been forwarded.
        super.onPostExecute(state)
    }

    /**
     * Parses response from server containing list of objects
     * @param message Message received from server
     */
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    override fun handlePostDataList(message: PostDataListMessage): Boolean {
        // objectType holds a fully qualified class name and objectJson the serialized list, and
        // only the branch whose name matches runs. An unknown type matches no branch and still
        // returns true, with the transaction ended but never marked successful.
        val objectJson = message.objectString
        val objectType = message.objectType
        var countItems = 0
        try {
            // The transaction opens before any branch. Each branch calls successfulTransaction
            // after its inserts, and the finally block always calls endTransaction, so an
            // exception skips the success mark.
            dataProvider.beginTransaction()
            if (objectType == MobileItem::class.java.name) {
                val items: ArrayList<MobileItem>
                // The anonymous TypeToken subclass keeps the generic element type that Gson needs
                // to build MobileItem objects instead of untyped maps.
                val collectionType = object : TypeToken<ArrayList<MobileItem>>() {}.type
                items = Gson().fromJson(objectJson, collectionType)
                // Existing rows are cleared before inserting, so the table is replaced by the
                // server's list, not merged with it.
                dataProvider.resetItems()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " 0 " + context.getString(R.string.of) + " " + items.size + " " + context.getString(R.string.items).toLowerCase(Locale.getDefault()) + "..."
                }
                for (item in items) {
                    // countItems starts at 0 in every call because only one branch matches, so it
                    // counts records of this type only.
                    countItems++
                    if (dialogTask != null &&
                            (countItems % 50 == 0
                                    || countItems == items.size)) {
                        // Progress for items is throttled to every 50th record and the last one,
                        // so 120 items update the text at 50, 100 and 120.
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + items.size + " " + context.getString(R.string.items).toLowerCase(Locale.getDefault()) + "..."
                    }
                    dataProvider.insertItem(context, item)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileItemFamily::class.java.name) {
                val itemsFamilies: ArrayList<MobileItemFamily>
                val collectionType = object : TypeToken<ArrayList<MobileItemFamily>>() {}.type
                itemsFamilies = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetItemsFamilies()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + itemsFamilies.size + " " + context.getString(R.string.families).toLowerCase(Locale.getDefault()) + "..."
                for (mobileItemFamily in itemsFamilies) {
                    countItems++
                    if (dialogTask != null)
                        // Unlike items and tables, this branch rewrites the progress text for
                        // every record.
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + itemsFamilies.size + " " + context.getString(R.string.families).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertItemFamily(mobileItemFamily)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileItemComplement::class.java.name) {
                val itemsComplements: ArrayList<MobileItemComplement>
                val collectionType = object : TypeToken<ArrayList<MobileItemComplement>>() {}.type
                itemsComplements = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetItemsComplements()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + itemsComplements.size + " " + context.getString(R.string.complements).toLowerCase(Locale.getDefault()) + "..."
                for (mobileItemComplement in itemsComplements) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + itemsComplements.size + " " + context.getString(R.string.complements).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertItemComplement(mobileItemComplement)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileItemBarcode::class.java.name) {
                val itemsBarcodes: ArrayList<MobileItemBarcode>
                val collectionType = object : TypeToken<ArrayList<MobileItemBarcode>>() {}.type
                itemsBarcodes = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetItemBarcodes()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + itemsBarcodes.size + " " + context.getString(R.string.barcodes).toLowerCase(Locale.getDefault()) + "..."
                for (mobileItemBarcode in itemsBarcodes) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + itemsBarcodes.size + " " + context.getString(R.string.barcodes).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertItemBarcodes(mobileItemBarcode)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileMenuComposition::class.java.name) {
                val menusCompositions: ArrayList<MobileMenuComposition>
                val collectionType = object : TypeToken<ArrayList<MobileMenuComposition>>() {}.type
                menusCompositions = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetMenusCompositions()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + menusCompositions.size + " " + context.getString(R.string.menus).toLowerCase(Locale.getDefault()) + "..."
                for (mobileMenuComposition in menusCompositions) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + menusCompositions.size + " " + context.getString(R.string.menus).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertMenuComposition(mobileMenuComposition)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobilePizzaConfig::class.java.name) {
                val pizzasConfigs: ArrayList<MobilePizzaConfig>
                val collectionType = object : TypeToken<ArrayList<MobilePizzaConfig>>() {}.type
                pizzasConfigs = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetPizzaConfig()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + pizzasConfigs.size + " " + context.getString(R.string.pizzas).toLowerCase(Locale.getDefault()) + "..."
                for (mobilePizzaConfig in pizzasConfigs) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + pizzasConfigs.size + " " + context.getString(R.string.pizzas).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertPizzaConfig(mobilePizzaConfig)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileItemFamilyComplement::class.java.name) {
                val itemsFamiliesComplements: ArrayList<MobileItemFamilyComplement>
                val collectionType = object : TypeToken<ArrayList<MobileItemFamilyComplement>>() {}.type
                itemsFamiliesComplements = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetItemsFamiliesComplements()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + itemsFamiliesComplements.size + " " + context.getString(R.string.familycomplements).toLowerCase(Locale.getDefault()) + "..."
                for (mobileItemComplement in itemsFamiliesComplements) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + itemsFamiliesComplements.size + " " + context.getString(R.string.familycomplements).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertItemFamilyComplement(mobileItemComplement)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobilePizzaConfigItem::class.java.name) {
                val pizzasConfigItems: ArrayList<MobilePizzaConfigItem>
                val collectionType = object : TypeToken<ArrayList<MobilePizzaConfigItem>>() {}.type
                pizzasConfigItems = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetPizzaConfigItems()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + pizzasConfigItems.size + " " + context.getString(R.string.pizzaitems).toLowerCase(Locale.getDefault()) + "..."
                for (mobilePizzaConfig in pizzasConfigItems) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + pizzasConfigItems.size + " " + context.getString(R.string.pizzaitems).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertPizzaConfigItem(mobilePizzaConfig)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileUser::class.java.name) {
                val users: ArrayList<MobileUser>
                val collectionType = object : TypeToken<ArrayList<MobileUser>>() {}.type
                users = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetUsers()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + users.size + " " + context.getString(R.string.users).toLowerCase(Locale.getDefault()) + "..."
                for (user in users) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + users.size + " " + context.getString(R.string.users).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertUser(context, user)
                }
                dataProvider.successfulTransaction()
                // The user list clears needsToUpdate and records message.syncVersion as
                // lastSyncVersion. It does this only after its inserts succeeded, because an
                // exception above skips these lines.
                val application = Application.get(context)
                application.needsToUpdate = false
                application.lastSyncVersion = message.syncVersion
            }
            if (objectType == MobileBoard::class.java.name) {
                val tables: ArrayList<MobileBoard>
                val collectionType = object : TypeToken<ArrayList<MobileBoard>>() {}.type
                tables = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetBoards()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + tables.size + " " + context.getString(R.string.tables).toLowerCase(Locale.getDefault()) + "..."
                for (mobileBoardReceiver in tables) {
                    // Same 50-record throttle as items: 75 tables show 50 and 75.
                    countItems++
                    if (dialogTask != null &&
                            (countItems % 50 == 0
                                    || countItems == tables.size)) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + tables.size + " " + context.getString(R.string.tables).toLowerCase(Locale.getDefault()) + "..."
                    }
                    dataProvider.insertBoard(mobileBoardReceiver)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileBoardZone::class.java.name) {
                val boardsZones: ArrayList<MobileBoardZone>
                val collectionType = object : TypeToken<ArrayList<MobileBoardZone>>() {}.type
                boardsZones = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetBoardsZones()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + boardsZones.size + " " + context.getString(R.string.zones).toLowerCase(Locale.getDefault()) + "..."
                for (mobileBoardZone in boardsZones) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + boardsZones.size + " " + context.getString(R.string.zones).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertBoardZone(mobileBoardZone)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileBoardStatus::class.java.name) {
                val boardsStatus: ArrayList<MobileBoardStatus>
                val collectionType = object : TypeToken<ArrayList<MobileBoardStatus>>() {}.type
                boardsStatus = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetBoardStatus()
                // Before the loop countItems is 0, and 0 % 50 == 0, so the initial message is
                // always set when dialogTask exists.
                if (dialogTask != null && (countItems % 50 == 0 || countItems == boardsStatus.size))
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + boardsStatus.size + " " + context.getString(R.string.tablestatus).toLowerCase(Locale.getDefault()) + "..."
                for (mobileBoardStatus in boardsStatus) {
                    countItems++
                    if (dialogTask != null && (countItems % 50 == 0 || countItems == boardsStatus.size))
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + boardsStatus.size + " " + context.getString(R.string.tablestatus).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertBoardStatus(mobileBoardStatus)
                }
                dataProvider.successfulTransaction()
                val application = Application.get(context)
                // Board status arriving with a newer sync version than the last user sync marks
                // the app as needing an update. For example, last 4 and message 5 set
                // needsToUpdate, while equal versions leave it unchanged.
                if (application.lastSyncVersion < message.syncVersion)
                    application.needsToUpdate = true
                // The broadcast goes out after the commit, so receivers of "BoardStatusReceived"
                // can read the new rows.
                Application.get(context).sendBroadcast(Intent("BoardStatusReceived"))
            }
            if (objectType == MobilePaymentType::class.java.name) {
                val paymentTypes: ArrayList<MobilePaymentType>
                val collectionType = object : TypeToken<ArrayList<MobilePaymentType>>() {}.type
                paymentTypes = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetPaymentTypes()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + paymentTypes.size + " " + context.getString(R.string.paymenttypes).toLowerCase(Locale.getDefault()) + "..."
                for (mobilePaymentType in paymentTypes) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + paymentTypes.size + " " + context.getString(R.string.paymenttypes).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertPaymentType(mobilePaymentType)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == MobileServerSettings::class.java.name) {
                val serversSettings: ArrayList<MobileServerSettings>
                val collectionType = object : TypeToken<ArrayList<MobileServerSettings>>() {}.type
                serversSettings = Gson().fromJson(objectJson, collectionType)
                dataProvider.resetServerSettings()
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + serversSettings.size + " " + context.getString(R.string.server_settings).toLowerCase(Locale.getDefault()) + "..."
                for (mobileServerSettings in serversSettings) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + serversSettings.size + " " + context.getString(R.string.server_settings).toLowerCase(Locale.getDefault()) + "..."
                    dataProvider.insertServerSettings(mobileServerSettings)
                }
                dataProvider.successfulTransaction()
            }
            if (objectType == InboxBE::class.java.name) {
                val messages: ArrayList<InboxBE>
                val collectionType = object : TypeToken<ArrayList<InboxBE>>() {}.type
                // Dates in this payload must match the pattern without time zone or fractional
                // seconds, otherwise Gson throws and the catch block runs.
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                messages = gson.fromJson(objectJson, collectionType)
                // Unlike the other lists, inbox messages are appended with no reset call, so
                // earlier messages stay in the table.
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + messages.size + " " + context.getString(R.string.messages).toLowerCase(Locale.getDefault()) + "..."
                for (inboxBE in messages) {
                    countItems++
                    if (dialogTask != null)
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + messages.size + " " + context.getString(R.string.messages).toLowerCase(Locale.getDefault()) + "..."
                    // With the kitchen-messages preference on, which is the default, every message
                    // is stored. With it off, only messages with a non-zero userId or messageType
                    // 4 are kept.
                    if (prefs.getBoolean("pref_key_receivekitchenmessages", true)
                            || inboxBE.userId != 0
                            || inboxBE.messageType == 4) {
                        dataProvider.insertMessages(inboxBE)
                        val muteKdNotifications = prefs.getBoolean("pref_key_mutekdnotification", false)
                        if (!muteKdNotifications) {
                            // Type 4 messages are stored but never notified. The notification id
                            // is the message id plus 100000, so id 7 uses 100007.
                            if (inboxBE.messageType != 4) {
                                com.belberen.xdorders.utils.Device.showNotification(context, inboxBE.cleanMessage, inboxBE.id + 100000, 2)
                            }
                        }
                    }
                }
                dataProvider.successfulTransaction()
                // "MessageReceived" is broadcast after every inbox list, even when the preference
                // filtered out all messages.
                Application.get(context).sendBroadcast(Intent("MessageReceived"))
            }
            if (objectType == OnlineOrderConfirmationInfo::class.java.name) {
                val messages: ArrayList<OnlineOrderConfirmationInfo>
                val collectionType = object : TypeToken<ArrayList<OnlineOrderConfirmationInfo>>() {}.type
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                messages = gson.fromJson(objectJson, collectionType)
                if (dialogTask != null)
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + countItems + " " + context.getString(R.string.of) + " " + messages.size + " " + context.getString(R.string.messages).toLowerCase(Locale.getDefault()) + "..."
                // Confirmations are not stored locally. Gson builds this list as a
                // java.util.ArrayList, so onPostExecute hands it to toActivity.transferList.
                serverAnswer = messages
                dataProvider.successfulTransaction()
                Application.get(context).sendBroadcast(Intent("MessageReceived"))
            }
        } catch (exception: Exception) {
            // gotError moves the pending progress line into the dialog log in red. Code 999
            // replaces error, and the type and record count reached are written to the log before
            // the exception is rethrown.
            gotError()
            error = com.belberen.xdorders.entities.MobileException(999, null, "", context)
            WriteToLog.text(context, objectType + " - " + countItems)
            throw exception
        } finally {
            // Because gotError has already emptied temporaryMessage on failure, endTransaction
            // adds no second copy of that line.
            endTransaction()
        }
        return true
    }

    /**
     * Shows the pending progress text in red in the dialog log and clears it, so the line is not
     * repeated as a normal entry later. It does nothing without a dialogTask or with empty text.
     */
    private fun gotError() {
        if (dialogTask != null && dialogTask!!.temporaryMessage.length > 0) {
            dialogTask!!.addMessage("<font color='red'>" + dialogTask!!.temporaryMessage + "</font>")
            dialogTask!!.temporaryMessage = ""
        }
    }

    /**
     * Moves any pending progress text into the dialog log as a normal entry, then closes the
     * dataProvider transaction. It runs after both success and failure.
     */
    private fun endTransaction() {
        if (dialogTask != null && dialogTask!!.temporaryMessage.length > 0) {
            dialogTask!!.addMessage("<font>" + dialogTask!!.temporaryMessage + "</font>")
            dialogTask!!.temporaryMessage = ""
        }
        dataProvider.endTransaction()
    }

    /**
     * Handles data received from server
     * @param message Message communicated for server
     * @param tcpClient TCPClient object that established connection
     */
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    override fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        // The base class gets first chance at the message. When it reports the message handled,
        // none of the identifiers below are checked.
        if (super.handleResponse(message, tcpClient)) {
            return true
        }
        val messageString = message.toString()
        // The identifier read from the raw text selects the branch below. Any value not listed
        // falls through to the else branch.
        val messageType = MobileConstants.getMessageIdentifier(messageString)

        // Every branch returns true, so callers cannot tell a failure from a success by the return
        // value. Failures are seen only through error.
        when(messageType) {

            //Nothing to handle
            1 -> {
                return true
            }

            //Post Entity Message
            9 -> {
                // The parsed entities become serverAnswer and are forwarded by onPostExecute only
                // if they are a BoardInfo or an exact ArrayList.
                serverAnswer = PostEntityMessage.parse(messageString).entities
                return true
            }

            //Post Board Info Message
            7 -> {
                serverAnswer = PostBoardInfoMessage.parse(messageString).boardInfo
                return true
            }

            //Post Action Failure
            2 -> {
                val failure = PostActionMessage.Failure.parse(messageString)
                // The server's own error id and description are kept, and onPostExecute passes
                // them on when no answer was set.
                error = com.belberen.xdorders.entities.MobileException(failure.errorId, failure.errorDescription, null)
                return true
            }

            //Get List Data Failure
            8 -> {
                val failure = GetDataListMessage.Failure.parse(messageString)
                error = com.belberen.xdorders.entities.MobileException(failure.errorId, failure.errorDescription, null)
                return true
            }
            else -> {
                // An unrecognised identifier is not thrown. It becomes error code 1001 and is
                // reported through onPostExecute.
                error = com.belberen.xdorders.entities.MobileException(1001)
                return true
            }
        }
    }

    /**
     * Parses the message and fires the corresponding handlers if any
     * @param message Message received from client
     * @param tcpClient TCPClient that established connection
     */
    override fun messageReceived(message: StringBuilder, tcpClient: TCPClient) {
        // Every exception from parsing is caught here, logged, and turned into error code 1000.
        // Nothing propagates out of this method, and any earlier error value is replaced.
        try {
            if (dialogTask != null)
                // The "parsing" text is set before handling, so it shows in the dialog until a
                // data-list branch overwrites it.
                dialogTask!!.temporaryMessage = context.getString(R.string.parsingdata)
            handleResponse(message, tcpClient)
        } catch (e: Exception) {
            error = com.belberen.xdorders.entities.MobileException(1000, null, "", context)
            WriteToLog.exception(context, e)
        }

    }
}
