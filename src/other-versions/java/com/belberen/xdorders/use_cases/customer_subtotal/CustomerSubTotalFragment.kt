/*
 * Shows a table's bill subtotal on one of two pages, picked by the page argument. Page 0 lists the
 * board's orders with the total and any global discount. Page 1 shows the total, the payment
 * method and an optional billing-details form. The host activity pushes board data, errors and a
 * chosen payment-type id through the SendDataFromAsyncTaskToActivity callbacks, and each callback
 * updates whichever of the two bindings was inflated. On every pause the billing fields typed on
 * page 1 are written into the MobileAction, which is then handed back to the activity.
 */
package com.belberen.xdorders.use_cases.customer_subtotal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.CustomerSubtotalFragmentBinding
import com.belberen.xdorders.databinding.CustomerSubtotalScene2FragmentBinding
import com.belberen.xdorders.use_cases.order.OrdersListAdapter
import com.belberen.xdorders.use_cases.select_payment_type.SelectPaymentTypeDialog
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Utils

import java.util.Locale

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.toString

class CustomerSubTotalFragment: Fragment(), SendDataFromAsyncTaskToActivity {
    companion object {
        public const val PARAMETER_PAGE = "page"
        public const val PARAMETER_ACTION = "action"
        private const val PARAMETER_RECEIVED_ACTION = "receivedAction"


        /**
         * Builds the argument bundle; onCreate reads back only the page and the action, so this
         * factory is the expected way to create the fragment.
         */
        public fun create(pageNumber: Int, action:MobileAction, boardInfo: BoardInfo?): CustomerSubTotalFragment {
            val fragment = CustomerSubTotalFragment()
            val args = Bundle()
            args.putInt(PARAMETER_PAGE, pageNumber)
            args.putSerializable(PARAMETER_ACTION, action)
            args.putSerializable(PARAMETER_RECEIVED_ACTION, boardInfo)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * 0 inflates the order-list page and 1 the details page; any other value inflates nothing, so
     * onCreateView returns null and neither binding is ever initialized.
     */
    private var pageNumber = 0
    private lateinit var action: MobileAction
    /**
     * The adapter keeps this exact list, so updates must clear and refill it in place and then
     * notify the adapter; assigning a new list would leave the adapter showing stale rows.
     */
    private var listItems = ArrayList<MobileOrder>()
    private var adapter: OrdersListAdapter? = null
    /**
     * Only one of the two bindings is initialized per instance, decided by pageNumber, which is
     * why every method checks isInitialized before touching either one.
     */
    private lateinit var binding : CustomerSubtotalFragmentBinding
    private lateinit var bindingScene2 : CustomerSubtotalScene2FragmentBinding
    /**
     * Created in onCreate; transferInt checks whether it is initialized because a callback can
     * arrive before onCreate has run.
     */
    lateinit var dataProvider: OfflineDataProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataProvider = OfflineDataProvider(requireContext())

        pageNumber = requireArguments().getInt(PARAMETER_PAGE, 0)
        // The cast throws if the argument is missing; this same object is later mutated in onPause
        // and passed back to the activity.
        action = requireArguments().getSerializable(PARAMETER_ACTION) as MobileAction
    }

    override fun onPause() {
        super.onPause()

        // Copy the billing details typed on the second page into the action's customer data
        if (this::bindingScene2.isInitialized) {
            // An empty VAT field leaves any existing vatNumber untouched; for example "000000000"
            // parses to 0 and is skipped, while "12A" parses to null and is stored.
            if (bindingScene2.vatValue.text.toString().length != 0) {
                // toIntOrNull() gives null on non-digit input or values beyond Int range, so such
                // a VAT is kept as typed; a value that
                // parses to zero is treated as "no VAT" and left off the customer data.
                if (bindingScene2.vatValue.text.toString().toIntOrNull() != 0) {
                    // Customer data is created only when at least one field has text, so a page
                    // left blank keeps customerData null.
                    if (action.customerData == null) {
                        action.customerData = MobileCustomerData()
                    }
                    action.customerData!!.vatNumber = bindingScene2.vatValue.text.toString()
                }
            }
            if (bindingScene2.addressValue.text.toString().length > 0) {
                if (action.customerData == null) {
                    action.customerData = MobileCustomerData()
                }
                action.customerData!!.address = bindingScene2.addressValue.text.toString()
            }
            if (bindingScene2.zipCodeValue.text.toString().length > 0) {
                if (action.customerData == null) {
                    action.customerData = MobileCustomerData()
                }
                action.customerData!!.zipCode = bindingScene2.zipCodeValue.text.toString()
            }
            if (bindingScene2.cityValue.text.toString().length > 0) {
                if (action.customerData == null) {
                    action.customerData = MobileCustomerData()
                }
                action.customerData!!.city = bindingScene2.cityValue.text.toString()
            }
        }

        // Runs on every pause, including on page 0 where nothing was copied; the cast throws
        // ClassCastException if the host does not implement the callback interface.
        if (activity != null) {
            (requireActivity() as CustomerSubTotalActivityFragmentToActivity).transferAction(action)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view: View? = null

        when (pageNumber) {
            0 -> {
                binding = CustomerSubtotalFragmentBinding.inflate(layoutInflater)
                view = binding.root
            }
            1 -> {
                bindingScene2 = CustomerSubtotalScene2FragmentBinding.inflate(layoutInflater)
                view = bindingScene2.root

                // The watcher captures the local view variable, which already holds the page-1
                // root when the callback fires.
                view!!.findViewById<EditText>(R.id.vatValue).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun afterTextChanged(s: Editable) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // Portuguese licenses validate the VAT number once it is long enough
                        if (s.length >= 9) {
                            val vatValueLayout = view!!.findViewById<TextInputLayout>(R.id.vatValueLayout)
                            // Input shorter than nine characters skips this block, so an error set
                            // earlier stays visible while the user deletes characters.
                            if (Application.get(activity!!).license.startsWith("XDPT.") && !Utils.validatePTVAT(s.toString())) {
                                vatValueLayout.setError(activity!!.getString(R.string.vatinvalid))
                            } else {
                                vatValueLayout.setError(null)
                                vatValueLayout.setErrorEnabled(false)
                            }
                        }
                    }
                })
                (view as RelativeLayout).findViewById<Button>(R.id.changePaymentMethodButton).setOnClickListener {
                    val intent = Intent(activity as Context, SelectPaymentTypeDialog::class.java)
                    // Started on the activity, so the result is delivered to the activity rather
                    // than to this fragment; the request code is RESULT_FIRST_USER + 2, which
                    // equals 3.
                    activity?.startActivityForResult(intent, Activity.RESULT_FIRST_USER + 2)
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (this::binding.isInitialized) {
            listItems = ArrayList()
            adapter = OrdersListAdapter(requireActivity() as Activity, listItems, 7)
            binding.listView.setAdapter(adapter)
            // Color.parseColor throws IllegalArgumentException if the configured colour string
            // cannot be parsed.
            binding.footer.setBackgroundColor(Color.parseColor(Application.get(requireActivity()).backgroundColor3))
        }

        if (this::bindingScene2.isInitialized) {
            // The checkbox only toggles the visibility of the details container; its starting
            // visibility comes from the layout.
            bindingScene2.wantsBill!!.setOnCheckedChangeListener { _, _ ->
                if (bindingScene2.wantsBill!!.isChecked) {
                    bindingScene2.detailsContainer!!.setVisibility(View.VISIBLE)

                } else {
                    bindingScene2.detailsContainer!!.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * A null boardInfo means the data is still loading, so both prices and the discount are hidden
     * and the list is emptied; a non-null value fills in the label, totals, rows and discount.
     */
    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        if (activity != null) {
            try {
                if (boardInfo == null) {
                    if (this::binding.isInitialized) {
                        binding.price.setVisibility(View.GONE)
                        binding.discountLabel.setVisibility(View.GONE)
                        binding.discount.setVisibility(View.GONE)
                    }
                    if (this::bindingScene2.isInitialized) {
                        bindingScene2.price2.setVisibility(View.GONE)
                    }
                    // Fills the loading message with the configured phrase, lowercased in the
                    // default locale.
                    setPriceLabel(getString(R.string.contentloading, Application.getMobileSettings(requireActivity()).translateSettings.originalPhrase.lowercase(Locale.getDefault())))

                    if (this::binding.isInitialized) {
                        listItems.clear()
                        adapter?.notifyDataSetChanged()
                    }
                } else {
                    setPriceLabel(requireActivity().getString(R.string.pricetopay) + ":")

                    if (this::binding.isInitialized) {
                        // The total is formatted by the library's toString(2, true) extension,
                        // with the currency symbol appended directly after the number.
                        binding.price.setText(boardInfo.total.toString(2, true) + Application.getMobileSettings(requireActivity()).currencyInfo.currency)
                    }
                    if (this::bindingScene2.isInitialized) {
                        bindingScene2.price2.setText(boardInfo.total.toString(2, true) + Application.getMobileSettings(requireActivity()).currencyInfo.currency)
                    }

                    // A null content list throws here and is handled by the catch below as a
                    // content error; an empty list shows the empty-table message and hides the
                    // prices.
                    if (boardInfo.content!!.size != 0) {
                        if (this::binding.isInitialized) {
                            binding.price.setVisibility(View.VISIBLE)
                        }
                        if (this::bindingScene2.isInitialized) {
                            bindingScene2.price2.setVisibility(View.VISIBLE)
                            // Uses the first known payment type as the displayed default until
                            // transferInt reports another one.
                            if (dataProvider.paymentTypes!!.size > 0) {
                                val s = dataProvider.paymentTypes!![0]
                                bindingScene2.paymentMethodName.setText(s.name)
                            }
                            bindingScene2.footer2.setVisibility(View.VISIBLE)
                        }
                    } else {
                        setPriceLabel(getString(R.string.emptytable, Application.getMobileSettings(requireActivity()).translateSettings.originalPhrase))
                        if (this::binding.isInitialized) {
                            binding.price.setVisibility(View.GONE)
                        }
                        if (this::bindingScene2.isInitialized) {
                            bindingScene2.price2.setVisibility(View.GONE)
                            bindingScene2.footer2.setVisibility(View.GONE)
                        }
                    }

                    if (this::binding.isInitialized) {
                        listItems.clear()
                        // The cast throws ClassCastException if content is some other List type,
                        // and the catch below handles it.
                        listItems.addAll(boardInfo.content as ArrayList<MobileOrder>)
                        adapter?.notifyDataSetChanged()
                    }

                    if (this::binding.isInitialized) {
                        // An exact comparison, so only a discount of precisely 0.0 hides the
                        // discount row.
                        if (boardInfo.globalDiscount != 0.0) {

                            binding.discountLabel.setVisibility(View.VISIBLE)
                            binding.discount.setVisibility(View.VISIBLE)
                            binding.discount.setText(boardInfo.globalDiscount.toString(2, true) + Application.getMobileSettings(requireActivity()).currencyInfo.currency)
                        } else {
                            binding.discountLabel.setVisibility(View.GONE)
                            binding.discount.setVisibility(View.GONE)
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any view changes made before the exception stay as they are; only the label is
                // replaced with the error text.
                setPriceLabel(getString(R.string.contenterror))
                ex.printStackTrace()
            }
        }
    }

    /**
     * Any call throws NotImplementedError. It is an Error, not an Exception, so a catch
     * (Exception) in a caller would not stop it.
     */
    override fun transferList(list: ArrayList<Any>) = throw NotImplementedError()

    override fun transferException(exception: MobileException) {
        if (activity != null) {
            // The error text comes from the exception's own Context-based toString and replaces
            // the price label on whichever page exists.
            setPriceLabel(exception.toString(requireActivity()))
        }
    }

    /**
     * Writes the same text to the label of whichever page was inflated; if neither binding exists,
     * nothing happens.
     */
    private fun setPriceLabel(text: String) {
        if (this::binding.isInitialized) {
            binding.priceLabel.setText(text)
        }
        if (this::bindingScene2.isInitialized) {
            bindingScene2.priceLabel2.setText(text)
        }
    }

    override fun transferInt(id: Int) {
        // Looks up the id reported by the activity; an unknown id or a page-0 fragment leaves the
        // displayed method name unchanged.
        if (this::dataProvider.isInitialized)
        {
            val paymentType = dataProvider.getPaymentType(id)

            if (paymentType != null)
            {
                if (this::bindingScene2.isInitialized) {
                    bindingScene2.paymentMethodName.setText(paymentType.name)
                }
            }
        }
    }
}
