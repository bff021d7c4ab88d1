/*
 * Sends one message to the server through a TCPClient on a background thread and reports the
 * outcome with toasts. doInBackground first lets the base class check the shared abort state. It
 * then sends with half the response timeout and the full timeout. Replies come back through
 * messageReceived into handleResponse: the base class handles data-list pages, and any other reply
 * must start with a known completion prefix. onPostExecute counts this run in SyncVars before the
 * base class decides whether the batch is finished, and it may then close the activity that
 * started the task.
 */
package pt.xd.xdmapi

import android.app.Activity
import android.content.Context
import android.widget.Toast

import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException

import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.networkmessages.PostInboxMessage
import pt.xd.xdmapi.networkmessages.PostMobileBoardMessage
import pt.xd.xdmapi.networkmessages.PostMobileItemMessage
import pt.xd.xdmapi.networkmessages.PostMobileUserMessage
import pt.xd.xdmapi.networkmessages.PostOnlineOrderConfirmations
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.networkutils.TCPClient
import pt.xd.xdmapi.utils.WriteToLog

class AsyncTask_SendToXDorGC : AsyncTask_SocketXDConnections {
    /**
     * Shown as the success toast, and null suppresses it. The first two constructors default it to
     * the updated string resource.
     */
    internal var alertString: String? = null
    internal var closeActivity: Boolean = false
    internal var activity: Activity? = null

    /**
     * Passes shouldAlert as false, so a successful run shows no toast even though alertString is
     * set.
     */
    internal constructor(context: Context) : super(context, false) {
        this.alertString = context.getString(R.string.updated)
    }

    internal constructor(context: Context, dialogTask: ProgressDialog_AsyncTask?) : super(context, true, dialogTask) {
        this.alertString = context.getString(R.string.updated)
    }

    internal constructor(context: Context, dialogTask: ProgressDialog_AsyncTask?, alertString: String?) : super(context, true, dialogTask) {
        this.alertString = alertString
    }

    internal constructor(context: Context, dialogTask: ProgressDialog_AsyncTask?, alertString: String?, neededRuns: Int) : super(context, true, dialogTask, neededRuns) {
        this.alertString = alertString
    }

    internal constructor(activity: Activity, dialogTask: ProgressDialog_AsyncTask?, alertString: String?, neededRuns: Int, closeActivity: Boolean) : super(activity, true, dialogTask, neededRuns) {
        this.alertString = alertString
        this.closeActivity = closeActivity
        this.activity = activity
    }


    /**
     * Returns 0 without sending when the base check says to abort. Otherwise it returns the
     * TCPClient result code.
     */
    override fun doInBackground(vararg message: String): Int? {
        // Check base value
        if (super.doInBackground(*message) == 0) return 0 // This means we shall NOT send another request...

        // Send message
        val result = TCPClient(this).sendMessage(message[0], responseTimeout / 2, responseTimeout)
        when (result) {
            // Only codes 2 and 3 are singled out. Every other result code becomes error 500 and is
            // logged.
            2 ->
                error = MobileException(905)
            // Code 3 leaves error unchanged, so an error set while handling replies is kept.
            3 -> {
            }
            else -> {
                error = MobileException(500)
                WriteToLog.MobileException(context, error!!)
            }
        }
        return result
    }

    override fun onPostExecute(state: Int?) {
        // Must run before super.onPostExecute, which compares countRuns with SyncVars.neededRuns
        // to decide whether to reset the batch and dismiss the dialog.
        SyncVars.countRuns++

        if (error == null) {
            if (shouldAlert) {
                if (alertString != null) {
                    Toast.makeText(context, alertString, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Toast.makeText(context, error!!.toString(context), Toast.LENGTH_SHORT).show()
        }

        // Only the last constructor sets activity, so only tasks built with it can close their
        // screen.
        if (closeActivity && activity != null) {
            activity!!.finish()
        }

        super.onPostExecute(state)
    }

    /**
     * Any exception while handling a reply, including the declared encoding and hash exceptions,
     * becomes error 1000 and is logged instead of reaching the client.
     */
    override fun messageReceived(message: StringBuilder, tcpClient: TCPClient) {
        try {
            handleResponse(message, tcpClient)
        } catch (ex: Exception) {
            error = MobileException(1000)
            WriteToLog.MobileException(context, error!!)
        }
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    override fun handleResponse(message: StringBuilder, tcpClient: TCPClient): Boolean {
        // A false result from the base means the reply was not a data-list page, so it is checked
        // against the accepted prefixes.
        if (!super.handleResponse(message, tcpClient)) {
            // All possible responses would be the corresponding ...COMPLETED instance of every Post...Message subclass PLUS MESSAGEOK
            if (!(message.startsWith(PostMobileItemMessage.Grammar.MOBILEITEM_SYNC_COMPLETED) ||
                            message.startsWith(PostMobileBoardMessage.Grammar.MOBILEBOARD_SYNC_COMPLETED) ||
                            message.startsWith(PostMobileUserMessage.Grammar.MOBILEUSER_SYNC_COMPLETED) ||
                            message.startsWith(PostOnlineOrderConfirmations.Grammar.ONLINE_ORDER_COMPLETED) ||
                            message.startsWith(PostInboxMessage.Grammar.INBOX_SYNC_COMPLETED) ||
                            message.startsWith("MESSAGEOK"))) {
                error = MobileException(1000)
            }
        }
        // Always returns true, even after error 1000 is set, so the return value cannot reveal an
        // unrecognised reply.
        return true
    }
}
