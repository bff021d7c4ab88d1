/*
 * Binds one payment type list row through view binding and exposes its child views as fields. An
 * adapter can then look the views up once per row view and reuse them through the view's tag.
 */
package com.belberen.xdorders.presentation.ui.payment_types

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.belberen.xdorders.databinding.PaymenttypesListitemsBinding

class PaymentTypeListViewHolder(view: View) {
    /**
     * The view must be the root of the payment types list item layout. Each field below is read
     * from this binding once, when the holder is constructed.
     */
    private val binding = PaymenttypesListitemsBinding.bind(view)

    val paymentIconImageView: AppCompatImageView = binding.paymentIconImageView
    val paymentDescriptionTextView: TextView = binding.paymentDescriptionTextView
    val paymentAddImageView: AppCompatImageView = binding.paymentAddImageView
    val paymentValueEditText: AppCompatEditText = binding.paymentValueEditText
    val paymentRecordCounterTextView: TextView = binding.paymentRecordCounterTextView
    val customGroupIndicatorImageView: AppCompatImageView = binding.customGroupIndicatorImageView
    val paymentLayout: ConstraintLayout = binding.paymentLayout
}
