/*
 * Backs a ListView of mobile payment types. A row view is inflated only when no recycled view is
 * offered, and a PaymentTypeListViewHolder is cached in the view's tag. Every getView call
 * restyles the row through PaymentTypeVisualCustomizer, always leaving the add button colour
 * alone.
 */
package com.belberen.xdorders.presentation.ui.payment_types

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.belberen.xdorders.databinding.PaymenttypesListitemsBinding

import pt.xd.xdmapi.entities.MobilePaymentType

import java.util.ArrayList

class PaymentTypesListAdapter(private val act: Activity, private val listItems: ArrayList<MobilePaymentType>): BaseAdapter() {

    override fun getCount() = listItems.size
    override fun getItem(position: Int): Any = listItems[position]
    /**
     * Ids are just positions, so they do not follow an item if the list changes.
     */
    override fun getItemId(position: Int) = position.toLong()


    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        /* "Memoized" view to optimize rendering, only render helper once */
        val view = view ?: PaymenttypesListitemsBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
        var holder: PaymentTypeListViewHolder? = null

        /* Get or set holder */
        if(view.tag is PaymentTypeListViewHolder){
            holder = view.tag as PaymentTypeListViewHolder
        }
        if(holder == null){
            holder = PaymentTypeListViewHolder(view)
            view.tag = holder
        }

        // The caller's list is read directly, so position must be valid for its current size.
        val paymentType = listItems[position]

        /* Logic and data taking place */
        PaymentTypeVisualCustomizer.customize(holder, paymentType, false)

        /* Return customized view */
        return view
    }
}
