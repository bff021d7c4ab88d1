/*
 * A base Android service that starts a SyncServer when created and routes its messages to
 * overridable hooks. Broadcast messages go to handleBroadcastMessage and direct messages go to
 * handleDirectMessage. A BroadcastReceiver listens for the ActivityHasPaused and
 * ActivityHasResumed actions and flips the shared toBuffer flag. On resume, everything in buffer
 * is replayed through handleDirectMessage and then cleared; this class itself never adds to
 * buffer. Clients bind to get the instance through LocalBinder, and onDestroy unregisters the
 * receiver and stops the server.
 */
package pt.xd.xdmapi.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.util.Log

import java.util.ArrayList
import java.util.Timer

import pt.xd.xdmapi.network.OnBroadcastMessageReceivedListener
import pt.xd.xdmapi.network.OnSyncMessageReceivedListener
import pt.xd.xdmapi.network.SyncServer

open class SyncService : Service() {

    protected var mBinder: IBinder = LocalBinder()

    var broadcastTimer : Timer? = null
    /* While true, the activity is paused and messages are kept in the buffer */
    protected var toBuffer : Boolean = false
    protected var buffer : ArrayList<String> = ArrayList()
    private lateinit var receiver : BroadcastReceiver

    /**
     * Created with the service but only starts listening in onCreate.
     */
    private val server = SyncServer()

    /**
     * Both listeners are null until createListeners runs; onCreate relies on that order for the !!
     * calls.
     */
    private var broadcastReceivedListener : OnBroadcastMessageReceivedListener? = null
    private var messageReceivedListener : OnSyncMessageReceivedListener? = null


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Asks the system to recreate the service after it is killed; the intent may then be null.
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()

        // Must come before the setOn...Listener calls, which dereference the listeners with !!.
        createListeners()

        this.server.startListening()
        server.setOnBroadcastReceivedListener(broadcastReceivedListener!!)
        server.setOnMessageReceivedListener(messageReceivedListener!!)

        val filter = IntentFilter()
        filter.addAction(ActivityHasResumed)
        filter.addAction(ActivityHasPaused)

        receiver = object: BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == ActivityHasResumed){
                    /*Vamos tirar todos a queue, inclusivé as mensagens*/
                    toBuffer = false
                    // Replays messages in stored order through handleDirectMessage, after toBuffer
                    // is already false.
                    for (message in buffer) {
                        messageReceivedListener!!.onMessageReceived(message)
                    }
                    buffer.clear()
                }else if (intent.action == ActivityHasPaused){
                    toBuffer = true
                }
            }
        }

        registerReceiver(receiver,filter)

        // The subclass hook runs last, once the server and receiver are both active.
        onCreateInjectionPoint()


    }

    private fun createListeners() {
        broadcastReceivedListener = object : OnBroadcastMessageReceivedListener {
                override fun onMessageReceived(message: String) {
                    handleBroadcastMessage(message)
                }
        }
        messageReceivedListener = object : OnSyncMessageReceivedListener{
            override fun onMessageReceived(message: String) {
                handleDirectMessage(message)
            }
        }
    }

    /**
     * Empty by default; subclasses override it for extra setup.
     */
    open fun onCreateInjectionPoint() {

    }

    /**
     * Called for each direct message from the server and for each replayed buffered message;
     * ignored by default.
     */
    open fun handleDirectMessage(message: String) {
    }

    open fun handleBroadcastMessage(message: String) {

    }

    override fun onDestroy() {
        super.onDestroy()

        unregisterReceiver(receiver)

        // Skips the stop call when the server is already shutting down.
        if (!server.isShuttingDown())
            server.stopListening()

        // broadcastTimer is never assigned in this class; if it is still null here, nothing is cancelled.
        broadcastTimer?.cancel()

        Log.d("Service","Service was destroyed")
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    companion object {
        const val TimeBetweenEveryPing = 30000
        const val TimeForServersToRespond = 3000
        const val Port = 8988

        val ConnectedDevices : ArrayList<String> = ArrayList()

        /*Filters*/
        const val Message = "SyncMessage"
        /**
         * The receiver compares the incoming intent action with these two strings.
         */
        const val ActivityHasResumed = "ActivResumed"
        const val ActivityHasPaused = "ActivPaused"
    }

    /**
     * Open so that subclasses can expose their own type through service.
     */
    open inner class LocalBinder : Binder() {
        open val service: SyncService
            get() =// Return this instance of SyncService so clients can call public methods
                this@SyncService
    }
}
