/*
 * Lets the user pick one payment type from those stored offline and returns its id. The list is
 * loaded synchronously in onCreate, and a tap only records the position; nothing is returned until
 * the second button confirms. Confirming without a selection shows a toast and keeps the dialog
 * open. The first button, back and finish(View) close it without setting a result, so the caller
 * receives RESULT_CANCELED.
 */
package com.belberen.xdorders.use_cases.select_payment_type

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.SelectPaymentTypeDialogBinding
import com.belberen.xdorders.use_cases.payment_types.PaymentTypesListAdapter
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobilePaymentType

class SelectPaymentTypeDialog() : Activity() {
    /* in/outs*/
    companion object {
        //region const internals
        const val REQUEST_CODE = 3
        //endregion

        //region const in-outs
        const val PARAMETER_PAYMENT_ID = "PAYMENTID"
        //endregion
    }

    //region module internals
    private lateinit var binding: SelectPaymentTypeDialogBinding
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * -1 means no row has been tapped yet; close(true) refuses to return while it holds.
     */
    private var selectedItemPosition : Int = -1
    private var listItems: ArrayList<MobilePaymentType> = ArrayList()
    //endregion

    //region Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SelectPaymentTypeDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        // -1 is MATCH_PARENT, so this dialog-style activity fills the screen in both directions.
        window.setLayout(-1, -1)

        //cria dataprovider
        dataProvider = OfflineDataProvider(this)
        //load do dataprovider
        listItems = dataProvider.getPaymentTypes()
        //define data source
        binding.listView.adapter = PaymentTypesListAdapter(this, listItems)
        //region Events
        binding.listView.setOnItemClickListener { parent, view, position, id -> selectedPaymentType(parent, view, position, id) }
        binding.button1.setOnClickListener { close() }
        binding.button2.setOnClickListener { onButton2Click() }
        //endregion
    }

    override fun onBackPressed() {
        close()
    }
    //endregion

    //region Events handlers
    private fun selectedPaymentType(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The position indexes listItems, the same list given to the adapter, so it maps straight
        // to a payment type.
        selectedItemPosition = position
        view.isSelected = true
        view.findViewById<View>(R.id.txt).isSelected = true
    }

    fun finish(v: View) = close()
    fun close() {
        close(false)
    }
    private fun onButton2Click() = close(true)

    private fun close(setResult: Boolean)
    {
        if (setResult)
        {
            if (selectedItemPosition == -1 )
            {
                Toast.makeText(this@SelectPaymentTypeDialog, R.string.nopaymentmethodselected, Toast.LENGTH_LONG).show()
                return
            }
            val returnIntent: Intent = Intent()
            // Only the payment type's id is returned, under PARAMETER_PAYMENT_ID.
            returnIntent.putExtra(PARAMETER_PAYMENT_ID, listItems[selectedItemPosition].id)
            setResult(RESULT_OK, returnIntent)
        }
        finish()
    }
    //endregion
}
