/*
 * Sends one mobile action to the server in the background and records the outcome: status, error,
 * notifications, shared sync counters and any retry. doInBackground first tries the parent's send
 * path, then falls back to a direct TCPClient send when that fails or this run is a retry. Replies
 * come in through messageReceived and handleResponse, which set the shared error field.
 * onPostExecute reads that field to pick the stored status, decide whether to notify, and possibly
 * schedule a new instance with tryCount raised by one. Several runs share state through SyncVars.
 */
package com.belberen.xdorders

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import com.belberen.xdorders.entities.MobileException
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.networkmessages.PostActionMessage
import pt.xd.xdmapi.networkmessages.PostDataListMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.socket_tasks.SocketXDConnectionsAsyncTask
import pt.xd.xdmapi.utils.MobileConstants
import pt.xd.xdmapi.utils.WriteToLog
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

open class PostActionsAsyncTask(
    context: Context,
    private val action: MobileAction,
    actionMessage: String?,
    tryCount: Int
    ) : SocketXDConnectionsAsyncTask(context, true) {
    private val dataProvider: OfflineDataProvider = OfflineDataProvider(context)

    /**
     * The parent class owns these fields; they are set before execution so doInBackground and any
     * retry can reuse the same message and count.
     */
    init {
        this.actionMessage = actionMessage
        this.tryCount = tryCount
    }

    /**
     * A non-zero or null parent result, or any retry, sends newMessage[0] again directly, with a
     * connect timeout of half the response timeout. A connection result of 2 sets error 905, and 1
     * sets error 500. Only a parent result of 0 on a first attempt falls through to mark status 1
     * and return 0.
     */
    override fun doInBackground(vararg message: String): Int {
        val newMessage = injectActionMessage(*message)
        val ret = super.doInBackground(*newMessage)
        if(ret == null || ret != 0 || this.isRetry) {
            val tcpClient = TCPClient(this)
            val connection = tcpClient.sendMessage(newMessage[0], getResponseTimeout() / 2, getResponseTimeout())
            when(connection) {
                2 -> error = MobileException(905, action)
                1 -> {
                    error = MobileException(500, action)
                    // On a retry the status is not reset to 1 here.
                    if(!this.isRetry)
                        dataProvider.updateActionStatus(action.id, 1)
                    Application.get(context).sendBroadcast(Intent("ActionNotSent"))
                    SyncVars.error = error
                }
            }
            return connection
        }

        dataProvider.updateActionStatus(action.id, 1)
        return 0
    }

    /**
     * The run is counted unless a retry is still pending. For example, error 905 at tryCount 3 is
     * not counted, while 905 at tryCount 8 (above NUMBER_OF_TRIES) is counted.
     */
    override fun onPostExecute(state: Int?) {
        if(error != null && ((error!!.code != 200 && error!!.code != 905 &&
                !(error!!.code == 500 && isRetry)) || tryCount > NUMBER_OF_TRIES))
            SyncVars.countRuns++
        else if (error == null)
            SyncVars.countRuns++

        if(error != null) {
            if(error!!.toString(context) != null) {
                if(error!!.code == 200 || error!!.code == 905) {
                    // For example, at tryCount 8 a 200 becomes 201 and a 905 becomes 906, so the
                    // status and retry checks further down no longer match and the action ends
                    // with status 4.
                    if(tryCount <= NUMBER_OF_TRIES) {
                        shouldAlert = false
                    }
                    else {
                        shouldAlert = true
                        if(error!!.code == 200) {
                            error!!.code = 201
                        } else {
                            error!!.code = 906
                        }
                    }
                }
                else if(error!!.code == 500 && isRetry && tryCount <= NUMBER_OF_TRIES) {
                    shouldAlert = false
                    error!!.code = 905
                }

                if(shouldAlert) {
                    Device.showNotification(context, error!!, action.id, 1)
                }
            }
            else if(shouldAlert)
                Device.showNotification(context, MobileException(1000, action), action.id, 1)

            dataProvider.updateActionError(action.id, error as MobileException?)
            WriteToLog.mobileException(context, error!!)
        }
        else
            pt.xd.xdmapi.utils.Device.dismissNotification(context, action.id)

        if(error != null && (error!!.code == 200 || error!!.code == 905)) {
            dataProvider.updateActionStatus(action.id, 2)
        }
        else
            dataProvider.updateActionStatus(action.id, 4)

        if(SyncVars.error == null)
            dataProvider.updateActionError(action.id, error as MobileException?)

        if(error != null && pt.xd.xdmapi.entities.MobileException.isCritical(error!!)) {
            SyncVars.shouldAbort()
        }

        // Schedule another attempt with the same action message
        if(error != null && (error!!.code == 200 || error!!.code == 905)) {
            val timer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    tryCount++
                    val task = PostActionsAsyncTask(context, action, actionMessage, tryCount)
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
                }
            }
            timer.schedule(task, if (error!!.code == 200) 3000L else 6000L)
        }

        Application.get(context).sendBroadcast(Intent("ActionSent"))
        super.onPostExecute(state)
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    override fun handlePostDataList(message: PostDataListMessage): Boolean {
        return super.handlePostDataList(message)
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    override fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        // Returns true as soon as the parent handles the message. After that, every case here
        // returns true and records its result in error.
        if(super.handleResponse(message, tcpClient))
            return true

        val strMessage = message.toString()
        when(MobileConstants.getMessageIdentifier(strMessage)) {
            1 -> {
                val response = PostActionMessage.Success.parse(strMessage)

                //Flag an update when the server has a newer sync version.
                val application = Application.get(context)
                // Only a newer server version sets the flag; equal or older versions leave it
                // unchanged.
                if (application.lastSyncVersion < response.syncVersion)
                    application.setNeedsToUpdate(true)

                if (response.messages != null) {
                    for (message in response.messages!!)
                        // A message is stored if kitchen messages are enabled (enabled when
                        // unset), if it has a non-zero userId, or if it has type 4. Stored
                        // messages other than type 4 also raise a notification unless muting is
                        // on. Each notification id is 100000 plus the message id, which keeps them
                        // apart from action ids.
                        if ((prefs.getBoolean("pref_key_receivekitchenmessages", true) ||
                                message.userId != 0 || message.messageType == 4)) {
                            dataProvider.insertMessages(message)

                            if(!prefs.getBoolean("pref_key_mutekdnotification", false) &&
                                message.messageType != 4) {
                                Device.showNotification(context, message.cleanMessage,
                                                        100000 + message.id.toInt(), 2)
                            }
                        }
                    // Sent once for each non-null list, even when the filter stored nothing.
                    Application.get(context).sendBroadcast(Intent("MessageReceived"))
                }
                return true
            }
            2 -> {
                val response = PostActionMessage.Failure.parse(strMessage)

                error = MobileException(response.errorId, action, response.errorDescription, context)

                if(response.messages != null) {
                    for (message in response.messages!!)
                        if ((prefs.getBoolean("pref_key_receivekitchenmessages", true) ||
                                message.userId != 0 || message.messageType == 4)) {
                            dataProvider.insertMessages(message)
                            if(!prefs.getBoolean("pref_key_mutekdnotification", false) &&
                                message.messageType != 4) {
                                Device.showNotification(context, message.cleanMessage,
                                                        100000 + message.id.toInt(), 2)
                            }
                        }
                    Application.get(context).sendBroadcast(Intent("MessageReceived"))
                }

                return true
            }
            else -> {
                // Any unrecognised identifier is treated as an error, so onPostExecute does not
                // see a clean success.
                error = MobileException(1001)
                return true
            }
        }
    }

    override fun messageReceived(message: StringBuilder, tcpClient: TCPClient) {
        // Any exception while parsing or storing becomes error 1000 and is logged rather than
        // propagated.
        try {
            handleResponse(message, tcpClient)
        } catch (e: Exception) {
            error = MobileException(1000, action)
            WriteToLog.exception(context, e)
        }
    }

    /**
     * The stored actionMessage is used only when the call passes no arguments. For example,
     * execute() sends [actionMessage], while execute("x") sends "x".
     */
    private fun injectActionMessage(vararg message: String): Array<out String> {
        var t = message
        if(actionMessage != null && message.isEmpty()) {
            t = arrayOf(actionMessage!!)
        }
        return t
    }

    companion object {
        const val NUMBER_OF_TRIES = 7
        const val WAIT_TIME = 16000
    }
}
