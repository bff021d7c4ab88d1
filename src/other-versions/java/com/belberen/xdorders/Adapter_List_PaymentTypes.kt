/*
 * Binds mobile payment types to list rows, each showing an icon picked from the type's payment
 * mechanism code and the type's name. Rows are recycled through a ViewHolder kept in the view's
 * tag. The icon background color comes from the application object, which is fetched once when the
 * adapter is built.
 */
package com.belberen.xdorders

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belberen.xdorders.utils.Application

import java.util.ArrayList

import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.utils.setTint

class Adapter_List_PaymentTypes(
    private val act: Activity,
    private val listItems: ArrayList<MobilePaymentType>
) : BaseAdapter() {

    /**
     * Fetched once per adapter; only its backgroundColor3 value is read, on each bind.
     */
    private val application = Application.Get(act)

    override fun getCount(): Int = listItems.size

    override fun getItem(position: Int): Any = listItems[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView

        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as ViewHolder
        } else {
            convertView = act.layoutInflater.inflate(R.layout.listitems_paymenttypes, parent, false)
            holder = ViewHolder(convertView!!)
            convertView.tag = holder
        }

        holder.apply {
            // Mechanism "NU" gets the money icon and "CC" or "MB" the credit card icon. Any other
            // value gets the ATM icon, and only that icon is tinted white.
            when {
                listItems[position].paymentMechanism == "NU" -> icon!!.setImageResource(
                    R.drawable.ic_attach_money_white_48dp
                )
                listItems[position].paymentMechanism == "CC"
                        ||
                        listItems[position].paymentMechanism == "MB"
                -> icon!!.setImageResource(R.drawable.ic_credit_card_white_48dp)
                else -> {
                    icon!!.setImageResource(R.drawable.ic_local_atm)
                    // The tint comes after setImageResource so it applies to the drawable that was
                    // just set.
                    icon!!.drawable.setTint(act, android.R.color.white)
                }
            }

            // The color string is parsed on every bind, and Color.parseColor throws
            // IllegalArgumentException if it is not a valid color.
            holder.icon!!.setBackgroundColor(Color.parseColor(application.backgroundColor3))
            text!!.text = listItems[position].name
        }

        return convertView
    }

    class ViewHolder(view: View) {
        /**
         * The !! throws at construction if the layout lacks either id, so both fields start
         * non-null despite their nullable types.
         */
        var icon: ImageView? = view.findViewById<ImageView>(R.id.icon)!!
        var text: TextView? = view.findViewById<TextView>(R.id.txt)!!
    }
}
