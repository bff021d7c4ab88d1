/*
 * Fills one payment type row. It picks an icon from the payment mechanism code, paints the icon
 * background (and optionally the add button's) with the application's third background colour, and
 * shows the type name as the description. Each call builds a fresh Dagger component to get a
 * context, then reads colours from the Application object resolved from that context.
 */
package com.belberen.xdorders.presentation.ui.payment_types

import android.graphics.Color

import com.belberen.xdorders.R
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.domain.utils.Application

import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.utils.Enumerator
import pt.xd.xdmapi.utils.setImageAndTint

class PaymentTypeVisualCustomizer {

    companion object {
        fun customize(paymentTypeListBinding: PaymentTypeListViewHolder, mobilePaymentType: MobilePaymentType, customizeAddButton: Boolean) {

            // A new component is created on every call, so rendering each row repeats this lookup.
            val context = DaggerContextComponent.create().provideContext()

            val paymentIconImageView = paymentTypeListBinding.paymentIconImageView
            /* Para pagamentos "cash" */
            val paymentMechanism = mobilePaymentType.paymentMechanism
            // The mechanism is compared as a string against enum constant names, so a null or
            // unrecognised code falls through to the generic icon.
            if(paymentMechanism == Enumerator.PaymentMechanisms.NU.name){
                paymentIconImageView.setImageResource(R.drawable.ic_attach_money_white_48dp)
            }else if(paymentMechanism == Enumerator.PaymentMechanisms.CC.name || paymentMechanism == Enumerator.PaymentMechanisms.CD.name || paymentMechanism == Enumerator.PaymentMechanisms.MB.name  || paymentMechanism == Enumerator.PaymentMechanisms.TA.name || paymentMechanism == Enumerator.PaymentMechanisms.TR.name){
                paymentIconImageView.setImageResource(R.drawable.ic_credit_card_white_48dp)
            } else if(paymentMechanism == "PX"){
                paymentIconImageView.setImageResource(pt.xd.xdmapi.R.drawable.ic_white_pix)
            } else {
                // Only this fallback icon gets an explicit white tint; the others keep their
                // drawables' own colours.
                paymentIconImageView.setImageAndTint(context, R.drawable.ic_local_atm, pt.xd.xdmapi.R.color.white)
            }

            val application = Application.get(context)
            if(customizeAddButton) {
                val paymentAddImageView = paymentTypeListBinding.paymentAddImageView
                // Color.parseColor throws IllegalArgumentException if backgroundColor3 is not a
                // valid colour string such as "#RRGGBB".
                paymentAddImageView.setBackgroundColor(Color.parseColor(application.backgroundColor3))
            }

            val paymentIconImageView2 = paymentTypeListBinding.paymentIconImageView
            // This runs whatever customizeAddButton is, and it targets the same view as
            // paymentIconImageView above.
            paymentIconImageView2.setBackgroundColor(Color.parseColor(application.backgroundColor3))

            val paymentDescriptionTextView = paymentTypeListBinding.paymentDescriptionTextView
            paymentDescriptionTextView.text = mobilePaymentType.name

        }
    }
}
