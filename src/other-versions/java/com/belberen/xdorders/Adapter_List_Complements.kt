/*
 * Backs a list of complement items with a per-row quantity array. The user can tick a row and
 * raise or lower its quantity, and every quantity can be clamped to a ceiling. At construction,
 * when the parent position is not -2, each item's starting quantity is copied from the matching
 * entry in the orders adapter; otherwise every quantity starts at zero. getView binds each row
 * from Quantity and rebinds click listeners that write straight back into it, so this array is the
 * state shared by the rows and setMaxQuantity. Whether the ceiling may be exceeded is read once
 * from the default shared preferences.
 */
package com.belberen.xdorders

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

import java.util.ArrayList

import pt.xd.xdmapi.entities.MobileItem

class Adapter_List_Complements
(
    private val act: Activity,
    private val listItems: ArrayList<MobileItem>,
    adapter: Adapter_List_Orders,
    parentposition: Int,
    private var maxQuantity: Double

) : BaseAdapter() {

    // Holds one entry per item, in the same order as listItems; zero means the row is unticked and
    // its quantity controls are hidden.
    var Quantity : DoubleArray

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    private val canExceedParent: Boolean
    init {

        //Inicialização das quantidades que irão ficar associadas ao complemento.
        Quantity = DoubleArray(listItems.size)

        // This is read only here, so a change to the preference only affects adapters built
        // afterwards.
        canExceedParent = prefs.getBoolean("pref_key_complementscanexceed", false)

        for (p in listItems.indices){
            val i = listItems[p]

            //verifica se encontra neste item na lista selecionada, e se tiver pega a sua quantidade.
            if (parentposition != -2) {
                val id = i.id
                // A result of -1 leaves this item's quantity at zero.
                val posit = adapter.getComplementPosition(parentposition,id!!)
                if (posit!=-1)
                {
                    Quantity[p] = adapter.getRawItem(posit).quantity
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

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    fun setMaxQuantity(maxQuantity: Double?) {
        this.maxQuantity = maxQuantity!!
        // The new ceiling is stored in every case, so later ticks use it. Existing values are only
        // clamped when exceeding is not allowed. For example, with ceiling 2.0, quantities [3.0,
        // 1.0] become [2.0, 1.0] and the list is refreshed, while [1.0, 1.0] causes no refresh.
        if (!canExceedParent)
        {
            var changed = false
            for (i in Quantity.indices)
            {
                if (Quantity[i] > maxQuantity)
                {
                    Quantity[i] = maxQuantity
                    changed = true
                }
            }
            if (changed)
                notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder

        // A view without a tag is inflated anew because the holder can only be recovered from the
        // tag.
        if (convertView == null || convertView.tag == null) {
            convertView = act.layoutInflater.inflate(R.layout.listitems_complements, parent, false)

            // configure view holder
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else {
            // retrieve holder from tag
            holder = convertView.tag as ViewHolder
        }

        // bind the data efficiently with the holder
        val item = listItems[position]

        //Dar display dos valores
        if (Quantity[position] != 0.0) {
            holder.CheckBox!!.isChecked = true
            holder.Container!!.visibility = View.VISIBLE
        } else {
            holder.CheckBox!!.isChecked = false
            holder.Container!!.visibility = View.GONE
        }

        // Listeners are replaced on each bind so that a recycled view acts on its current
        // position. Ticking starts the quantity at the ceiling, and unticking resets it to zero.
        holder.CheckBox!!.setOnClickListener {
            if (holder.CheckBox!!.isChecked) {
                holder.Container!!.visibility = View.VISIBLE
                Quantity[position] = maxQuantity
                holder.Counter!!.text = Quantity[position].toString()
            } else {
                Quantity[position] = 0.0
                holder.Container!!.visibility = View.GONE
            }
        }

        holder.MoreQtt!!.setOnClickListener {
            // Raising has no limit when the preference allows it or the item's type is 0;
            // otherwise it stops at the ceiling. For example, with ceiling 3.0 and quantity 2.5,
            // the result is 3.0 rather than 3.5.
            if (canExceedParent)
            {
                Quantity[position] += 1.0
            } else if (item.type == 0) {
                Quantity[position] += 1.0
            } else if (Quantity[position] + 1.0 <= maxQuantity) {
                Quantity[position] += 1.0
            } else {
                Quantity[position] = maxQuantity
            }
            holder.Counter!!.text = Quantity[position].toString()
        }

        holder.LessQtt!!.setOnClickListener{
            // Lowering stops once the quantity is 1 or less, so only unticking brings a row to
            // zero; for example, 2.0 goes to 1.0 and stays there.
            if (Quantity[position] > 1) {
                Quantity[position] -= 1.0
                holder.Counter!!.text = Quantity[position].toString()
            }
        }

        // The label prefix is "(C) " when MobileItem.isComplement returns true and "(A) "
        // otherwise.
        if (MobileItem.isComplement(item)){
            holder.CheckBox!!.text = "(C) " + item.name!!;
        }else{
            holder.CheckBox!!.text = "(A) " + item.name!!;
        }
        holder.Counter!!.text = Quantity[position].toString()
        holder.Container!!.isClickable = true

        return convertView
    }

    /*******
     * Pattern ViewHolder
     */
    internal class ViewHolder(view: View) {


        /**
         * These views are looked up once per inflated row and kept in its tag, so later binds do
         * no further searches.
         */
        val LessQtt : ImageView?  = view.findViewById(R.id.LessQtt) as ImageView
        var MoreQtt : ImageView? = view.findViewById(R.id.MoreQtt) as ImageView
        var CheckBox : CheckBox? = view.findViewById(R.id.checkBox) as CheckBox
        var Counter : TextView? = view.findViewById(R.id.counter) as TextView
        var Container : RelativeLayout? = view.findViewById(R.id.rel2) as RelativeLayout

    }


}
