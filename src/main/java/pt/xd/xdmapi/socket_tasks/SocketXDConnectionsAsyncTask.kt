/*
 * Base class for background socket tasks that share batch progress through the SyncVars counters
 * and an optional progress dialog. Each constructor reads the response timeout in seconds from
 * preferences and stores it in milliseconds. doInBackground returns 0 with the shared error when
 * SyncVars reports an abort, and otherwise shows a connecting message and returns 1 so subclasses
 * go on to send. handleResponse handles paged data-list replies: it passes each part to
 * handlePostDataList and, while parts are full, requests the next one on the same TCPClient.
 * onPostExecute clears the shared counters and error and dismisses the dialog once the batch is
 * complete.
 */
package pt.xd.xdmapi.socket_tasks

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.widget.Toast

import androidx.preference.PreferenceManager

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException

import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.R
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.GetDataListMessage
import pt.xd.xdmapi.networkmessages.PostDataListMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.MobileConstants

abstract class SocketXDConnectionsAsyncTask : AsyncTask<String, String, Int?>, TCPClient.OnMessageReceived {

    var context: Context
        protected set
    protected var prefs: SharedPreferences

    protected var responseTimeout: Int
    protected var tryCount: Int = 0
    protected var toActivity: SendDataFromAsyncTaskToActivity? = null
    protected var actionMessage: String? = null
    protected var serverAnswer: Any? = null
    protected var error: MobileException? = null
    protected var shouldAlert: Boolean = false
    protected var dialogTask: ProgressDialogAsyncTask? = null
    protected var neededRuns = 0

    /**
     * Because it tests for anything other than 1, it also reads true while tryCount holds its
     * initial 0.
     */
    val isRetry: Boolean
        get() = tryCount != 1

    constructor(context: Context, shouldAlert: Boolean) {
        this.context = context
        this.shouldAlert = shouldAlert
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The preference is a string of seconds, so the default "8" gives 8000 ms; a non-numeric
        // value makes toInt throw NumberFormatException.
        responseTimeout = prefs.getString("pref_key_timeout", "8")!!.toInt() * 1000
    }

    constructor(context: Context, shouldAlert: Boolean, dialogTask: ProgressDialogAsyncTask?) {
        this.context = context
        this.shouldAlert = shouldAlert

        this.dialogTask = dialogTask
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        responseTimeout = prefs.getString("pref_key_timeout", "8")!!.toInt() * 1000
    }

    constructor(context: Context, shouldAlert: Boolean, dialogTask: ProgressDialogAsyncTask?, neededRuns: Int) {
        this.context = context
        this.shouldAlert = shouldAlert

        this.dialogTask = dialogTask
        this.neededRuns = neededRuns

        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        responseTimeout = prefs.getString("pref_key_timeout", "8")!!.toInt() * 1000
    }

    override fun doInBackground(vararg message: String): Int? {
        // before doing the work, check if we should abort.
        if (SyncVars.shouldAbort()) {
            // The shared error is copied here so the subclass onPostExecute shows why the batch
            // stopped.
            error = SyncVars.error
            return 0
        }
        if (dialogTask != null) {
            dialogTask!!.setTemporaryMessage(context.getString(R.string.connecting))
        }
        return 1
    }

    override fun onPostExecute(state: Int?) {
        // A task with neededRuns 1 completes the batch by itself; otherwise the reset waits until
        // the shared countRuns, which subclasses increment first, equals SyncVars.neededRuns.
        if (neededRuns == 1 || SyncVars.countRuns == SyncVars.neededRuns) {
            SyncVars.neededRuns = 0
            SyncVars.countRuns = 0
            SyncVars.error = null
            if (dialogTask != null) {
                dialogTask!!.dismiss()
            }
        }

        super.onPostExecute(state)
    }

    /**
     * This counter is pre-incremented on every data-list reply, including the last one, so the
     * first follow-up request carries 1 and the next carries 2.
     */
    protected var part = 0

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class, IOException::class)
    protected open fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        val stringMessage = message.toString()
        if (MobileConstants.getMessageIdentifier(stringMessage) == MobileConstants.MessageIdentifier.POST_DATA_LIST_IDENTIFIER) {
            val m = PostDataListMessage.parse(stringMessage)!!
            // a part smaller than 5000 items is the last one
            val completed = m.size != 5000
            val newPart = m.part
            val getDataList = GetDataListMessage(
                    m.objectType,
                    Application.get(context).token,
                    ++part)
            handlePostDataList(m)

            // The received buffer is emptied and its capacity released after parsing, before any
            // follow-up request is sent on the same client.
            message.setLength(0)
            message.trimToSize()
            if (!completed) {
                // send GETDATALIST for the next part
                val responseString = getDataList.makeDeliverable().prepMessage
                tcpClient.sendMessage(responseString, responseTimeout / 2, responseTimeout)
            }
            // Any data-list reply reports true, so subclass handleResponse overrides return early
            // without checking their own prefixes.
            return true
        }
        return false
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class, IOException::class)
    protected open fun handlePostDataList(message: PostDataListMessage): Boolean {
        // The default only shows a "not implemented" toast and returns false; subclasses that
        // receive data lists override it to consume each part.
        Toast.makeText(context, R.string.notimplemented, Toast.LENGTH_SHORT)
                .show()
        return false
    }

    /**
     * Performs the same shared reset as onPostExecute, but leaves the progress dialog open.
     */
    fun ResetCountersAndError() {
        SyncVars.neededRuns = 0
        SyncVars.countRuns = 0
        SyncVars.error = null
    }
}
