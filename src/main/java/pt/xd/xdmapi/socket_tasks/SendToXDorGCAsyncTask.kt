/*
 * Sends one message over a TCP connection in the background and reports the outcome as a toast.
 * doInBackground first runs the base abort check, then sends message[0] through TCPClient with
 * this task as the listener, so replies arrive in messageReceived and go through handleResponse. A
 * reply that the base class does not treat as a data-list part and that lacks one of the listed
 * success prefixes sets error. onPostExecute adds this run to SyncVars.countRuns before the base
 * class compares it with SyncVars.neededRuns, then shows either the alert or the error and may
 * finish the activity.
 */
package pt.xd.xdmapi.socket_tasks

import android.app.Activity
import android.content.Context
import android.widget.Toast

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException

import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.R
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.utils.WriteToLog

/**
 *
 * This Class uses android lib AsyncTask to connect to a TCPClient on a new thread, in background.
 * This interface also exposes an AsyncTask Interface meaning that it may be called from an activity*/
class SendToXDorGCAsyncTask : SocketXDConnectionsAsyncTask {

    /**
     * Only the last constructor sets this, and it also stores activity, so onPostExecute can
     * finish the activity only for tasks built with that constructor.
     */
    private var closeActivity: Boolean = false
    private var alertString: String? = null
    internal var activity: Activity? = null

    constructor(context: Context) : super(context, false) {
        alertString = context.getString(R.string.updated)
    }

    constructor(context: Context, dialogTask: ProgressDialogAsyncTask?) : super(context, true, dialogTask) {
        alertString = context.getString(R.string.updated)
    }

    constructor(context: Context, dialogTask: ProgressDialogAsyncTask?, alertString: String?) : super(context, true, dialogTask) {
        this.alertString = alertString
    }

    constructor(context: Context, dialogTask: ProgressDialogAsyncTask?, alertString: String?, neededRuns:Int) : super(context, true, dialogTask, neededRuns) {
        this.alertString = alertString
    }

    constructor(activity: Activity, dialogTask: ProgressDialogAsyncTask?, alertString: String?, neededRuns: Int, closeActivity: Boolean) : super(activity, true, dialogTask, neededRuns){
        this.alertString = alertString
        this.closeActivity = closeActivity
        this.activity = activity
    }

    override fun doInBackground(vararg message: String): Int? {
        //before doing the work, check if we should abort.
        val v = super.doInBackground(*message)
        // The base returns 0 when SyncVars reports an abort, after copying the shared error into
        // error, and returns 1 otherwise.
        if (v != null && v == 0) {
            //if abort is needed return!
            return 0
        }

        //send the message to the server or gateway.
        val tcpClient = TCPClient(this)//this is the OnMessageReceivedListener
        // Passes half the response timeout and then the full timeout; with the default preference
        // of 8 seconds that is 4000 and 8000 ms.
        val result = tcpClient.sendMessage(message[0], responseTimeout / 2, responseTimeout)

        //process results here
        when (result) {
            // A missing answer becomes COULD_NOT_CHECK and is not logged, unlike the other failure
            // states, which are logged as CONNECTION_FAILED.
            TCPClient.State.NOT_ANSWERED -> {
                error = MobileException(MobileException.Codes.COULD_NOT_CHECK)
            }
            // Success keeps whatever handleResponse left in error, which may already be
            // INTERNAL_ERROR from an unexpected reply.
            TCPClient.State.SENT_AND_ANSWERED -> {}
            else -> {
                error = MobileException(MobileException.Codes.CONNECTION_FAILED)
                WriteToLog.mobileException(context, error!!)
            }
        }

        return result
    }

    override fun onPostExecute(state: Int?) {
        // Incremented before super.onPostExecute so the base comparison counts this run; with
        // SyncVars.neededRuns 3, the third task to finish resets the counters and dismisses the
        // dialog.
        SyncVars.countRuns++

        if (error == null) {
            // shouldAlert is false only for the single-argument constructor; every other
            // constructor passes true.
            if (shouldAlert) {
                if (alertString != null) {
                    Toast.makeText(context, alertString, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Toast.makeText(context, error!!.toString(context), Toast.LENGTH_SHORT).show()
        }

        if(closeActivity && activity != null){
            activity!!.finish()
        }

        // Called last, so the toast and finishing the activity happen before the base may dismiss
        // the dialog.
        super.onPostExecute(state)
    }

    // receives responses from the server
    override fun messageReceived(message: StringBuilder, tcpClient: TCPClient) {
        // Exceptions from handleResponse, including I/O while requesting the next data-list part,
        // are turned into a logged INTERNAL_ERROR and are not passed back to TCPClient.
        try {
            handleResponse(message, tcpClient)
        } catch (e: Exception) {
            error = MobileException(MobileException.Codes.INTERNAL_ERROR)
            WriteToLog.mobileException(context, error!!)
        }

    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class, IOException::class)
    override fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {

        if (super.handleResponse(message, tcpClient)) {
            return true
        }

        // Runs only when the base class did not handle the reply as a data-list part; the method
        // returns true even when the prefix check fails.
        if (!message.startsWith("MOBILEITEMSYNCSUCCESS")
            && !message.startsWith("MOBILEBOARDSYNCSUCCESS")
            && !message.startsWith("MOBILEUSERSYNCSUCCESS")
            && !message.startsWith("POSTONLINEORDERCOMPLETED")
            && !message.startsWith("POSTINBOXSYNCSUCCESS")
            && !message.startsWith("MESSAGEOK")) {
            error = MobileException(MobileException.Codes.INTERNAL_ERROR)
        }

        return true
    }

}
