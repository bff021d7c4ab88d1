/*
 * Shows one of two pages of a table's customer subtotal, picked by the page argument: page 0 lists
 * the orders with the total and any global discount, and page 1 collects billing details, a tip
 * and a payment method. Board info arrives through transferBoardInfo, is saved back into the
 * arguments and refreshes whichever binding exists, and onViewCreated replays the saved one.
 * subTotal, tipValue and tipAmount are shared by setTip, the tip field's watcher and
 * transferBoardInfo, so a percentage tip follows later totals. On each pause, typed customer data
 * is copied into the MobileAction and passed to the host activity, which is cast to
 * CustomerSubTotalActivityFragmentToActivity and throws ClassCastException if it does not
 * implement it.
 */
package com.belberen.xdorders.presentation.ui.customer_subtotal

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.CustomerSubtotalFragmentBinding
import com.belberen.xdorders.databinding.CustomerSubtotalScene2FragmentBinding
import com.belberen.xdorders.domain.use_cases.identity.IdentityDocumentValidatorFactory
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.CurrencySymbolFormatter
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import com.belberen.xdorders.ui.select_payment_type.SelectPaymentTypeDialog
import java.util.Locale
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString
import pt.xd.xdmapi.utils.transformToDouble
import pt.xd.xdmapi.views.AutoResizeTextView

/**
 * Takes board info, errors and an int for a payment type through the
 * SendDataFromAsyncTaskToActivity callbacks, and updates only the views of its own page.
 */
class CustomerSubTotalFragment : Fragment(), SendDataFromAsyncTaskToActivity {
    /**
     * 0 selects the order list page and 1 the billing page; any other value makes onCreateView
     * return a null view.
     */
    private var pageNumber: Int = 0
    private var adapter: OrdersListAdapter? = null
    /**
     * At most one of binding and bindingScene2 is set on an instance, depending on pageNumber, and
     * every update method checks which one is present.
     */
    private var binding: CustomerSubtotalFragmentBinding? = null
    private var bindingScene2: CustomerSubtotalScene2FragmentBinding? = null
    private var listItems = ArrayList<MobileOrder>()
    private val currencySymbolFormatter = CurrencySymbolFormatter()

    /**
     * subTotal is the last board total; tipValue is the percentage from a tip button, reset to 0
     * when the tip is typed by hand; tipAmount is the tip in currency.
     */
    var subTotal: Double = 0.0
    var tipValue: Double = 0.0
    var tipAmount: Double = 0.0

    private lateinit var action: MobileAction
    lateinit var dataProvider: OfflineDataProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than at the field, so transferInt checks isInitialized in case it
        // runs before onCreate.
        dataProvider = OfflineDataProvider(requireContext())

        pageNumber = requireArguments().getInt(PARAMETER_PAGE, 0)
        // The cast throws if the arguments hold no MobileAction, so instances must come from
        // create.
        action = requireArguments().getSerializable(PARAMETER_ACTION) as MobileAction
    }

    override fun onPause() {
        super.onPause()

        // Only the billing page has these fields, so page 0 skips straight to handing over the
        // action.
        if (bindingScene2 != null) {
            // A VAT entry of all zeros such as "000000000" is treated as empty and not stored.
            if (bindingScene2!!.vatValue.text.toString().length != 0 &&
                bindingScene2!!.vatValue.text.toString().any { it != '0' }) {

                // customerData is created only when at least one field has text; with all fields
                // empty, the action keeps whatever customer data it came with.
                if (action.customerData == null) { action.customerData = MobileCustomerData() }
                action.customerData!!.vatNumber = bindingScene2!!.vatValue.text.toString()
            }

            if (bindingScene2!!.nameValue.text.toString().length > 0) {
                if (action.customerData == null) { action.customerData = MobileCustomerData() }
                action.customerData!!.name = bindingScene2!!.nameValue.text.toString()
            }

            if (bindingScene2!!.addressValue.text.toString().length > 0) {
                if (action.customerData == null) { action.customerData = MobileCustomerData() }
                action.customerData!!.address = bindingScene2!!.addressValue.text.toString()
            }

            if (bindingScene2!!.zipCodeValue.text.toString().length > 0) {
                if (action.customerData == null) { action.customerData = MobileCustomerData() }
                action.customerData!!.zipCode = bindingScene2!!.zipCodeValue.text.toString()
            }

            if (bindingScene2!!.cityValue.text.toString().length > 0) {
                if (action.customerData == null) { action.customerData = MobileCustomerData() }
                action.customerData!!.city = bindingScene2!!.cityValue.text.toString()
            }

            // An empty tip field leaves the previous tipAmount in place instead of resetting it to
            // 0.
            if (bindingScene2!!.tip2.text.toString().length > 0) {
                tipAmount = bindingScene2!!.tip2.text.toString().transformToDouble()
            }
        }

        // Runs on every pause, so the activity gets the latest action even when nothing was typed;
        // the activity check skips it after detaching.
        if (activity != null) {
            (requireActivity() as CustomerSubTotalActivityFragmentToActivity).transferAction(action)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var v: View? = null
        when (pageNumber) {
            0 -> {
                binding = CustomerSubtotalFragmentBinding.inflate(layoutInflater)
                v = binding!!.root
            }
            1 -> {
                val bindingScene2 = CustomerSubtotalScene2FragmentBinding.inflate(layoutInflater)

                this.bindingScene2 = bindingScene2
                v = this.bindingScene2!!.root

                // The watcher captures v, so it reads the layout of this view instance.
                v!!.findViewById<EditText>(R.id.vatValue).addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {}

                    override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // Checking starts at 9 characters; shorter input leaves any earlier error
                        // message showing.
                        if (s.length >= 9) {
                            val tipValueLayout = v!!.findViewById<TextInputLayout>(R.id.vatValueLayout)
                            val identityDocumentValidator = IdentityDocumentValidatorFactory.create()
                            val valid = identityDocumentValidator.isValid(s.toString())

                            // The error is shown only when the license starts with "XDPT." and the
                            // validator rejects the text; in every other case it is cleared and
                            // switched off.
                            if (Application.get(activity!!).license.startsWith("XDPT.") && !valid) {
                                tipValueLayout!!.error = activity!!.getString(R.string.vatinvalid)
                            } else {
                                tipValueLayout!!.error = null
                                tipValueLayout.isErrorEnabled = false
                            }
                        }
                    }
                })

                // The tip buttons are hidden unless the server setting "canusesuggestedtip" is
                // exactly "1".
                val canUseSuggestedTip = dataProvider.getServerSetting("canusesuggestedtip") == "1"

                if (!canUseSuggestedTip) {
                    v!!.findViewById<ViewGroup>(R.id.tip_container).visibility = View.GONE
                }

                val tip2 = v!!.findViewById<EditText>(R.id.tip2)
                tip2.addTextChangedListener(object : TextWatcher {
                    // setTip sets tipAmount before calling setText, so its own text passes this
                    // check and keeps the percentage.
                    override fun afterTextChanged(p0: Editable?) {
                        // Text set from a percentage tip matches tipAmount; any other text was typed
                        // by hand, so the percentage no longer applies.
                        if (p0.toString() != tipAmount.toTwoDecimalPlacesString()) {
                            tipValue = 0.0
                        }
                    }

                    override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                })
                val changePaymentMethodButton = v!!.findViewById<Button>(R.id.changePaymentMethodButton)
                // The dialog is started from the activity, so its result arrives at the activity's
                // onActivityResult, not at this fragment.
                changePaymentMethodButton.setOnClickListener {
                    val intent = Intent(activity, SelectPaymentTypeDialog::class.java)
                    activity?.startActivityForResult(intent, SelectPaymentTypeDialog.REQUEST_CODE)
                }

                // Each button sets a percentage of the subtotal: 0, 1, 2, 5 or 10.
                v!!.findViewById<AutoResizeTextView>(R.id.tip_button_0).setOnClickListener { setTip(tip2, 0.0) }
                v!!.findViewById<AutoResizeTextView>(R.id.tip_button_1).setOnClickListener { setTip(tip2, 1.0) }
                v!!.findViewById<AutoResizeTextView>(R.id.tip_button_2).setOnClickListener { setTip(tip2, 2.0) }
                v!!.findViewById<AutoResizeTextView>(R.id.tip_button_5).setOnClickListener { setTip(tip2, 5.0) }
                v!!.findViewById<AutoResizeTextView>(R.id.tip_button_10).setOnClickListener { setTip(tip2, 10.0) }
            }
        }
        return v
    }

    // value is the tip as a percentage of the subtotal
    private fun setTip(editText: EditText, value: Double) {
        tipValue = value
        tipAmount = (value / 100.00) * subTotal
        editText.setText(tipAmount.toTwoDecimalPlacesString())
        bindingScene2!!.price3.text = currencySymbolFormatter.getValueWithCurrencySymbol((subTotal + tipAmount).toTwoDecimalPlacesString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (binding != null) {
            // The adapter keeps this same list instance, which transferBoardInfo clears and
            // refills before notifying it.
            listItems = ArrayList()
            adapter = OrdersListAdapter(requireActivity(), listItems, OrdersListAdapter.Mode.CUSTOMER_SUBTOTAL_ACTIVITY)
            binding!!.listView.adapter = adapter
            binding!!.footer.setBackgroundColor(Color.parseColor(Application.get(requireActivity()).backgroundColor3))
        }

        // Board info that came before this view was made is shown now.
        (requireArguments().getSerializable(PARAMETER_RECEIVED_ACTION) as BoardInfo?)?.let { transferBoardInfo(it) }

        if (bindingScene2 != null) {
            // Ticking wantsBill shows the billing details and unticking hides them; their text is
            // still read in onPause either way.
            bindingScene2!!.wantsBill.setOnCheckedChangeListener { compoundButton, b ->
                if (bindingScene2!!.wantsBill.isChecked) {
                    bindingScene2!!.detailsContainer.visibility = View.VISIBLE
                } else {
                    bindingScene2!!.detailsContainer.visibility = View.GONE
                }
            }
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // Saved first, so a view made later, or made again after recreation, replays the newest
        // board info through onViewCreated.
        arguments?.putSerializable(PARAMETER_RECEIVED_ACTION, boardInfo)
        // Without an activity only the arguments are updated, because getString and the settings
        // below need one.
        if (activity != null) {
            val binding = this.binding
            val bindingScene2 = this.bindingScene2

            try {
                // A null board info means loading: prices and discount are hidden, a loading
                // message with the lowercased translated phrase is shown, and the list is emptied.
                if (boardInfo == null) {
                    if (binding != null) {
                        binding.price.visibility = View.GONE
                        binding.discountLabel.visibility = View.GONE
                        binding.discount.visibility = View.GONE
                    }

                    if (bindingScene2 != null) {
                        bindingScene2.price2.visibility = View.GONE
                    }

                    setPriceLabel(getString(R.string.contentloading,
                        Application.getMobileSettings(requireActivity()).translateSettings.originalPhrase.lowercase(Locale.getDefault())))

                    if (binding != null) {
                        listItems.clear()
                        adapter?.notifyDataSetChanged()
                    }

                    return
                }

                // subTotal must change before the tip is worked out again below.
                subTotal = boardInfo.total
                setPriceLabel(requireActivity().getString(R.string.pricetopay) + ":")

                if (binding != null) {
                    binding.price.text = currencySymbolFormatter.getValueWithCurrencySymbol(boardInfo.total.toTwoDecimalPlacesString())
                }

                if (bindingScene2 != null) {
                    // A percentage tip follows the new total: 10% of 50.0 gives 5.00 in the field.
                    // A typed tip has tipValue 0 and keeps its amount.
                    if (tipValue != 0.0) {
                        tipAmount = (tipValue / 100.00) * subTotal
                        bindingScene2.tip2.setText(tipAmount.toTwoDecimalPlacesString())
                    }

                    bindingScene2.price2.text = currencySymbolFormatter.getValueWithCurrencySymbol(boardInfo.total.toTwoDecimalPlacesString())
                    // price3 is the total plus the current tip, as setTip also computes it.
                    bindingScene2.price3.text = currencySymbolFormatter.getValueWithCurrencySymbol((boardInfo.total + tipAmount).toTwoDecimalPlacesString())
                }

                // A null content throws here and ends in the catch block, which shows the content
                // error label.
                val orders = boardInfo.content!!

                // An empty order list replaces the price label with the empty table message and
                // hides prices and the billing footer.
                if (orders.size == 0) {
                    setPriceLabel(getString(R.string.emptytable,
                        Application.getMobileSettings(requireActivity()).translateSettings.originalPhrase))

                    if (binding != null) {
                        binding.price.visibility = View.GONE
                    }

                    if (bindingScene2 != null) {
                        bindingScene2.price2.visibility = View.GONE
                        bindingScene2.footer2.visibility = View.GONE
                    }
                } else {
                    if (binding != null) {
                        binding.price.visibility = View.VISIBLE
                    }

                    if (bindingScene2 != null) {
                        bindingScene2.price2.visibility = View.VISIBLE
                        // The payment name shows the first type from the provider; with none, it
                        // keeps its current text.
                        if (dataProvider.getPaymentTypes().size > 0) {
                            bindingScene2.paymentMethodName.text = dataProvider.getPaymentTypes()[0].name
                        }
                        bindingScene2.footer2.visibility = View.VISIBLE
                    }
                }

                // Uses the field, which holds the same value as the local binding here.
                if (this.binding != null) {
                    listItems.clear()
                    listItems.addAll(orders)
                    adapter?.notifyDataSetChanged()
                }

                if (binding != null) {
                    // The discount row is hidden only when globalDiscount is exactly 0.0.
                    if (boardInfo.globalDiscount == 0.0) {
                        binding.discountLabel.visibility = View.GONE
                        binding.discount.visibility = View.GONE
                    } else {
                        binding.discountLabel.visibility = View.VISIBLE
                        binding.discount.visibility = View.VISIBLE
                        binding.discount.text = currencySymbolFormatter.getValueWithCurrencySymbol(boardInfo.globalDiscount.toTwoDecimalPlacesString())
                    }
                }

            } catch (exception: Exception) {
                // Any exception shows the content error label; views already updated before it
                // keep their new values.
                setPriceLabel(getString(R.string.contenterror))
                exception.printStackTrace()
            }
        }
    }

    override fun transferList(list: ArrayList<Any>) {
        // This fragment does not take lists; a call to this always throws.
        throw NotImplementedError()
    }

    /**
     * The error text replaces the price label on whichever page is shown.
     */
    override fun transferException(exception: MobileException) {
        if (activity != null) {
            setPriceLabel(exception.toString(requireActivity()))
        }
    }

    /**
     * Writes to the label of each page binding that exists; with no view yet, nothing changes.
     */
    private fun setPriceLabel(priceLabel: String?) {
        if (binding != null) {
            binding!!.priceLabel.text = priceLabel
        }

        if (bindingScene2 != null) {
            bindingScene2!!.priceLabel2.text = priceLabel
        }
    }

    /**
     * An int with no matching payment type, or a call before onCreate, leaves the shown payment
     * name unchanged.
     */
    override fun transferInt(value: Int) {
        if (::dataProvider.isInitialized) {
            val paymentType = dataProvider.getPaymentType(value)

            if (paymentType != null) {
                if (bindingScene2 != null) {
                    bindingScene2!!.paymentMethodName.text = paymentType.name
                }
            }
        }
    }

    companion object {
        /**
         * Argument keys read in onCreate and onViewCreated; the received board info key stays
         * private to this class.
         */
        const val PARAMETER_PAGE = "page"
        const val PARAMETER_ACTION = "action"
        private const val PARAMETER_RECEIVED_ACTION = "receivedAction"

        /**
         * The board info is stored under "receivedAction", as is each one that transferBoardInfo
         * receives later, and the page shows it when its view is made.
         */
        fun create(pageNumber: Int, action: MobileAction, boardInfo: BoardInfo?): CustomerSubTotalFragment {
            val fragmentFirst = CustomerSubTotalFragment()
            val args = Bundle()
            args.putInt(PARAMETER_PAGE, pageNumber)
            args.putSerializable(PARAMETER_ACTION, action)
            args.putSerializable(PARAMETER_RECEIVED_ACTION, boardInfo)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
