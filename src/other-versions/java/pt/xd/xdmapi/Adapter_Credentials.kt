/*
 * Adapts a list of MyXDCredentials for a list view. Each row shows the username, the terminal and
 * the expiration date, formatted with the default locale's date-time style. Item ids are simply
 * positions.
 */
package pt.xd.xdmapi

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.text.DateFormat
import java.util.ArrayList

import pt.xd.xdmapi.entities.myxd.MyXDCredentials

class Adapter_Credentials(private val act: Activity, private val listItems: ArrayList<MyXDCredentials>) : BaseAdapter() {

    override fun getCount(): Int = listItems.size

    override fun getItem(position: Int): Any = listItems[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        // Reuses a recycled row when one is given. Otherwise it inflates a new one unattached,
        // leaving the parent to add it.
        v = v ?: act.layoutInflater.inflate(R.layout.listitems_credentials, parent, false)

        val item = listItems[position]

        v!!.findViewById<TextView>(R.id.title).text = item.username
        v.findViewById<TextView>(R.id.terminalId).text = item.terminal.toString()
        v.findViewById<TextView>(R.id.expirationDate).text = DateFormat.getDateTimeInstance().format(item.expirationDate)

        return v
    }
}
