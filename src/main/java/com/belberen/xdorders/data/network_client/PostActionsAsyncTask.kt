/*
 * Sends one queued action to the server and decides afterwards what happens to it: retry, a final
 * status, an alert, or an abort of the run. doInBackground sends the action's message over
 * TCPClient, and replies arrive through messageReceived into handleResponse. handleResponse
 * records server messages and sets error. onPostExecute then reads error, tryCount and isRetry, in
 * that order of steps: it counts the run, rewrites the error code, stores status and error, and
 * may schedule a new task. Shared sync state lives in SyncVars and is updated by every task.
 */
package com.belberen.xdorders.data.network_client

import android.content.Context
import android.content.Intent
import android.os.AsyncTask

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.di.component.DaggerOfflineDataProviderComponent
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.domain.entities.MobileException as DomainMobileException

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.PostActionMessage
import pt.xd.xdmapi.networkmessages.PostDataListMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.socket_tasks.SocketXDConnectionsAsyncTask
import pt.xd.xdmapi.utils.MobileConstants
import pt.xd.xdmapi.utils.WriteToLog

/**
 * Handles the parsing of PostAction messages and the Failure messages
 */
open class PostActionsAsyncTask(context: Context, private val action: MobileAction, actionMessage: String?, tryCount: Int) :
        SocketXDConnectionsAsyncTask(context, true) {

    /**
     * Each task builds its own component, so every instance gets the provider that the component
     * creates.
     */
    val dataProvider: OfflineDataProvider =
            DaggerOfflineDataProviderComponent.create().offlineDataProvider

    /**
     * Stores into inherited fields, which the base task and the retry code read later.
     */
    init {
        this.actionMessage = actionMessage
        this.tryCount = tryCount
    }

    /**
     * The run is counted before the error code is rewritten below, so the count uses the code as
     * the server or network reported it.
     */
    override fun onPostExecute(state: Int?) {
        if (error != null) {
            when (error!!.code) {
                // With NUMBER_OF_TRIES at 7, a busy or unchecked reply at tryCount 7 is not
                // counted and is retried. At tryCount 8 it is counted.
                MobileException.Codes.COULD_NOT_CHECK,
                MobileException.Codes.SERVER_IS_BUSY -> {
                    //Only counted once the tries are exhausted
                    if (tryCount > NUMBER_OF_TRIES)
                        SyncVars.countRuns++
                }
                else -> SyncVars.countRuns++
            }
        } else
            SyncVars.countRuns++

        //Intercepts the error code and changes if necessary
        if (error != null) {
            // A null text for the error skips the code rewriting and shows a generic
            // INTERNAL_ERROR notification instead, but only when shouldAlert is already set.
            if (error!!.toString(context) != null) {
                when (error!!.code) {
                    MobileException.Codes.SERVER_IS_BUSY,
                    MobileException.Codes.COULD_NOT_CHECK -> {
                        //If this is not the last try
                        if (tryCount <= NUMBER_OF_TRIES) {
                            //Prevent the message from showing on the notification bar
                            shouldAlert = false
                        } else if (!action.connectionKeepSending) {
                            //Force the notification if the try was the last and never will be sent
                            shouldAlert = true
                            //Decides if the error must be a final error or a retry error
                            if (error!!.code == MobileException.Codes.SERVER_IS_BUSY)
                                // The _TOO_LONG codes no longer match the resend check further
                                // down, so the retry chain stops here. With connectionKeepSending
                                // set, the code stays unchanged and the action keeps being resent
                                // past NUMBER_OF_TRIES.
                                error!!.code = MobileException.Codes.SERVER_IS_BUSY_TOO_LONG
                            else
                                error!!.code = MobileException.Codes.COULD_NOT_CHECK_TOO_LONG
                        }
                    }
                    MobileException.Codes.CONNECTION_FAILED -> {
                        // On a retry with tries left, a failed connection is turned into
                        // COULD_NOT_CHECK so that the resend check below schedules another attempt
                        // quietly.
                        if (isRetry) {
                            if (tryCount <= NUMBER_OF_TRIES) {
                                shouldAlert = false
                                error!!.code = MobileException.Codes.COULD_NOT_CHECK
                            } else {
                                //Force the notification if the try was the last and never will be sent
                                shouldAlert = true
                                //Resets the counters and the error
                                this.ResetCountersAndError()
                            }
                        }
                    }

                }
            } else {
                if (shouldAlert)
                    Device.showNotification(context, DomainMobileException(MobileException.Codes.INTERNAL_ERROR, action),
                            action.id, 1)
            }
            // The error is written here while its code may already be rewritten. It is written
            // again below unless SyncVars.error is set.
            dataProvider.updateActionError(action.id, error as DomainMobileException?)
            WriteToLog.mobileException(context, error!!)
        } else {
            //Removes the notifications
            pt.xd.xdmapi.utils.Device.dismissNotification(context, action.id)
        }


        //Handles the status of the action
        if (error != null) {
            // Only these codes change the stored status. Other errors leave the status set in
            // doInBackground as it was.
            when (error!!.code) {
                MobileException.Codes.SERVER_IS_BUSY_TOO_LONG,
                MobileException.Codes.COULD_NOT_CHECK_TOO_LONG -> {
                    //The action will not be resent, so its status is updated
                    if (action.connectionKeepSending == false) {
                        dataProvider.updateActionStatus(action.id, 2)
                    }
                }
                MobileException.Codes.PAYMENT_CANCELLED_BY_US,
                MobileException.Codes.PAYMENT_DECLINED,
                MobileException.Codes.PAYMENT_ERROR,
                MobileException.Codes.PAYMENT_TIMEOUT -> {
                    dataProvider.updateActionStatus(action.id, 4)
                    // Payment outcomes are announced by broadcast so that listeners can react
                    // apart from the action list.
                    Application.get(context).sendBroadcast(Intent("MwPaymentMessageReceived"))
                }
            }

            //Prints the notification
            if (shouldAlert) {
                Device.showNotification(context, error!!, action.id, 1)
            }
        } else {
            // On success the action gets the same status value as a payment outcome.
            dataProvider.updateActionStatus(action.id, 4)
        }

        //Update the error in the database
        if (SyncVars.error == null) {
            // doInBackground sets SyncVars.error when a send fails, and that skips this write.
            dataProvider.updateActionError(action.id, error as DomainMobileException?)
        }

        if (error != null && MobileException.isCritical(error!!)) {
            // A critical error stops the remaining sync work for all tasks that check SyncVars.
            SyncVars.shouldAbort()
        }

        //Resends the action after a delay
        if (error != null && (error!!.code == MobileException.Codes.SERVER_IS_BUSY || error!!.code == MobileException.Codes.COULD_NOT_CHECK)) {
            // Only unrewritten busy or unchecked codes reach here, so the final try (already
            // turned into _TOO_LONG) is never rescheduled.
            resendActionWithTimer()
        }

        // Sent after every attempt, whatever the outcome.
        Application.get(context).sendBroadcast(Intent("ActionSent"))

        super.onPostExecute(state)
    }

    private fun resendActionWithTimer() {
        val retryTimer = Timer()
        // An empty argument list makes the new task's doInBackground fall back to actionMessage.
        val running = emptyArray<String>()

        val newTask = object : TimerTask() {
            override fun run() {
                // Increments this task's counter and passes it on, so the next task starts with
                // the higher tryCount that the checks in onPostExecute compare.
                tryCount++
                val retryTask = PostActionsAsyncTask(context, action, actionMessage, tryCount)
                retryTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, *running)
            }
        }

        // A busy server is retried after 3 seconds, an unchecked reply after 6 seconds.
        val delayMs = if (error!!.code == MobileException.Codes.SERVER_IS_BUSY) 3000 else 6000
        retryTimer.schedule(newTask, delayMs.toLong())
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class, IOException::class)
    override fun handlePostDataList(message: PostDataListMessage): Boolean {
        return super.handlePostDataList(message)
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class, IOException::class)
    override fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        // Messages the base class understands are handled there first. Only the rest are parsed
        // here.
        if (super.handleResponse(message, tcpClient))
            return true

        val messageString = message.toString()
        when (MobileConstants.getMessageIdentifier(messageString)) {
            MobileConstants.MessageIdentifier.ACTION_SYNC_COMPLETED -> {
                val successMessage = PostActionMessage.Success.parse(messageString)
                val app = Application.get(context)
                // A newer server sync version marks the app for an update. Equal or older versions
                // leave the flag alone.
                if (app.lastSyncVersion < successMessage.syncVersion) {
                    app.needsToUpdate = true
                }
                if (successMessage.messages != null) {
                    for (messageBE in successMessage.messages!!) {
                        // When the kitchen-messages preference is off, messages with userId 0 are
                        // dropped unless their type is 4.
                        if (!prefs.getBoolean("pref_key_receivekitchenmessages", true) && messageBE.userId == 0 && messageBE.messageType != 4)
                            continue

                        dataProvider!!.insertMessages(messageBE)
                        if (!prefs.getBoolean("pref_key_mutekdnotification", false) && messageBE.messageType != 4) {
                            // Notification ids are shifted by 100000, so message 7 becomes
                            // notification 100007.
                            Device.showNotification(context, messageBE.cleanMessage, messageBE.id + 100000, 2)
                        }
                    }
                    Application.get(context).sendBroadcast(Intent("MessageReceived"))
                }

                return true
            }
            MobileConstants.MessageIdentifier.ACTION_SYNC_FAILURE -> {
                val failedMessage = PostActionMessage.Failure.parse(messageString)
                // The parsed failure becomes the task's error, which onPostExecute then acts on.
                error = DomainMobileException(failedMessage.errorId, action, failedMessage.errorDescription, context)
                if (failedMessage.messages != null) {
                    for (messageBE in failedMessage.messages!!) {
                        if (!prefs.getBoolean("pref_key_receivekitchenmessages", true) && messageBE.userId == 0 && messageBE.messageType != 4)
                            continue

                        dataProvider!!.insertMessages(messageBE)
                        if (!prefs.getBoolean("pref_key_mutekdnotification", false) && messageBE.messageType != 4) {
                            Device.showNotification(context, messageBE.cleanMessage, messageBE.id + 100000, 2)
                        }
                    }
                    Application.get(context).sendBroadcast(Intent("MessageReceived"))
                }

                return true
            }
            else -> {
                // Any other reply is marked as unrecognized but still reported as handled.
                error = DomainMobileException(MobileException.Codes.UNRECOGNIZED_MESSAGE)
                return true
            }
        }
    }

    /**
     * Any exception is turned into an INTERNAL_ERROR, so a parse failure still reaches
     * onPostExecute as an error instead of ending the task.
     */
    override fun messageReceived(message: StringBuilder, tcpClient: TCPClient) {
        try {
            handleResponse(message, tcpClient)
        } catch (e: Exception) {
            error = DomainMobileException(MobileException.Codes.INTERNAL_ERROR, action)
            WriteToLog.exception(context, e)
        }

    }

    override fun doInBackground(vararg message: String): Int? {
        var message = message

        //Uses the message of the action when no message was passed
        if (actionMessage != null && message.size == 0) {
            // The first element is sent below, so either a passed message or actionMessage must
            // exist.
            message = arrayOf(actionMessage as String)
        }

        val result = super.doInBackground(*message)

        // The message is sent directly when the base run returns null or nonzero, or always on a
        // retry. A base result of 0 on a first try only sets status 1 and returns 0.
        if (result == null || result != 0 || isRetry) {
            // Waits half of responseTimeout for the send and the full responseTimeout for the
            // answer, and returns the resulting state as the task result.
            val connected = TCPClient(this).sendMessage(message[0], responseTimeout / 2, responseTimeout)

            when (connected) {
                TCPClient.State.NOT_SENT -> {
                    error = DomainMobileException(MobileException.Codes.CONNECTION_FAILED, action)
                    if (!isRetry) {
                        // Status 1 is set only on the first try. Retries keep their existing
                        // status.
                        dataProvider.updateActionStatus(action.id, 1)
                    }
                    Application.get(context).sendBroadcast(Intent("ActionNotSent"))
                    // Setting the shared error makes onPostExecute skip its final error write for
                    // this and later tasks.
                    SyncVars.error = error
                }
                TCPClient.State.NOT_ANSWERED -> {
                    error = DomainMobileException(MobileException.Codes.COULD_NOT_CHECK, action)
                }
            }

            return connected
        } else {
            dataProvider.updateActionStatus(action.id, 1)
            return 0
        }
    }

    companion object {
        const val NUMBER_OF_TRIES = 7
        const val WAIT_TIME = 16000
    }
}
