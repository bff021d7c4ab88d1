/*
 * Backs a list of complement and add-on rows, each with a checkbox and a quantity counter, keeping
 * every row's quantity in the quantity array at the same index as listItems. The constructor seeds
 * that array from the OrdersListAdapter entries of the parent at parentposition. getView binds
 * rows and attaches click handlers that edit the array in place. setMaxQuantity clamps stored
 * values when the cap changes, unless a boolean preference read at construction allows exceeding
 * it.
 */
package com.belberen.xdorders.presentation.adapters

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import pt.xd.xdmapi.entities.MobileItem

class ComplementsListAdapter(private val act: Activity, private val listItems: ArrayList<MobileItem>, adapter: OrdersListAdapter, parentposition: Int, private var maxQuantity: Double) : BaseAdapter() {

    /**
     * A value of 0.0 means the row is unchecked; getView treats any non-zero value as checked.
     */
    var quantity: DoubleArray = DoubleArray(listItems.size)
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    /**
     * Read once here, so a later change to the preference does not affect an existing adapter.
     */
    private val canExceedParent = prefs.getBoolean("pref_key_complementscanexceed", false)

    init {
        for (i in listItems.indices) {
            val item = listItems[i]
            // A parentposition of -2 skips seeding, so every row starts at 0.0 and unchecked.
            if (parentposition != -2) {
                val complementPosition = adapter.getComplementPosition(parentposition, item.id!!)
                // A result of -1 skips the copy; otherwise the order line's quantity is taken,
                // e.g. 2.0 shows the row checked with 2.0.
                if (complementPosition != -1) {
                    quantity[i] = adapter.getRawItem(complementPosition).quantity
                }
            }
        }
    }

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    fun setMaxQuantity(maxQuantity: Double?) {
        // The assertion throws on null; with a cap of 2.0, a stored 3.0 becomes 2.0, and the list
        // is redrawn only if some value was changed.
        this.maxQuantity = maxQuantity!!
        if (!canExceedParent) {
            var changed = false
            for (i in quantity.indices) {
                if (quantity[i] > maxQuantity) {
                    quantity[i] = maxQuantity
                    changed = true
                }
            }
            if (changed) {
                notifyDataSetChanged()
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView != null && convertView.tag != null) {
            view = convertView
            holder = convertView.tag as ViewHolder
        } else {
            val inflater = act.layoutInflater
            view = inflater.inflate(R.layout.complements_listitems, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        }
        val item = listItems[position]

        //if it is already checked in order menu , then set it checked.And if the parent is already checked then display quantity buttons
        if (quantity[position] != 0.0) {
            holder.checkBox!!.isChecked = true
            holder.container!!.visibility = View.VISIBLE
        } else {
            holder.checkBox!!.isChecked = false
            holder.container!!.visibility = View.GONE
        }

        // Checking a row sets it to the current maxQuantity rather than 1, e.g. 3.0 for a cap of
        // 3.0; unchecking stores 0.0.
        holder.checkBox!!.setOnClickListener {
            if (holder.checkBox!!.isChecked) {
                holder.container!!.visibility = View.VISIBLE
                quantity[position] = maxQuantity
                holder.counter!!.text = quantity[position].toString()
            } else {
                quantity[position] = 0.0
                holder.container!!.visibility = View.GONE
            }
        }

        holder.increaseQtt!!.setOnClickListener {
            // The preference or an item of type 0 removes the cap; otherwise, with a cap of 2.5, a
            // value of 2.0 becomes 2.5, not 3.0.
            if (canExceedParent || item.type == 0) {
                quantity[position]++
            } else if (quantity[position] + 1 <= maxQuantity) {
                quantity[position]++
            } else {
                quantity[position] = maxQuantity
            }
            holder.counter!!.text = quantity[position].toString()
        }

        holder.decreaseQtt!!.setOnClickListener {
            // Values of 1 or less are left as they are, e.g. 1.5 becomes 0.5 but 0.5 stays; 0.0
            // comes only from unchecking.
            if (quantity[position] > 1) {
                quantity[position]--
                holder.counter!!.text = quantity[position].toString()
            }
        }
        if (MobileItem.isComplement(item)) {
            holder.checkBox!!.text = "(C) " + item.name!!
        } else {
            holder.checkBox!!.text = "(A) " + item.name!!
        }
        holder.counter!!.text = quantity[position].toString()
        holder.container!!.isClickable = true
        return view
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A cast throws if the layout lacks one of these ids, since findViewById then gives null.
     */
    class ViewHolder(view: View) {
        val decreaseQtt: ImageView? = view.findViewById<View>(R.id.decreaseQtt) as ImageView
        var increaseQtt: ImageView? = view.findViewById<View>(R.id.increaseQtt) as ImageView
        var checkBox: CheckBox? = view.findViewById<View>(R.id.checkBox) as CheckBox
        var counter: TextView? = view.findViewById<View>(R.id.counter) as TextView
        var container: RelativeLayout? = view.findViewById<View>(R.id.rel2) as RelativeLayout
    }

}
