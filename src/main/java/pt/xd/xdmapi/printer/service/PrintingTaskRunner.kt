/*
 * Finds the Bluetooth printer picked in preferences and sends formatted text to it off the main
 * thread. getPrinter reads the "selectedPrinter" value from the default shared preferences, runs
 * the permission and Bluetooth checks in Device, then scans the paired connections for a matching
 * device address. Each failure shows a toast on the main thread and returns null. Building the
 * EscPosPrinter from that connection happens outside this file. The runner then takes that printer
 * and the text, and performPrinting prints it on an IO coroutine, passing library exceptions to
 * onFailure.
 */
package pt.xd.xdmapi.printer.service

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnections
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException
import com.dantsu.escposprinter.exceptions.EscPosConnectionException
import com.dantsu.escposprinter.exceptions.EscPosEncodingException
import com.dantsu.escposprinter.exceptions.EscPosParserException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.Device

class PrintingTaskRunner(private val messageToPrint: String, private val escPosPrinter: EscPosPrinter) {

    /**
     * Returns at once, before printing finishes. Only the four EscPos exception types reach
     * onFailure; any other exception is not passed to it.
     */
    fun performPrinting(onFailure: (e : Exception) -> Unit) {
        // The print runs on a separate IO coroutine, so its exceptions are caught inside it and
        // onFailure runs on that IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                escPosPrinter.printFormattedText(messageToPrint)
            } catch (e: EscPosConnectionException) {
                Log.e("printerErrorLog", "Erro ao conectar")
                onFailure(e)
            } catch (e: EscPosParserException) {
                Log.e("printerErrorLog", "Erro ao tentar dar parse")
                onFailure(e)
            } catch (e: EscPosEncodingException) {
                Log.e("printerErrorLog", "Erro ao tentar dar encode")
                onFailure(e)
            } catch (e: EscPosBarcodeException) {
                Log.e("printerErrorLog", "Erro no barcode")
                onFailure(e)
            }
        }
    }


    companion object {
        /**
        Method to return the printer connection.
        @param context -> Current application context running the printing method, needed to display necessary toasts.
        @return the [BluetoothConnection] needed to print something

         */
        fun getPrinter(context: Context): BluetoothConnection? {

            // The stored value is compared with device addresses in the scan below.
            val selectedPrinter : String = PreferenceManager.getDefaultSharedPreferences(context).getString("selectedPrinter", "")!!
            if (selectedPrinter.isEmpty()) {
                toastErrorInMainDispatcher(context, context.getString(R.string.selectprinter))
                return null
            }
            // Runs after the preference check, so with no printer chosen only the select-printer
            // toast is shown.
            if (!checkAllBluetoothSettings(context))
                return null

            // The loop has no break, so if several paired connections share the address, the last
            // one wins.
            val pairedConnections = BluetoothConnections().list
            var printer : BluetoothConnection? = null
            for (connection in pairedConnections) {
                if (connection.device.address == selectedPrinter)
                    printer = connection
            }

            if (printer == null) {
                toastErrorInMainDispatcher(context, context.getString(R.string.unabletofindprinter))
                return null
            }
            return printer
        }

        private fun checkAllBluetoothSettings(context: Context) : Boolean {

            if (!Device.checkBluetoothPermissions(context))
                return false

            if (!Device.checkBluetooth(context))
                return false

            return true
        }

        /**
         * Toasts need the main thread; posting through Dispatchers.Main lets getPrinter be called
         * from any thread.
         */
        private fun toastErrorInMainDispatcher(context: Context, message : String) {
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
