/*
 * Shows one page of a customer subtotal pager, inflating one of two layouts by page number; the
 * second layout checks the VAT field as the user types. The create factory packs the page number
 * and a MobileAction into the arguments, which onCreate reads back before onCreateView picks the
 * layout. Board data arrives through transferBoardInfo, where null means a reload is in progress
 * and a BoardInfo fills the prices, discount and order list. Errors from transferException appear
 * in the price labels. Views are looked up by id and touched only when present, so one set of
 * handlers serves both layouts, and on pause the typed customer fields are written into the action
 * handed to the host activity.
 */
package com.belberen.xdorders

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Utils

import java.util.ArrayList

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.toString

class Fragment_Customer_SubTotal : Fragment, SendDataFromAsyncTaskToActivity {
    /**
     * Selects the layout in onCreateView; any value other than 0 or 1 makes that method return no
     * view.
     */
    private var pageNumber: Int = 0
    /**
     * Backs the adapter; transferBoardInfo clears and refills this same list in place and then
     * notifies the adapter, so the adapter always reads the current contents.
     */
    private var listItems: ArrayList<MobileOrder> = ArrayList()
    /**
     * Stays null when the layout has no listView, so the safe calls on it in transferBoardInfo do
     * nothing there.
     */
    private var adapter: Adapter_List_Orders? = null
    /**
     * Set in onCreate; onPause fills its customer data and passes it to the host activity.
     */
    private lateinit var action: MobileAction

    constructor() : super()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was given no arguments, as happens when it is built
        // without create; a missing page entry falls back to 0.
        pageNumber = arguments!!.getInt(PARAMETER_PAGE, 0)
        // A missing action entry makes this cast throw, because null cannot be cast to the
        // non-null MobileAction type.
        action = arguments!!.getSerializable(PARAMETER_ACTION) as MobileAction
    }

    /**
     * Runs on every pause, so the action handed over reflects the fields as they are at that
     * moment.
     */
    override fun onPause() {
        super.onPause()
        // The VAT is only copied when the field exists, is not empty and does not parse to zero,
        // so "0" or "000" never overwrites a stored VAT number. Text that does not parse as an Int
        // is copied as typed.
        if(view?.findViewById<TextInputEditText>(R.id.vatValue)!= null && view?.findViewById<TextInputEditText>(R.id.vatValue)?.text.toString().isNotEmpty() && view?.findViewById<TextInputEditText>(R.id.vatValue)?.text.toString().toIntOrNull() != 0) {
            // Customer data is created only when some field has a value, so a fully empty form
            // leaves customerData as it was, possibly null.
            if (action.customerData == null) {
                action.customerData = MobileCustomerData()
            }

            action.customerData!!.vatNumber = view?.findViewById<TextInputEditText>(R.id.vatValue)?.text.toString()
        }

        // An empty address leaves any stored address unchanged rather than clearing it; zip code
        // and city below follow the same rule.
        if(view?.findViewById<EditText>(R.id.addressValue)!= null && view?.findViewById<EditText>(R.id.addressValue)?.text.toString().isNotEmpty()) {
            if (action.customerData == null) {
                action.customerData = MobileCustomerData()
            }

            action.customerData!!.address = view?.findViewById<EditText>(R.id.addressValue)?.text.toString()
        }

        if(view?.findViewById<EditText>(R.id.zipCodeValue)!= null && view?.findViewById<EditText>(R.id.zipCodeValue)?.text.toString().isNotEmpty()) {
            if (action.customerData == null) {
                action.customerData = MobileCustomerData()
            }

            action.customerData!!.zipCode = view?.findViewById<EditText>(R.id.zipCodeValue)?.text.toString()
        }

        if(view?.findViewById<EditText>(R.id.cityValue)!= null && view?.findViewById<EditText>(R.id.cityValue)?.text.toString().isNotEmpty()) {
            if (action.customerData == null) {
                action.customerData = MobileCustomerData()
            }

            action.customerData!!.city = view?.findViewById<EditText>(R.id.cityValue)?.text.toString()
        }

        // The activity is null once detached; the cast throws if the fragment is hosted by any
        // other activity type.
        if (activity != null) {
            (activity as Activity_Customer_SubTotal).transferAction(action)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View?

        when (pageNumber) {
            0 -> rootView = inflater.inflate(R.layout.fragment_customer_sub_total, container, false)
            1 -> {
                val root = inflater.inflate(R.layout.fragment_customer_subtotal_scene2, container, false)
                rootView = root

                // Only this layout gets live VAT validation.
                val vatValue = root.findViewById(R.id.vatValue) as EditText
                vatValue.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                        // Validation starts at 9 characters; shorter text keeps the last error
                        // state, so after 9 invalid digits show the error, deleting one leaves it
                        // visible.
                        if (charSequence.length >= 9) {
                            val vatValueLayout = root.findViewById(R.id.vatValueLayout) as TextInputLayout
                            // The Portuguese VAT check applies only when the license begins with
                            // "XDPT."; for any other license the error is cleared.
                            if (Application.Get(activity!!).license.startsWith("XDPT.")) {
                                if (!Utils.ValidatePTVAT(charSequence.toString())) {
                                    vatValueLayout.error = activity!!.getString(R.string.vatinvalid)
                                } else {
                                    vatValueLayout.error = null
                                    // Turning error display off also drops the space the layout
                                    // reserves for the error text.
                                    vatValueLayout.isErrorEnabled = false
                                }
                            } else {
                                vatValueLayout.error = null
                                vatValueLayout.isErrorEnabled = false
                            }
                        }
                    }

                    override fun afterTextChanged(editable: Editable) {}
                })
            }
            else -> rootView = null
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list and its adapter are set up only when this layout contains a listView; the field
        // gets a fresh list each time the view is created.
        if (view.findViewById<ListView>(R.id.listView)!= null) {
            listItems = ArrayList()
            adapter = Adapter_List_Orders(activity!!, listItems, Adapter_List_Orders.Mode.activity_Customer_SubTotal)
            view.findViewById<ListView>(R.id.listView).adapter = adapter
        }

        if (view.findViewById<CheckBox>(R.id.wantsBill)!= null) {
            // Shows the details container while the box is checked and hides it otherwise; the
            // listener fires only on changes, so the first visibility comes from the layout.
            view.findViewById<CheckBox>(R.id.wantsBill).setOnCheckedChangeListener { _, _  ->
                if (view.findViewById<CheckBox>(R.id.wantsBill).isChecked) {
                    view.findViewById<LinearLayout>(R.id.detailsContainer).visibility = View.VISIBLE
                } else {
                    view.findViewById<LinearLayout>(R.id.detailsContainer).visibility = View.GONE
                }
            }
        }

        if (view.findViewById<LinearLayout>(R.id.footer)!= null) {
            // Color.parseColor throws IllegalArgumentException if the configured color string
            // cannot be parsed.
            view.findViewById<LinearLayout>(R.id.footer).setBackgroundColor(Color.parseColor(Application.Get(activity!!).backgroundColor3))
        }
    }

    /**
     * Called with null while data is being reloaded and with the fetched board once it arrives;
     * nothing happens once the fragment has no activity.
     */
    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        if (activity != null) {
            try {
                // Loading state: prices and discount are hidden, the label shows the loading text
                // with the lowercased phrase, and the list is emptied.
                if (boardInfo == null) {//reload screen
                    if (view?.findViewById<TextView>(R.id.price)!= null) {
                        view?.findViewById<TextView>(R.id.price)?.visibility = View.GONE
                    }

                    if (view?.findViewById<TextView>(R.id.price2)!= null) {
                        view?.findViewById<TextView>(R.id.price2)?.visibility = View.GONE
                    }

                    setPriceLabel(getString(R.string.contentloading, Application.getMobileSettings(activity!!).translateSettings.originalPhrase.toLowerCase()))

                    if (view?.findViewById<TextView>(R.id.discountLabel)!= null && view?.findViewById<TextView>(R.id.discount)!= null) {
                        view?.findViewById<TextView>(R.id.discountLabel)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.discount)?.visibility = View.GONE
                    }

                    if (view?.findViewById<ListView>(R.id.listView)!= null) {
                        listItems.clear()
                        adapter?.notifyDataSetChanged()
                    }
                } else {//got data from background
                    // Set first and then overwritten by the empty-table message when the board has
                    // no content.
                    setPriceLabel("${activity!!.getString(R.string.pricetopay)}:")

                    if (view?.findViewById<TextView>(R.id.price)!= null) {
                        // The total is formatted by the toString extension with 2 as the first
                        // argument and then followed by the currency; price and price2 get the
                        // same text.
                        view?.findViewById<TextView>(R.id.price)?.text = "${boardInfo.total.toString(2, true)}${ Application.getMobileSettings(activity!!).currencyInfo.currency}"
                    }

                    if (view?.findViewById<TextView>(R.id.price2)!= null) {
                        view?.findViewById<TextView>(R.id.price2)?.text = "${boardInfo.total.toString(2, true)}${ Application.getMobileSettings(activity!!).currencyInfo.currency}"
                    }

                    // A null content list throws here and is handled by the catch below.
                    if (boardInfo.content!!.isNotEmpty()) {
                        if (view?.findViewById<TextView>(R.id.price)!= null) {
                            view?.findViewById<TextView>(R.id.price)?.visibility = View.VISIBLE
                        }

                        if (view?.findViewById<TextView>(R.id.price2)!= null) {
                            view?.findViewById<TextView>(R.id.price2)?.visibility = View.VISIBLE
                        }
                    } else {
                        setPriceLabel(getString(R.string.emptytable, Application.getMobileSettings(activity!!).translateSettings.originalPhrase))

                        if (view?.findViewById<TextView>(R.id.price)!= null) {
                            view?.findViewById<TextView>(R.id.price)?.visibility = View.GONE
                        }

                        if (view?.findViewById<TextView>(R.id.price2)!= null) {
                            view?.findViewById<TextView>(R.id.price2)?.visibility = View.GONE
                        }
                    }

                    // Replacing the list contents rather than the list keeps the adapter bound to
                    // the same object.
                    if (view?.findViewById<ListView>(R.id.listView)!= null) {
                        listItems.clear()
                        listItems.addAll(boardInfo.content!!)
                        adapter?.notifyDataSetChanged()
                    }

                    // Compared exactly with 0.0, so any other value, negative included, shows the
                    // discount row.
                    if (boardInfo.globalDiscount != 0.0) {
                        if (view?.findViewById<TextView>(R.id.discountLabel)!= null && view?.findViewById<TextView>(R.id.discount)!= null) {
                            view?.findViewById<TextView>(R.id.discountLabel)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.discount)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.discount)?.text = "${boardInfo.globalDiscount.toString(2, true)}${ Application.getMobileSettings(activity!!).currencyInfo.currency}"
                        }
                    } else {
                        if (view?.findViewById<TextView>(R.id.discountLabel)!= null && view?.findViewById<TextView>(R.id.discount)!= null) {
                            view?.findViewById<TextView>(R.id.discountLabel)?.visibility = View.GONE
                            view?.findViewById<TextView>(R.id.discount)?.visibility = View.GONE
                        }
                    }
                }
            } catch (e: Exception) {
                setPriceLabel(getString(R.string.contenterror))

                e.printStackTrace()
            }
        }
    }

    /**
     * Writes the same text to priceLabel and priceLabel2, skipping whichever the current layout
     * lacks.
     */
    private fun setPriceLabel(text: String) {
        if (view?.findViewById<TextView>(R.id.priceLabel)!= null) {
            view?.findViewById<TextView>(R.id.priceLabel)?.text = text
        }

        if (view?.findViewById<TextView>(R.id.priceLabel2)!= null) {
            view?.findViewById<TextView>(R.id.priceLabel2)?.text = text
        }
    }

    override fun transferList(list: ArrayList<Any>) {
        throw NotImplementedError()
    }

    override fun transferInt(newInt: Int) {}

    /**
     * Only the price labels change; list and prices keep their last state.
     */
    override fun transferException(exception: MobileException) {
        if (activity != null) {
            setPriceLabel(exception.toString(activity!!))
        }
    }

    companion object {
        val PARAMETER_PAGE = "page"
        val PARAMETER_ACTION = "action"
        val PARAMETER_RECEIVED_ACTION = "receivedAction"

        /**
         * Builds the fragment with the argument bundle that onCreate later reads; using this
         * factory is what keeps the !! reads there from failing.
         */
        fun create(pageNumber: Int, action: MobileAction, boardInfo: BoardInfo?): Fragment_Customer_SubTotal {
            val fragment = Fragment_Customer_SubTotal()
            val args = Bundle()
            args.putInt(PARAMETER_PAGE, pageNumber)
            args.putSerializable(PARAMETER_ACTION, action)
            args.putSerializable(PARAMETER_RECEIVED_ACTION, boardInfo)
            fragment.arguments = args
            return fragment
        }
    }
}
