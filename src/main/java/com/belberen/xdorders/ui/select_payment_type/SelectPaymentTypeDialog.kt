/*
 * Shows the supported payment types in a full-window list and returns the chosen type's id to the
 * caller. A tap only records the row position and marks that row selected; nothing is returned
 * until button2 confirms through close(true). close(true) will not finish while no row is chosen.
 * The other exits call close(false), which finishes without setting a result.
 */
package com.belberen.xdorders.ui.select_payment_type

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.SelectPaymentTypeDialogBinding
import com.belberen.xdorders.di.component.DaggerPaymentComponent
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.payment_types.PaymentTypesListAdapter
import pt.xd.xdmapi.entities.MobilePaymentType

class SelectPaymentTypeDialog : Activity() {

    private lateinit var binding: SelectPaymentTypeDialogBinding
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * -1 means no row has been tapped yet; close(true) checks for it before indexing listItems.
     */
    private var selectedItemPosition = -1
    /**
     * Replaced in onCreate by the provider's list, and the adapter gets that same list, so tap
     * positions index it directly.
     */
    private var listItems = ArrayList<MobilePaymentType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SelectPaymentTypeDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        // Makes the window fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        dataProvider = OfflineDataProvider(this)
        listItems = DaggerPaymentComponent.create().mobilePaymentTypeProvider.getSupportedMobilePaymentTypes()
        binding.listView.adapter = PaymentTypesListAdapter(this, listItems)
        // A null row view is ignored, and then the position is not recorded either.
        binding.listView.setOnItemClickListener { adapterView: AdapterView<*>, view: View?, i: Int, l: Long ->
            selectPaymentType(
                view ?: return@setOnItemClickListener,
                i
            )
        }

        binding.button1.setOnClickListener { close() }
        binding.button2.setOnClickListener { onButton2Click() }
    }

    private fun selectPaymentType(view: View, position: Int) {
        selectedItemPosition = position
        // Marks the tapped view as selected; the tapped row's view is passed here as the view.
        view.isSelected = true
        view.findViewById<View>(R.id.payment_description_text_view).isSelected = true
    }

    private fun close(setResult: Boolean) {
        if (setResult) {
            // Confirming with no selection shows a toast and returns before finish, so the dialog
            // stays open.
            if (selectedItemPosition == -1) {
                Toast.makeText(this, R.string.nopaymentmethodselected, Toast.LENGTH_LONG).show()
                return
            } else {
                val intent = Intent()
                // Returns the payment type's id, not its list position.
                intent.putExtra(PARAMETER_PAYMENT_ID, listItems[selectedItemPosition].id)
                setResult(RESULT_OK, intent)
            }
        }
        // When setResult is false, no result has been set, so the caller gets the platform default
        // of RESULT_CANCELED with no data.
        finish()
    }

    fun close() {
        close(false)
    }

    private fun onButton2Click() {
        close(true)
    }

    override fun onBackPressed() {
        close(false)
    }

    /**
     * The View parameter lets layout XML bind this as an onClick handler; it cancels like close().
     */
    fun finish(v: View) {
        close()
    }

    companion object {
        const val REQUEST_CODE: Int = 3
        const val PARAMETER_PAYMENT_ID: String = "PAYMENTID"
    }
}
