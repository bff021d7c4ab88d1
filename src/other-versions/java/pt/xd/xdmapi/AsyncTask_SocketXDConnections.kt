/*
 * Base for socket tasks that talk to the server through TCPClient and share batch state through
 * SyncVars. The timeout preference is read once, at construction. doInBackground returns 0 to stop
 * a subclass when the shared abort check fires. onPostExecute resets the shared counters and
 * closes the progress dialog once the last run of a batch finishes. handleResponse pages through
 * data-list replies: it handles each page, then requests the next part on the same client until a
 * page of a different size arrives.
 */
package pt.xd.xdmapi

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.widget.Toast

import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException

import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.GetDataListMessage
import pt.xd.xdmapi.networkmessages.PostDataListMessage
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.MobileConstants

abstract class AsyncTask_SocketXDConnections
/**
 * Will set context and get timeout prefs
 *
 * @param context An instance of a context
 */
internal constructor(context: Context, protected var shouldAlert: Boolean) : AsyncTask<String, String, Int>(), TCPClient.OnMessageReceived {
    var context: Context
        protected set
    protected var prefs: SharedPreferences
    protected var serverAnswer: Any? = null

    protected var responseTimeout: Int = 0
    protected var tryCount: Int = 0

    protected var error: MobileException? = null
    protected var dialogTask: ProgressDialog_AsyncTask? = null
    protected var neededRuns: Int = 0

    protected var toActivity: SendDataFromAsyncTaskToActivity? = null
    protected var actionMessage: String? = null
    // Last part number requested. It is pre-incremented, so starting from 0 the first follow-up
    // request asks for part 1.
    protected var part: Int = 0

    val isRetry: Boolean
        get() = tryCount != 1

    init {
        this.context = context
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context)
        // The preference is in seconds. The default "8" gives 8000 ms, and sends use half of that,
        // 4000 ms, as their first timeout. A non-numeric value throws NumberFormatException here.
        this.responseTimeout = Integer.parseInt(this.prefs.getString("pref_key_timeout", "8")!!) * 1000
    }

    internal constructor(context: Context, shouldAlert: Boolean, dialogTask: ProgressDialog_AsyncTask?) : this(context, shouldAlert) {
        this.dialogTask = dialogTask
    }

    internal constructor(context: Context, shouldAlert: Boolean, dialogTask: ProgressDialog_AsyncTask?, neededRuns: Int) : this(context, shouldAlert) {
        this.dialogTask = dialogTask
        this.neededRuns = neededRuns
    }

    override fun doInBackground(vararg message: String): Int? {
        if (SyncVars.ShouldAbort()) {
            error = SyncVars.error
            // The 0 result tells subclasses not to send. The shared error is copied so that it is
            // reported in onPostExecute.
            return 0
        }

        if (dialogTask != null) {
            dialogTask!!.setTemporaryMessage(context.getString(R.string.connecting))
        }

        return 1
    }

    override fun onPostExecute(state: Int?) {
        // True when this task runs alone or is the last of a batch counted in SyncVars. For
        // example, with SyncVars.neededRuns at 3 the dialog stays open until the third task
        // finishes.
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


    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    protected open fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        val m = message.toString()
        if (MobileConstants.GetMessageIdentifier(m) == 0) {
            val dataListMessage = PostDataListMessage.Parse(m)
            // Only a page with exactly PART_LIMIT items continues the paging. Any other size,
            // shorter or longer, ends it.
            val isDone = dataListMessage!!.size != GetDataListMessage.PART_LIMIT // If we got less items than we asked for, we finished...

            dataListMessage.part
            // Requests the same object type with the next part number and the current application
            // token. The counter advances even if handling the page then throws.
            val getDataListMessage = GetDataListMessage(dataListMessage.objectType, Application.Get(context).token, ++part)

            handlePostDataList(dataListMessage)

            // Release the buffer of the handled message
            message.setLength(0)
            // trimToSize also shrinks the builder's capacity, so memory held by a large page can
            // be released.
            message.trimToSize()

            if (!isDone) {
                val toSend = getDataListMessage.MakeDeliverable().prepMessage
                // Sent on the same client that delivered this page, which continues the paging
                // loop.
                tcpClient.sendMessage(toSend, responseTimeout / 2, responseTimeout)
            }

            return true
        }

        // Returning false lets subclasses apply their own checks to the reply.
        return false
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    protected open fun handlePostDataList(message: PostDataListMessage): Boolean {
        Toast.makeText(context, R.string.notimplemented, Toast.LENGTH_SHORT).show()
        return false
    }

}
