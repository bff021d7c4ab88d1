/*
 * Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), written from the app's calls
 * in pt.xd.xdmapi.printer and MobilePrinterController; not the original library.
 */
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One paired printer, reached over an RFCOMM socket on the Serial Port Profile.
 */
public class BluetoothConnection {
    /** Serial Port Profile service UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public boolean isConnected() {
        return this.socket != null && this.outputStream != null && this.socket.isConnected();
    }

    /**
     * Opens the socket unless it is already open.
     */
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (this.isConnected()) {
            return this;
        }
        try {
            // Always uses the SPP UUID; the library instead takes the device's advertised UUID
            // when SPP is not among them, and cancels discovery before connecting.
            this.socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID);
            this.socket.connect();
            this.outputStream = this.socket.getOutputStream();
        } catch (IOException e) {
            this.disconnect();
            throw new EscPosConnectionException("Unable to connect to the Bluetooth printer " + this.device.getAddress() + ": " + e.getMessage());
        }
        return this;
    }

    /**
     * Sends the bytes and flushes them to the printer.
     */
    public void write(byte[] bytes) throws EscPosConnectionException {
        if (!this.isConnected()) {
            throw new EscPosConnectionException("Not connected to the Bluetooth printer " + this.device.getAddress() + ".");
        }
        try {
            // Sends at once; in the library write only buffers and send() transmits.
            this.outputStream.write(bytes);
            this.outputStream.flush();
        } catch (IOException e) {
            throw new EscPosConnectionException("Unable to send data to the Bluetooth printer " + this.device.getAddress() + ": " + e.getMessage());
        }
    }

    /**
     * Closes the stream and the socket; safe to call when not connected.
     */
    public void disconnect() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException ignored) {
            }
            this.outputStream = null;
        }
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException ignored) {
            }
            this.socket = null;
        }
    }
}
