/*
 * Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), written from the app's calls
 * in pt.xd.xdmapi.printer and MobilePrinterController; not the original library.
 */
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * The devices paired with this phone, each wrapped in an unopened {@link BluetoothConnection}.
 * Callers filter by device class or address themselves.
 */
public class BluetoothConnections {

    /**
     * Reads the paired devices on every call. Without a Bluetooth adapter, or when the adapter
     * reports none, the array is empty. Needs BLUETOOTH_CONNECT from Android 12 on.
     */
    @SuppressWarnings("deprecation")
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Empty array here; the library returns null, also when the adapter is off, which this
        // stub does not check.
        if (adapter == null) {
            return new BluetoothConnection[0];
        }
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices == null) {
            return new BluetoothConnection[0];
        }
        BluetoothConnection[] connections = new BluetoothConnection[bondedDevices.size()];
        int i = 0;
        for (BluetoothDevice device : bondedDevices) {
            connections[i++] = new BluetoothConnection(device);
        }
        return connections;
    }
}
