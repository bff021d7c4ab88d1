/*
 * Lists the name and address of Bluetooth devices whose major class is IMAGING or MISC, taken from
 * BluetoothConnections. A tap on a card is passed to the OnItemBluetoothEvent listener. The filter
 * is recomputed in both getItemCount and onBindViewHolder. Positions therefore match only while
 * the underlying list yields the same devices in the same order between those calls.
 */
package pt.xd.xdmapi.printer.bluetooth

import android.bluetooth.BluetoothClass
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnections
import pt.xd.xdmapi.R

class XdBluetoothAdapter(private val bluetoothDevicesList: BluetoothConnections, private val onItemClick: ViewHolder.OnItemBluetoothEvent) : RecyclerView.Adapter<XdBluetoothAdapter.ViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder
    {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bluetooth_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int
    {
        // For example, two imaging devices plus one audio headset give a count of 2. A null list
        // makes the non-null assertion throw.
        return bluetoothDevicesList.list!!.filter { it.device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.IMAGING || it.device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.MISC}.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        val filteredList = bluetoothDevicesList.list?.filter { it.device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.IMAGING || it.device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.MISC}

        holder.deviceName.text = filteredList!![position].device.name
        holder.deviceAddress.text = filteredList[position].device.address
        // The lambda captures the filtered list and position from bind time, so a tap reports the
        // device that was shown when the row was bound.
        holder.printerCard.setOnClickListener {
            onItemClick.onItemClick(filteredList[position])
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {

        val deviceName: TextView = itemView.findViewById(R.id.deviceName)
        val deviceAddress: TextView = itemView.findViewById(R.id.deviceAddress)
        val printerCard: CardView = itemView.findViewById(R.id.printerCard)

        /**
         * BluetoothDialog implements this interface to receive the tapped connection.
         */
        interface OnItemBluetoothEvent
        {
            fun onItemClick(item: BluetoothConnection)
        }
    }
}
