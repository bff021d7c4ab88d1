package com.belberen.xdorders.ui.phone_input

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.PhoneInputDialogLayoutBinding
import com.belberen.xdorders.presentation.ui.phone_input.PhoneDialogListener
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobilePaymentDetail
import pt.xd.xdmapi.utils.Enumerator

/**
 * Asks for the customer's mobile number that an MB Way (MW) payment needs, writes it into the
 * action the host is closing and then lets the host (a PhoneDialogListener) deliver it.
 */
class PhoneInputDialog() : DialogFragment() {

    // The action travels in the arguments, so the framework can recreate the dialog after a
    // rotation or a restored process.
    constructor(action: MobileAction) : this() {
        arguments = Bundle().apply { putSerializable(ARGUMENT_ACTION, action) }
    }

    private val action get() = requireArguments().getSerializable(ARGUMENT_ACTION) as MobileAction

    private lateinit var binding: PhoneInputDialogLayoutBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PhoneInputDialogLayoutBinding.inflate(inflater, container, false)

        binding.cancelPhoneButton.setOnClickListener { dismiss() }
        binding.confirmPhoneButton.setOnClickListener { confirm() }

        return binding.root
    }

    private fun confirm() {
        val phone = binding.phoneInputEditTextMW.text?.toString()?.trim() ?: ""
        if (!Patterns.PHONE.matcher(phone).matches()) {
            binding.phoneTextLayout.error = getString(R.string.invalidphonenumber)
            return
        }

        // Updated closing structure: the number goes on the MW payment details. Otherwise (the
        // action only has additionalInfo) it travels with the customer data.
        val paymentDetails = action.paymentDetails
        val isMw = { detail: MobilePaymentDetail -> detail.paymentType.paymentMechanism == Enumerator.PaymentMechanisms.MW.name }
        if (paymentDetails != null && paymentDetails.any(isMw)) {
            for (i in paymentDetails.indices)
                if (isMw(paymentDetails[i])) paymentDetails[i] = paymentDetails[i].copy(phoneNumber = phone)
        } else {
            if (action.customerData == null) action.customerData = MobileCustomerData()
            action.customerData!!.phone = phone
        }

        val listener = requireActivity() as PhoneDialogListener
        dismiss()
        listener.onConfirmClick()
    }

    companion object {
        private const val ARGUMENT_ACTION = "ACTION"
    }
}
