/*
 * Lets the user pick a payment type from the locally stored list and returns its id to the caller.
 * Tapping a row only records its position. The right button confirms through close(true), which
 * refuses to finish while nothing is chosen, and the left button or back closes without a result.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast

import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobilePaymentType

class Dialog_Payment_Type : Activity() {

    private lateinit var dataProvider: OfflineDataProvider
    /**
     * -1 means nothing is chosen yet; each tap replaces it with that row's index.
     */
    private var selectedItemPosition: Int = -1
    private var listItems= ArrayList<MobilePaymentType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payment_types)
        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        dataProvider = OfflineDataProvider(this)
        // This is the same list given to the adapter, so a row position indexes it directly in
        // close(true).
        listItems = dataProvider.paymentTypes
        findViewById<ListView>(R.id.listView).adapter = Adapter_List_PaymentTypes(this, listItems)
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, view, position, id -> selectedPaymentType(parent, view, position, id) }
        findViewById<LinearLayout>(R.id.button1).setOnClickListener { close()}
        findViewById<LinearLayout>(R.id.button2).setOnClickListener { ClickButton2() }
    }

    internal fun selectedPaymentType(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        selectedItemPosition = position

        // Marks the tapped row and its text as selected so the choice shows on screen.
        view.isSelected = true
        view.findViewById<View>(R.id.txt).isSelected = true
    }

    /**
     * @param setResult Se este valor for true então o valor selecionado está no ecrã, caso seja false, nada deve ser feito.
     */
    private fun close(setResult: Boolean) {
        if (setResult) {
            // With nothing chosen, a toast is shown and the method returns before finish, keeping
            // the dialog open so the user can still choose.
            if (selectedItemPosition == -1) {
                Toast.makeText(this, R.string.nopaymentmethodselected, Toast.LENGTH_LONG).show()
                return
            }
            else {
                val returnIntent = Intent()
                // Only the id of the chosen type is returned, under PARAMETER_PAYMENT_ID.
                returnIntent.putExtra(PARAMETER_PAYMENT_ID, listItems[selectedItemPosition].id)
                setResult(RESULT_OK, returnIntent)
            }
        }
        finish()
    }

    /**
     * Cancels: no result is set, so the caller gets RESULT_CANCELED.
     */
    fun close() {
        close(false)
    }

    fun ClickButton2()
    {
        close(true)
    }

    override fun onBackPressed() {
        close(false)
    }


    @Suppress("UNUSED_PARAMETER")
    fun finish(v: View) {
        close(false)
    }

    companion object {
        val REQUEST_CODE = 3

        val PARAMETER_PAYMENT_ID = "PAYMENTID"
    }
}
