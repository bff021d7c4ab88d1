/*
 * Feeds a list widget one row per MyXDCredentials entry, showing its username, terminal and
 * expiration date in the device locale's default date-time style. Row ids are just positions, so
 * they change if the list is reordered.
 */
package pt.xd.xdmapi.smartconnect

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.text.DateFormat

import pt.xd.xdmapi.R
import pt.xd.xdmapi.entities.myxd.MyXDCredentials

class CredentialsAdapter(private val act: Activity, private val listItems: ArrayList<MyXDCredentials>) : BaseAdapter() {
	override fun getCount(): Int = listItems.size
	override fun getItem(position: Int): Any = listItems[position]
	override fun getItemId(position: Int): Long = position.toLong()
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		// Reuses the recycled row when one is passed in; new rows are inflated unattached because
		// the list adds them to the parent itself.
		val nonNullview: View = convertView ?: act.layoutInflater.inflate(R.layout.smartconnect_credentials_listitems, parent, false)
		val credentials: MyXDCredentials = listItems[position]
		nonNullview.findViewById<TextView>(R.id.title).text = credentials.username
		nonNullview.findViewById<TextView>(R.id.terminalId).text = credentials.terminal.toString()
		nonNullview.findViewById<TextView>(R.id.expirationDate).text = DateFormat.getDateTimeInstance().format(credentials.expirationDate)
		return nonNullview
	}
}
