/*
 * Shows each ReceiptReprintOption as a RecyclerView row with a description, an icon and an arrow,
 * using view binding. Tapping the row runs that option's reprintAction. The arrow is tinted from
 * Application.instance.backgroundColor3 when that value is not null.
 */
package com.belberen.xdorders.presentation.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belberen.xdorders.data.ReceiptReprintOption
import com.belberen.xdorders.databinding.ReceiptReprintOptionBinding
import com.belberen.xdorders.domain.utils.Application

class ReceiptReprintOptionsAdapter(private val receiptReprintOptions: List<ReceiptReprintOption>)
    : RecyclerView.Adapter<ReceiptReprintOptionsAdapter.ReceiptReprintOptionViewHolder>() {


    inner class ReceiptReprintOptionViewHolder(val receiptReprintOptionBinding: ReceiptReprintOptionBinding)
        : RecyclerView.ViewHolder(receiptReprintOptionBinding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptReprintOptionViewHolder {
        return ReceiptReprintOptionViewHolder(ReceiptReprintOptionBinding.inflate(
                LayoutInflater.from(parent.context), parent, false))
    }


    override fun onBindViewHolder(receiptReprintOptionViewHolder: ReceiptReprintOptionViewHolder, position: Int) {
        val receiptReprintOption = receiptReprintOptions[position]

        with(receiptReprintOptionViewHolder.receiptReprintOptionBinding) {
            reprintOptionDescription.text = receiptReprintOption.description
            reprintOptionIcon.setImageDrawable(receiptReprintOption.icon)
            // The listener is replaced on every bind, so a recycled row runs the action of the
            // option it now shows.
            reprintOptionConstraintLayout.setOnClickListener {
                receiptReprintOption.reprintAction.invoke()
            }

            // When the colour is null, the tint is skipped and the arrow keeps whatever tint it
            // already had; Color.parseColor throws IllegalArgumentException on a string it cannot
            // parse.
            Application.instance.backgroundColor3?.let {
                reprintOptionArrow.drawable.setTint(Color.parseColor(it))
            }
        }
    }


    override fun getItemCount(): Int {
        return receiptReprintOptions.size
    }


}
