/*
 * Sends one text message over a fresh TCP socket to the address held by Application, then reads
 * the reply until an end marker. Progress and the final text are reported through optional
 * listeners. Each sendMessage call creates a new socket and replaces the out, in and socket
 * fields, so one instance should not run two exchanges at once. The int result is one of the State
 * values: NOT_SENT if connecting fails, NOT_ANSWERED if the message went out but the reply did not
 * complete, and SENT_AND_ANSWERED on a full reply. When connecting fails, the client fetches a new
 * device configuration through DeviceAuthClient, saves it and retries once.
 */
package pt.xd.xdmapi.networkutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import pt.xd.xdmapi.entities.myxd.DeviceConfiguration;
import pt.xd.xdmapi.socket_tasks.SocketXDConnectionsAsyncTask;
import pt.xd.xdmapi.udpclient.DeviceAuthClient;
import pt.xd.xdmapi.utils.Application;
import pt.xd.xdmapi.utils.WriteToLog;

public class TCPClient {

    private final Application application;
    private OnMessageReceived messageListener = null;
    private OnPacketReceived packetListener = null;
    private PrintWriter out;
    private BufferedReader in;
    private Socket socket;

    public TCPClient(final Context context) {
        application = Application.get(context);
    }

    /**
     * Constructor of the class. OnMessagedReceived listens for the messages received from server
     */
    public TCPClient(final Context context, final OnMessageReceived listener) {
        this(context);
        messageListener = listener;
    }

    /**
     * The async task is passed as the message listener, so it receives the reply text.
     */
    public TCPClient(final SocketXDConnectionsAsyncTask socketXDConnectionsAsyncTask) {
        this(socketXDConnectionsAsyncTask.getContext(), socketXDConnectionsAsyncTask);
    }

    /**
     * Constructor of the class. OnMessagedReceived listens for the messages received from server
     */
    public TCPClient(final Context context, final OnMessageReceived listener, final OnPacketReceived packetListener) {
        this(context, listener);
        this.packetListener = packetListener;
    }

    public TCPClient(final SocketXDConnectionsAsyncTask socketXDConnectionsAsyncTask, OnPacketReceived packetListener) {
        this(socketXDConnectionsAsyncTask.getContext(), socketXDConnectionsAsyncTask, packetListener);
    }

    public int sendMessage(final String message, final int connTimeout, final int readTimeout) {
        // Passing false allows the single retry after a connection failure.
        return sendMessage(message, connTimeout, readTimeout, false);
    }

    /**
     * Sends the message to the server and waits for its answer
     *
     * @param message text sent to the server
     * @return one of the {@link State} values
     */
    public int sendMessage(final String message, final int connTimeout, final int readTimeout, final boolean reconnect) {
        int result = State.NOT_SENT;
        try {
            // The address is read from Application on every call, so a configuration saved by
            // terminalHasAnotherAddress is used on the retry.
            final InetSocketAddress address = new InetSocketAddress(application.getIp(), application.getPort());
            socket = new Socket();
            // The read timeout is set before connecting. If the server stays silent, read throws
            // after readTimeout ms and the inner catch handles it.
            socket.setSoTimeout(readTimeout);
            socket.connect(address, connTimeout);

            try {

                // The PrintWriter is created with autoflush, but print does not trigger autoflush,
                // which is why flush is called explicitly.
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                //receives the message which the server sends back
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                //sends the message to the server
                if (out != null && !out.checkError()) {
                    out.print(message);
                    out.flush();
                }
                // From here on, a failure means the message went out but no complete reply
                // arrived.
                result = State.NOT_ANSWERED;
                final StringBuilder builder = new StringBuilder();
                // Each read takes up to 32K chars. A reply may arrive over several reads, so the
                // chunks are gathered in builder.
                final char[] buffer = new char[32 * 1024];
                for (; ; ) {
                    int count = in.read(buffer, 0, buffer.length);
                    if (count == 0) {
                        return result;
                    }
                    final String string = new String(buffer, 0, count);
                    if (!string.isEmpty()) {
                        builder.append(string);
                    }
                    final String currentLine = builder.toString();
                    // The loop has two end conditions: the whole reply so far ends with "[EOM]",
                    // or a single read returned exactly "MESSAGEOK".
                    if (currentLine.endsWith("[EOM]") || string.equals("MESSAGEOK")) {
                        socket.close();
                        break;
                    }
                    if (packetListener != null) {
                        // Reports a running estimate, not the chunk size: after 100 characters in
                        // total it passes 12 + 2 * 100 = 212. It is not called for the read that
                        // ends the reply.
                        packetListener.receivedBytes(12 + 2 * currentLine.length());
                    }
                }
                if (messageListener != null) {
                    final String currentLine = builder.toString();
                    // Strips the five-character marker, so "abc[EOM]" is delivered as "abc". A
                    // reply that ended with "MESSAGEOK" is delivered unchanged.
                    if (currentLine.endsWith("[EOM]")) {
                        builder.setLength(0);
                        messageListener.messageReceived(builder.append(currentLine.substring(0, currentLine.length() - 5)), this);
                    } else {
                        messageListener.messageReceived(builder, this);
                    }
                }
                result = State.SENT_AND_ANSWERED;
                return result;

            } catch (final Exception e) {
                // the exchange failed; the socket is closed below
            }
            //the socket must be closed. It is not possible to reconnect to this socket
            // after it is closed, which means a new socket instance has to be created.
            if (socket.isConnected()) {
                // Reached only after the inner catch, with result still NOT_SENT or NOT_ANSWERED.
                // Because it returns here, failures during the exchange never trigger the retry.
                socket.close();
            }
            return result;
        } catch (final Exception e) {
            // Only errors from creating, connecting or closing the socket reach this point, and
            // result is still NOT_SENT.
            WriteToLog.INSTANCE.exception(application, e);
        }
        if (reconnect) {
            // This is the second attempt, so it stops here and a failing retry cannot recurse
            // again.
            return result;
        }
        try {
            if (terminalHasAnotherAddress()) {
                // The recursive call passes reconnect as true, so each call makes at most two
                // connection attempts.
                result = sendMessage(message, connTimeout, readTimeout, true);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean terminalHasAnotherAddress() throws Exception {
        // Requests a new configuration and stores it in Application before the retry reads the ip
        // and port again. It always returns true, and any exception it throws is caught by the
        // caller, leaving result unchanged.
        final DeviceAuthClient deviceAuthClient = new DeviceAuthClient(application, null);
        final DeviceConfiguration deviceConfiguration = deviceAuthClient.requestSmartReconnect();
        application.saveDeviceConfiguration(deviceConfiguration);
        return true;
    }

    /**
     * Result codes returned by sendMessage; a higher value means the exchange got further.
     */
    public static final class State {

        public static final int ABORTED = 0;

        public static final int NOT_SENT = 1;

        public static final int NOT_ANSWERED = 2;

        public static final int SENT_AND_ANSWERED = 3;
    }

    /**
     * Listener for the messages received from the server
     */
    public interface OnMessageReceived {
        /**
         * Event method to run when a new message is received from server
         *
         * @param message text received from the server
         */
        public void messageReceived(final StringBuilder message, TCPClient tcpClient);

    }

    /**
     * Progress callback fed from the read loop with the running size estimate.
     */
    public interface OnPacketReceived {
        public void receivedBytes(final int bytes);
    }

}
