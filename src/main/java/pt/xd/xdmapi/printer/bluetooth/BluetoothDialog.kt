/*
 * Shows a full-screen dialog that lists Bluetooth devices through XdBluetoothAdapter, with this
 * fragment acting as the adapter's click listener. Tapping a device stores its hardware address in
 * the default shared preferences under SELECTED_PRINTER_PREF_KEY and closes the dialog. The
 * companion object also defines a request code and preference keys for printer DPI, printer width
 * and character count, none of which are used in this class.
 */
package pt.xd.xdmapi.printer.bluetooth

import android.app.ActionBar
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnections
import pt.xd.xdmapi.R

class BluetoothDialog : AppCompatDialogFragment, XdBluetoothAdapter.ViewHolder.OnItemBluetoothEvent
{

    constructor()
    {
    }

    constructor(context: Context) : this()
    {
        // Preferences are read from the context the fragment is attached to.
    }

    companion object Grammar
    {
        const val BLUETOOTH_REQUEST_CODE = 1299

        // Preferences
        const val PRINTER_DPI_PREF_KEY = "pref_key_printerDpi"
        const val PRINTER_WIDTH_PREF_KEY = "pref_key_printerWidth"
        const val CHAR_NBR_PREF_KEY = "pref_key_charNbr"
        const val SELECTED_PRINTER_PREF_KEY = "selectedPrinter"
    }

    // The lazy delegate defers requireContext until first use in onItemClick, when the fragment is
    // attached. Reading this before attachment would throw IllegalStateException.
    private val mPrefs: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(requireContext()) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val dialog = super.onCreateDialog(savedInstanceState)
        // super.onCreateDialog returns a dialog that already has a window. Setting both dimensions
        // to MATCH_PARENT makes it fill the screen.
        val window: Window = dialog.window!!

        //TODO: Melhorar o tamanho da janela de pairing de dispositivos Bluetooth
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val view: View = inflater.inflate(R.layout.bluetooth_dialog, container, false)
        val printersRecyclerView: RecyclerView = view.findViewById(R.id.pairedDevicesList)

        printersRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // A new BluetoothConnections is created each time the view is built, so the list reflects
        // the device state at that moment.
        printersRecyclerView.adapter = XdBluetoothAdapter(BluetoothConnections(), this)

        return view
    }

    override fun onItemClick(item: BluetoothConnection)
    {

        // apply writes asynchronously and replaces any previously selected address. Dismissing
        // right after it does not lose the write.
        mPrefs.edit().putString(SELECTED_PRINTER_PREF_KEY, item.device.address).apply()

        this.dismiss()
    }
}
