/*
 * Renders payment types as list rows, each showing an icon and the type's name. The icon is chosen
 * by an exact match on the paymentMechanism code, and the icon's background colour comes from the
 * application's backgroundColor3. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.belberen.xdorders.use_cases.payment_types

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belberen.xdorders.R
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.utils.setTint

class PaymentTypesListAdapter(private val act: Activity, private val listItems: ArrayList<MobilePaymentType>) : BaseAdapter() {

    /**
     * Captured once at construction, but backgroundColor3 is read again on each getView call.
     */
    private val application: Application = Application.get(act)

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val holder: ViewHolder
        val convertView1: View?
        if (convertView == null || convertView.tag == null) {
            // Only a view without a tag is inflated, and its holder is stored in the tag for
            // reuse.
            convertView1 = act.layoutInflater
                    .inflate(R.layout.paymenttypes_listitems, parent, false)
            holder = ViewHolder(convertView1)
            convertView1.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            convertView1 = convertView
        }

        val paymentType = listItems[position]
        // The comparisons are case-sensitive string equality, so a code in another case falls
        // through to the last branch.
        if (paymentType.paymentMechanism == "NU") {
            holder.icon!!.setImageResource(R.drawable.ic_attach_money_white_48dp)
        } else if (paymentType.paymentMechanism == "CC" || listItems[position].paymentMechanism == "MB") {
            holder.icon!!.setImageResource(R.drawable.ic_credit_card_white_48dp)
        } else {
            holder.icon!!.setImageResource(R.drawable.ic_local_atm)
            // The tint is applied to the drawable that setImageResource has just placed on the
            // icon, so only this branch's icon is recoloured.
            val wrappedDrawable = holder.icon!!.drawable
            setTint(wrappedDrawable, act, android.R.color.white)
        }

        // Color.parseColor throws IllegalArgumentException when the string is not a colour it can
        // parse.
        holder.icon!!.setBackgroundColor(Color.parseColor(application.backgroundColor3))

        holder.text!!.text = paymentType.name

        return convertView1!!
    }

    override fun getItemId(position: Int): Long {
        // The id is only the position.
        return position.toLong()
    }

    class ViewHolder(view: View) {

        var icon: ImageView? = view.findViewById<View>(R.id.icon) as ImageView
        var text: TextView? = view.findViewById<View>(R.id.txt) as TextView

    }
}
