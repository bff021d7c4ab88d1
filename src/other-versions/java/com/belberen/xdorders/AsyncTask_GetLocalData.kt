/*
 * Downloads data from the server over TCP and writes it into a local offline store, as one of
 * several runs that share progress and error state through SyncVars. doInBackground sends the
 * request through a TCPClient. Replies come back through messageReceived into handleResponse,
 * which lets the base class try first and then records either a serverAnswer or an error.
 * handlePostDataList overrides the base hook for data lists: it replaces one local table per
 * message inside a single transaction and updates the Application sync flags. onPostExecute counts
 * finished runs, reports the overall result once the last run ends, and hands this run's answer or
 * error to the optional activity callback.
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

import pt.xd.xdmapi.AsyncTask_SocketXDConnections
import pt.xd.xdmapi.ProgressDialog_AsyncTask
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
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.MobileConstants
import pt.xd.xdmapi.utils.WriteToLog

class AsyncTask_GetLocalData : AsyncTask_SocketXDConnections {

    /**
     * Each constructor creates its own provider, so every task instance works on its own
     * transaction handle; beginTransaction and endTransaction in handlePostDataList are paired on
     * this instance only.
     */
    private var _dataProvider: OfflineDataProvider

    /**
     * Used for background syncs with no activity callback and no progress dialog; shouldAlert
     * decides whether a failed sync raises a notification in onPostExecute.
     */
    constructor(context: Context, shouldAlert: Boolean) : super(context, shouldAlert) {
        _dataProvider = OfflineDataProvider(context)

    }

    /**
     * Used when an activity wants the result. Alerts are off, so a failure reaches the caller only
     * through transferException and never through a notification.
     */
    constructor(context: Context, interfac: SendDataFromAsyncTaskToActivity)  : super(context, false) {
        toActivity = interfac
        _dataProvider = OfflineDataProvider(context)
    }

    /**
     * Used with a progress dialog. Alerts are on, and the dialog receives the per-row progress
     * text written in handlePostDataList.
     */
    constructor(context: Context, dialogTask: ProgressDialog_AsyncTask) : super(context, true, dialogTask) {
        _dataProvider = OfflineDataProvider(context)
    }

    /**
     * Returns 0 without sending anything when the base check returns 0. Otherwise it returns the
     * TCPClient send status unchanged, so onPostExecute receives that status as its state.
     */
    override fun doInBackground(vararg message: String): Int? {

        val result: Int?
        val hasConnection = super.doInBackground(*message)
        result = if (hasConnection == 0) 0 else {
            val tcpClient = TCPClient(this)
            // The first timeout passed is half of the second: with responseTimeout 30000 the call
            // gets 15000 and 30000.
            val status = tcpClient.sendMessage(message[0], responseTimeout / 2, responseTimeout)

            // Status 1 and status 2 both leave a code 500 error on this task and copy it into
            // SyncVars.error. Any other status adds no error here, though handleResponse may
            // already have set one during the call.
            when (status) {
                2 ->
                {
                    error = com.belberen.xdorders.entities.MobileException(905)
                    error = com.belberen.xdorders.entities.MobileException(500)
                    SyncVars.error = error
                }
                1 ->
                {
                    error = com.belberen.xdorders.entities.MobileException(500)
                    SyncVars.error = error
                }
            }

            // A shared error with code 600 is kept so later runs cannot replace it. Any other
            // shared error, or none, is overwritten with this run's error when it has one, so a
            // run without an error leaves the previous one in place.
            if (SyncVars.error != null) {
                if (SyncVars.error!!.code != 600 && error != null) {
                    SyncVars.error = error
                }
            } else {
                SyncVars.error = error
            }

            status
        }

        return result

    }

    /**
     * Runs once per task on the UI thread. The sync-wide result is reported only by the run that
     * brings countRuns up to neededRuns. Per-task results go to the callback on every run.
     */
    override fun onPostExecute(state: Int?) {

        SyncVars.countRuns++

        if (SyncVars.countRuns == SyncVars.neededRuns) {
            if (SyncVars.error == null) {
                if (dialogTask != null) {
                    // The "synced" toast appears only when this last run has a progress dialog.
                    // Background runs finish silently apart from dismissing the sync notification.
                    Toast.makeText(context, R.string.synced, Toast.LENGTH_SHORT).show()
                }
                Device.DismissNotification(context, -1)
            } else if (shouldAlert) {
                // Shows the shared SyncVars.error, which may come from an earlier run, under the
                // same notification id -1 that a successful sync dismisses.
                com.belberen.xdorders.utils.Device.ShowNotification(context, SyncVars.error!!, -1, 1)
            }
        }

        // Dispatch order: an error with no answer goes to transferException first. An answer is
        // then delivered by its exact runtime class. When there is neither an answer nor an error,
        // code 1000 is reported.
        val c = toActivity
        if (c != null)
            if (serverAnswer == null && error != null)
                c.transferException(error!!)

            else if (serverAnswer != null) {
                // The class comparison is exact, so a subclass of BoardInfo or ArrayList matches
                // neither branch and the callback receives nothing. Gson builds ArrayList for the
                // TypeToken lists used here, so the online order confirmation list goes through
                // transferList.
                if (serverAnswer!!.javaClass == BoardInfo::class.java)
                    c.transferBoardInfo(serverAnswer as BoardInfo)
                else if (serverAnswer!!.javaClass == ArrayList::class.java)
                    c.transferList(serverAnswer as ArrayList<Any>)
            }
            else
                c.transferException(com.belberen.xdorders.entities.MobileException(1000))


        //region Check for critical errors
        if (error != null) {
            // This check runs after the callback has been given the exception. A critical error
            // makes SyncVars abort the other runs, while the current run still finishes through
            // super.onPostExecute.
            if (error?.let { MobileException.IsCritical(it) } == true) {
                SyncVars.ShouldAbort()

            }
        }
        //endregion

        super.onPostExecute(state)

    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    override fun handlePostDataList(message: PostDataListMessage): Boolean {

        val objectString = message.objectString
        val objectType = message.objectType
        var i = 0

        try {
            _dataProvider.beginTransaction()

            // Items are cleared before inserting, so the table ends up holding exactly the rows in
            // this message. If the JSON fails to parse, the exception is thrown before resetItems
            // and the table is left untouched.
            if (objectType == MobileItem::class.java.name) {

                val items = Gson().fromJson<ArrayList<MobileItem>>(objectString, object : TypeToken<ArrayList<MobileItem>>() {}.type)
                _dataProvider.resetItems()

                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + items.size + " " + context.getString(R.string.items).toLowerCase() + "..."
                }

                for (item in items) {

                    i++

                    if (dialogTask != null) {
                        // Updates the progress text every 50 rows and on the last row. For 120
                        // items the dialog shows 50, 100 and then 120.
                        if (i % 50 == 0 || i == items.size) {
                            dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + items.size + " " + context.getString(R.string.items).toLowerCase() + "..."

                        }
                    }

                    _dataProvider.insertItem(context,item)

                }

                // Every branch that writes rows calls successfulTransaction before the finally
                // block calls endTransaction. An exception thrown before this point skips the
                // call.
                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileItemFamily::class.java.name) {

                val families = Gson().fromJson<ArrayList<MobileItemFamily>>(objectString, object : TypeToken<ArrayList<MobileItemFamily>>() {}.type)
                _dataProvider.resetItemsFamilies()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + families.size + " " + context.getString(R.string.families).toLowerCase() + "..."
                }
                // Unlike items and boards, this loop and the similar loops below rewrite the
                // progress text on every row.
                for (itemFamily in families) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + families.size + " " + context.getString(R.string.families).toLowerCase() + "..."
                    }
                    _dataProvider.insertItemFamily(itemFamily)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileItemComplement::class.java.name) {

                val complements = Gson().fromJson<ArrayList<MobileItemComplement>>(objectString, object : TypeToken<ArrayList<MobileItemComplement>>() {}.type)
                _dataProvider.resetItemsComplements()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + complements.size + " " + context.getString(R.string.complements).toLowerCase() + "..."
                }
                for (itemComplement in complements) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + complements.size + " " + context.getString(R.string.complements).toLowerCase() + "..."
                    }
                    _dataProvider.insertItemComplement(itemComplement)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileItemBarcode::class.java.name) {

                val barcodes = Gson().fromJson<ArrayList<MobileItemBarcode>>(objectString, object : TypeToken<ArrayList<MobileItemBarcode>>() {}.type)
                _dataProvider.resetItemBarcodes()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + barcodes.size + " " + context.getString(R.string.barcodes).toLowerCase() + "..."
                }
                for (itemBarcode in barcodes) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + barcodes.size + " " + context.getString(R.string.barcodes).toLowerCase() + "..."
                    }
                    _dataProvider.insertItemBarcodes(itemBarcode)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileMenuComposition::class.java.name) {

                val compositions = Gson().fromJson<ArrayList<MobileMenuComposition>>(objectString, object : TypeToken<ArrayList<MobileMenuComposition>>() {}.type)
                _dataProvider.resetMenusCompositions()

                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + compositions.size + " " + context.getString(R.string.menus).toLowerCase() + "..."
                }
                for (menuComposition in compositions) {
                    i++

                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + compositions.size + " " + context.getString(R.string.menus).toLowerCase() + "..."
                    }
                    _dataProvider.insertMenuComposition(menuComposition)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobilePizzaConfig::class.java.name) {

                val pizzaConfigs = Gson().fromJson<ArrayList<MobilePizzaConfig>>(objectString, object : TypeToken<ArrayList<MobilePizzaConfig>>() {}.type)
                _dataProvider.resetPizzaConfig()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + pizzaConfigs.size + " " + context.getString(R.string.pizzas).toLowerCase() + "..."
                }
                for (pizzaConfig in pizzaConfigs) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + pizzaConfigs.size + " " + context.getString(R.string.pizzas).toLowerCase() + "..."
                    }
                    _dataProvider.insertPizzaConfig(pizzaConfig)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileItemFamilyComplement::class.java.name) {

                val familyComplements = Gson().fromJson<ArrayList<MobileItemFamilyComplement>>(objectString, object : TypeToken<ArrayList<MobileItemFamilyComplement>>() {}.type)
                _dataProvider.resetItemsFamiliesComplements()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + familyComplements.size + " " + context.getString(R.string.familycomplements).toLowerCase() + "..."
                }
                for (familyComplement in familyComplements) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + familyComplements.size + " " + context.getString(R.string.familycomplements).toLowerCase() + "..."
                    }
                    _dataProvider.insertItemFamilyComplement(familyComplement)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobilePizzaConfigItem::class.java.name) {

                val pizzaConfigItems = Gson().fromJson<ArrayList<MobilePizzaConfigItem>>(objectString, object : TypeToken<ArrayList<MobilePizzaConfigItem>>() {}.type)
                _dataProvider.resetPizzaConfigItems()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + pizzaConfigItems.size + " " + context.getString(R.string.pizzaitems).toLowerCase() + "..."
                }
                for (pizzaConfigItem in pizzaConfigItems) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + pizzaConfigItems.size + " " + context.getString(R.string.pizzaitems).toLowerCase() + "..."
                    }
                    _dataProvider.insertPizzaConfigItem(pizzaConfigItem)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileUser::class.java.name) {

                // Receiving the user list is treated as the end of a full data sync. After the
                // commit, the local data is marked current and lastSyncVersion takes this
                // message's syncVersion.
                val users = Gson().fromJson<ArrayList<MobileUser>>(objectString, object : TypeToken<ArrayList<MobileUser>>() {}.type)
                _dataProvider.resetUsers()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + users.size + " " + context.getString(R.string.users).toLowerCase() + "..."
                }
                for (user in users) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + users.size + " " + context.getString(R.string.users).toLowerCase() + "..."
                    }
                    _dataProvider.insertUser(context, user)
                }

                _dataProvider.successfulTransaction()

                //Current data is up to date
                val application = Application.Get(context)
                // These flags are set only after successfulTransaction, so an exception while
                // inserting users leaves needsToUpdate and lastSyncVersion unchanged.
                application.needsToUpdate = false
                application.lastSyncVersion =  message.syncVersion
            }

            if (objectType == MobileBoard::class.java.name) {

                val boards = Gson().fromJson<ArrayList<MobileBoard>>(objectString, object : TypeToken<ArrayList<MobileBoard>>() {}.type)
                _dataProvider.resetBoards()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + boards.size + " " + context.getString(R.string.tables).toLowerCase() + "..."
                }
                for (board in boards) {
                    i++
                    if (dialogTask != null) {
                        if (i % 50 == 0 || i == boards.size) {
                            dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + boards.size + " " + context.getString(R.string.tables).toLowerCase() + "..."
                        }
                    }
                    _dataProvider.insertBoard(board)
                }
                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileBoardZone::class.java.name) {

                val zones = Gson().fromJson<ArrayList<MobileBoardZone>>(objectString, object : TypeToken<ArrayList<MobileBoardZone>>() {}.type)
                _dataProvider.resetBoardsZones()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + zones.size + " " + context.getString(R.string.zones).toLowerCase() + "..."
                }
                for (zone in zones) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + zones.size + " " + context.getString(R.string.zones).toLowerCase() + "..."
                    }
                    _dataProvider.insertBoardZone(zone)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileBoardStatus::class.java.name) {

                val status = Gson().fromJson<ArrayList<MobileBoardStatus>>(objectString, object : TypeToken<ArrayList<MobileBoardStatus>>() {}.type)
                _dataProvider.resetBoardStatus()

                if (dialogTask != null) {
                    // At this point i is still 0, and 0 % 50 is 0, so this first progress text is
                    // always written when a dialog exists.
                    if (i % 50 == 0 || i == status.size) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + status.size + " " + context.getString(R.string.tablestatus).toLowerCase() + "..."

                    }
                }

                for (singleStatus in status) {
                    i++

                    if (dialogTask != null) {
                        if (i % 50 == 0 || i == status.size) {
                            dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + status.size + " " + context.getString(R.string.tablestatus).toLowerCase() + "..."
                        }
                    }
                    _dataProvider.insertBoardStatus(singleStatus)

                }

                _dataProvider.successfulTransaction()

                // A board status message with a newer syncVersion marks the local data as stale.
                // For example, lastSyncVersion 7 and syncVersion 9 set needsToUpdate to true. A
                // later user-list message clears the flag again.
                if (Application.Get(context).lastSyncVersion < message.syncVersion)
                    Application.Get(context).needsToUpdate = true

                // The broadcast is sent after the commit, so receivers that read the board status
                // table see the new rows.
                Application.Get(context).sendBroadcast(Intent("BoardStatusReceived"))

            }

            if (objectType == MobilePaymentType::class.java.name) {

                val paymentTypes = Gson().fromJson<ArrayList<MobilePaymentType>>(objectString, object : TypeToken<ArrayList<MobilePaymentType>>() {}.type)
                _dataProvider.resetPaymentTypes()
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + paymentTypes.size + " " + context.getString(R.string.paymenttypes).toLowerCase() + "..."
                }
                for (paymentType in paymentTypes) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + paymentTypes.size + " " + context.getString(R.string.paymenttypes).toLowerCase() + "..."
                    }
                    _dataProvider.insertPaymentType(paymentType)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == MobileServerSettings::class.java.name) {

                val settings = Gson().fromJson<ArrayList<MobileServerSettings>>(objectString, object : TypeToken<ArrayList<MobileServerSettings>>() {}.type)
                _dataProvider.resetServerSettings()

                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + settings.size + " " + context.getString(R.string.server_settings).toLowerCase() + "..."
                }
                for (setting in settings) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + settings.size + " " + context.getString(R.string.server_settings).toLowerCase() + "..."
                    }
                    _dataProvider.insertServerSettings(setting)

                }

                _dataProvider.successfulTransaction()
            }

            if (objectType == InboxBE::class.java.name) {

                // Inbox and confirmation dates are parsed with this fixed pattern. A date string
                // in any other form makes Gson throw, which goes through the catch block below.
                val inboxBEs = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson<ArrayList<InboxBE>>(objectString, object : TypeToken<ArrayList<InboxBE>>() {}.type)
                // The inbox table is not reset, so each message appends rows to those already
                // stored.
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + inboxBEs.size + " " + context.getString(R.string.messages).toLowerCase() + "..."
                }
                for (inboxBE in inboxBEs) {
                    i++
                    if (dialogTask != null) {
                        dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + inboxBEs.size + " " + context.getString(R.string.messages).toLowerCase() + "..."
                    }
                    // Messages with a user or of type 4 are kept even when kitchen messages are off
                    if (prefs.getBoolean("pref_key_receivekitchenmessages", true) || inboxBE.userId != 0 || inboxBE.messageType == 4) {
                        _dataProvider.insertMessages(inboxBE)

                        if (!prefs.getBoolean("pref_key_mutekdnotification", false) && inboxBE.messageType != 4) {
                            // The notification id is offset by 100000, so inbox id 42 becomes
                            // 100042 and cannot collide with the sync notification id -1. Type 4
                            // messages are stored but never raise a notification.
                            com.belberen.xdorders.utils.Device.ShowNotification(context, inboxBE.cleanMessage, inboxBE.id + 100000, 2)
                        }

                    }
                }

                _dataProvider.successfulTransaction()

                Application.Get(context).sendBroadcast(Intent("MessageReceived"))

            }

            // Confirmation info is not written to the store. It becomes this task's serverAnswer,
            // which onPostExecute later passes to transferList.
            if (objectType == OnlineOrderConfirmationInfo::class.java.name) {

                val onlineOrderConfirmationInfo = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson<ArrayList<OnlineOrderConfirmationInfo>>(objectString, object : TypeToken<ArrayList<OnlineOrderConfirmationInfo>>() {}.type)
                if (dialogTask != null) {
                    dialogTask!!.temporaryMessage = context.getString(R.string.loaded) + " " + i + " " + context.getString(R.string.of) + " " + onlineOrderConfirmationInfo.size + " " + context.getString(R.string.messages).toLowerCase() + "..."
                }

                serverAnswer = onlineOrderConfirmationInfo

                _dataProvider.successfulTransaction()

                Application.Get(context).sendBroadcast(Intent("MessageReceived"))

            }

            return true

        } catch (ex: Exception) {
            // gotError runs before the finally block, so the current progress text is shown in red
            // and cleared. endTransaction then finds it empty and does not add it a second time.
            gotError()
            // The error is replaced with code 999 before rethrowing. The log line records
            // objectType and how many rows were reached, for example "…MobileUser - 37".
            error = com.belberen.xdorders.entities.MobileException(999, null, "", context)
            WriteToLog.Text(context,objectType + " - " + i)
            // Rethrows after recording the error, so the caller also sees the failure. The finally
            // block still ends the transaction.
            throw ex
        } finally {
            endTransaction()
        }

    }

    /**
     * Moves the pending progress text into the dialog's permanent log in red and clears it. It
     * does nothing when there is no dialog or the text is empty.
     */
    private fun gotError() {
        if (dialogTask != null) {

            if (dialogTask!!.temporaryMessage.isNotEmpty()) {
                dialogTask!!.addMessage("<font color='red'>" + dialogTask!!.temporaryMessage + "</font>")
                dialogTask!!.temporaryMessage = ""
            }
        }
    }

    /**
     * Moves any leftover progress text into the dialog log without colour, then ends the provider
     * transaction. The provider call runs even when there is no dialog.
     */
    private fun endTransaction() {
        if (dialogTask != null) {

            if (dialogTask!!.temporaryMessage.isNotEmpty()) {
                dialogTask!!.addMessage("<font>" + dialogTask!!.temporaryMessage + "</font>")
                dialogTask!!.temporaryMessage = ""

            }
        }

        _dataProvider.endTransaction()
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    override fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        if (super.handleResponse(message, tcpClient))
            return true
        else {

            val stringResponse = message.toString()
            when (MobileConstants.GetMessageIdentifier(stringResponse)) {
                // Identifier 8 is a failed data-list request. The server's error id and
                // description become this task's error, which doInBackground then copies into
                // SyncVars.
                8 -> {
                    val failure = GetDataListMessage.Failure.Parse(stringResponse)

                    error = com.belberen.xdorders.entities.MobileException(failure.errorId,failure.errorDescription,null)
                    return true
                }
                // Identifier 1 needs no action here. It leaves both error and serverAnswer as they
                // were.
                1 -> {
                    return true
                }
                2 -> {
                    val failure = PostActionMessage.Failure.Parse(stringResponse)

                    error = com.belberen.xdorders.entities.MobileException(failure.errorId,failure.errorDescription,null)

                    return true
                }
                // A board-info reply becomes serverAnswer. onPostExecute recognises it by its
                // exact BoardInfo class and sends it to transferBoardInfo.
                7 -> {
                    serverAnswer = PostBoardInfoMessage.Parse(stringResponse).boardInfo
                    return true
                }
                9 -> {
                    // The entities become serverAnswer. They reach the activity only if their
                    // runtime class is BoardInfo or exactly ArrayList.
                    serverAnswer = PostEntityMessage.Parse(stringResponse).entities
                    return true
                }
                else -> {
                    // Any identifier not handled above is recorded as error 1001 rather than being
                    // ignored.
                    error = com.belberen.xdorders.entities.MobileException(1001)
                    return true
                }
            }
        }
    }

    /**
     * Callback for each reply from the TCPClient. It sets the "parsing" progress text and then
     * calls handleResponse. Any exception is logged and turned into error 1000, so it never
     * reaches the TCP client.
     */
    override fun messageReceived(message: StringBuilder, tcpClient: TCPClient) {

        try {
            if (dialogTask != null) {
                dialogTask!!.temporaryMessage = context.getString(R.string.parsingdata)
            }

            this.handleResponse(message, tcpClient)

        } catch (e: Exception) {
            // This replaces any error set during parsing, including the 999 set by
            // handlePostDataList before it rethrows, so the error in effect becomes 1000.
            error = com.belberen.xdorders.entities.MobileException(1000, null, "", context)
            WriteToLog.Exception(context,e)
        }

    }
}
