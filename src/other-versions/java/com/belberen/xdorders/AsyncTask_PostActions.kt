/*
 * Sends one stored mobile action to the server on a background thread and records the outcome in
 * the offline store. doInBackground tries the inherited connection routine first and falls back to
 * a direct TCPClient send. Replies reach messageReceived and handleResponse, which set the
 * inherited error field that onPostExecute reads afterwards. onPostExecute turns that error into
 * the action's status, notifications and the SyncVars run count. For codes 200 and 905 it
 * schedules a new instance with tryCount raised by one, so retries form a chain of separate tasks
 * on the serial executor.
 */
package com.belberen.xdorders

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import java.util.Timer
import java.util.TimerTask
import pt.xd.xdmapi.AsyncTask_SocketXDConnections
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.PostActionMessage
import pt.xd.xdmapi.networkmessages.PostDataListMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.utils.MobileConstants
import pt.xd.xdmapi.utils.WriteToLog

class AsyncTask_PostActions(context: Context, private val action: MobileAction, actionMessage: String?,
                            tryCount: Int) : AsyncTask_SocketXDConnections(context, true) {
    private val dataProvider: OfflineDataProvider

    companion object {
        val WAIT_TIME = 16000
        /**
         * Codes 200 and 905 are retried silently while tryCount is at most this value; from
         * tryCount 8 on they are alerted and the chain stops.
         */
        val NUMBER_OF_TRIES = 7
    }

    /**
     * actionMessage and tryCount are inherited fields, set here so that injectActionMessage and
     * onPostExecute can see them.
     */
    init {
        dataProvider = OfflineDataProvider(context)
        this.actionMessage = actionMessage
        this.tryCount = tryCount
    }

    override fun doInBackground(vararg message: String): Int? {
        val nMessage = injectActionMessage(*message)
        var result = super.doInBackground(*nMessage)

        // The direct send also runs on every retry, even when the inherited routine returned 0.
        if (result == null || result != 0 || isRetry) {
            // The first timeout passed is half of responseTimeout; for example, 10000 gives 5000
            // and 10000.
            var sent = TCPClient(this).sendMessage(nMessage[0],
                    responseTimeout / 2, responseTimeout)
            result = sent
            when (sent) {
                0 -> {}
                1 -> {
                    error = com.belberen.xdorders.entities.MobileException(500, action)
                    // On a retry the status is left alone, and onPostExecute later turns this 500
                    // into 905.
                    if (!isRetry) this.dataProvider.updateActionStatus(action.id, 1)
                    Application.Get(context).sendBroadcast(Intent("ActionNotSent"))
                    SyncVars.error = error
                }
                2 -> {
                    error = com.belberen.xdorders.entities.MobileException(905, action)
                }
            }
        } else this.dataProvider.updateActionStatus(action.id, 1)

        return result
    }

    override fun onPostExecute(state: Int?) {
         // A 200 or 905 that will be retried does not count as a finished run. For example,
         // tryCount 3 adds nothing, while tryCount 8 adds one.
         if (error != null && (error!!.code == 200 || error!!.code == 905)) {
             if (tryCount > NUMBER_OF_TRIES) SyncVars.countRuns++
         } else {
             SyncVars.countRuns++
         }

         if (error != null) {
             if (error!!.toString(context) != null) {
                 // Codes that are still within the retry limit stay silent. Past the limit, 200
                 // becomes 201 and 905 becomes 906, which also keeps them out of the status-2
                 // branch and the reschedule below.
                 if (error!!.code == 200 || error!!.code == 905) {
                     if (tryCount <= NUMBER_OF_TRIES) this.shouldAlert = false
                     else {
                         this.shouldAlert = true
                         when (error!!.code) {
                             200 -> error!!.code = 201
                             905 -> error!!.code = 906
                         }
                     }
                 } else if (error!!.code == 500 && isRetry) {
                     this.shouldAlert = false
                     error!!.code = 905
                 }

                 if (this.shouldAlert) Device.ShowNotification(context, error!!, action.id, 1)
             } else if (this.shouldAlert) {
                 Device.ShowNotification(context,
                         com.belberen.xdorders.entities.MobileException(1000, action), action.id, 1)
             }
             dataProvider.updateActionError(action.id, error as com.belberen.xdorders.entities.MobileException?)
             WriteToLog.MobileException(context, error!!)
         } else {
             pt.xd.xdmapi.utils.Device.DismissNotification(context, action.id)
         }

         // This check runs after the code changes above, so 201, 906 and every other code fall
         // through to status 4.
         if (error != null && (error!!.code == 200)) {
             dataProvider.updateActionStatus(action.id, 2)
         } else if (error != null && error!!.code == 905) {
             dataProvider.updateActionStatus(action.id, 2)
         } else {
             dataProvider.updateActionStatus(action.id, 4)
         }

         if (SyncVars.error == null) {
             dataProvider.updateActionError(action.id, error as com.belberen.xdorders.entities.MobileException?)
         }

         if (error != null && MobileException.IsCritical(error!!)) {
             SyncVars.ShouldAbort()
         }

         // The delay is 3 s after a 200 and 6 s after a 905. The new task receives the incremented
         // tryCount and reuses the same action and message.
         if (error != null && (error!!.code == 200 || error!!.code == 905)) {
             val secondsDelay = if (error!!.code == 200) 3 else 6
             val timer = Timer()
             timer.schedule(object : TimerTask() {
                 override fun run() {
                     tryCount++
                     val task = AsyncTask_PostActions(context, action, actionMessage, tryCount)
                     task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
                 }
             }, secondsDelay * 1000.toLong())
         }

         Application.Get(context).sendBroadcast(Intent("ActionSent"))

        super.onPostExecute(state)
    }

    override fun handlePostDataList(message: PostDataListMessage): Boolean {
        return super.handlePostDataList(message)
    }

    override fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        // Replies that the superclass handles end here; every other reply is also reported as
        // handled.
        val inCommon = super.handleResponse(message, tcpClient)
        if (inCommon)
            return true

        val messageText = message.toString()
        when (MobileConstants.GetMessageIdentifier(messageText)) {
            1 -> {
                val successMessage = PostActionMessage.Success.Parse(messageText)
                val app = Application.Get(context)
                // The flag is raised only when the server's syncVersion is strictly newer than the
                // app's last sync.
                if (app.lastSyncVersion < successMessage.syncVersion)
                    app.needsToUpdate = true
                if (successMessage.messages != null) {
                    for (im in successMessage.messages!!) {
                        // With the kitchen-messages preference off, messages with userId 0 are
                        // dropped, except type 4. Type 4 messages are stored but never notified.
                        if (!prefs.getBoolean("pref_key_receivekitchenmessages", true)
                                && im.userId == 0 && im.messageType != 4)
                            continue
                        this.dataProvider.insertMessages(im)
                        if (!prefs.getBoolean("pref_key_mutekdnotification", false)
                                && im.messageType != 4)
                            Device.ShowNotification(this@AsyncTask_PostActions.context,
                                    im.cleanMessage, 100000 + im.id, 2)
                    }
                    Application.Get(context).sendBroadcast(Intent("MessageReceived"))
                }
            }
            2 -> {
                val failureMessage = PostActionMessage.Failure.Parse(messageText)
                this.error = com.belberen.xdorders.entities.MobileException(failureMessage.errorId, action,
                        failureMessage.errorDescription, context)
                if (failureMessage.messages != null) {
                    for (im in failureMessage.messages!!) {
                        if (!prefs.getBoolean("pref_key_receivekitchenmessages", true)
                                && im.userId == 0 && im.messageType != 4)
                            continue
                        this.dataProvider.insertMessages(im)
                        if (!prefs.getBoolean("pref_key_mutekdnotification", false) && im.messageType != 4)
                            Device.ShowNotification(this@AsyncTask_PostActions.context,
                                im.cleanMessage, 100000 + im.id, 2)
                    }
                    Application.Get(context).sendBroadcast(Intent("MessageReceived"))
                }
            }
            else -> this.error = com.belberen.xdorders.entities.MobileException(1001)
        }
        return true
    }

    override fun messageReceived(message: StringBuilder, tcpClient: TCPClient) {
        // Any exception thrown while parsing the reply is turned into error 1000 and logged, so
        // onPostExecute still runs with an error set.
        try {
            handleResponse(message, tcpClient)
        } catch (e: Exception) {
            this.error = com.belberen.xdorders.entities.MobileException(1000, action)
            WriteToLog.Exception(context, e)
        }
    }

    /**
     * Falls back to the stored action message when no message is given
     */
    protected fun injectActionMessage(vararg message: String): Array<out String> {
        // Explicit arguments take precedence; the stored message is used only when no argument is
        // passed and actionMessage is not null.
        var messages: Array<out String> = message
        if (actionMessage != null && message.isEmpty()) {
            val injected = arrayOf("")
            injected[0] = actionMessage!!
            messages = injected
        }

        return messages
    }


}
