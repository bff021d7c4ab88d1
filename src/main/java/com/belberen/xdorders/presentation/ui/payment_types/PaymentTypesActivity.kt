/*
 * Runs the closing of a table's account. It reads a MobileAction from the launching intent, lists
 * the supported payment types in an expandable list, builds the payment data on request and
 * delivers the action to the server. For action type 4 a background loop waits until queued orders
 * are delivered, then requests the board info, and transferBoardInfo stores the total that the
 * delivered, exchange and tip values are checked against. Those values are computed on demand from
 * the action, the tip/change dialog result and the adapter's choices, and the branch used depends
 * on whether the terminal's closing structure is updated. Outside the original variant, two
 * application-level receivers tie the screen to an external payment flow, so delivery can wait for
 * a payment confirmation or a receipt-printing answer; onCreate registers them and onDestroy
 * releases them and stops any refresh loop.
 */
package com.belberen.xdorders.presentation.ui.payment_types

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.PaymentTypesActivityBinding
import com.belberen.xdorders.di.dependency.IMobilePaymentTypeProvider
import com.belberen.xdorders.domain.entities.deliverActionRequestToServer
import com.belberen.xdorders.domain.entities.tryToDeliverAll
import com.belberen.xdorders.domain.entities.tryToGetInfo
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.CurrencySymbolFormatter
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.presentation.ui.payment_types.record.PaymentRecord
import com.belberen.xdorders.presentation.ui.phone_input.PhoneDialogListener
import com.belberen.xdorders.ui.feedback_message.FeedbackMessageDialog
import com.belberen.xdorders.ui.payment_types.CustomerDataDialog
import com.belberen.xdorders.ui.phone_input.PhoneInputDialog
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlin.concurrent.thread
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileCustomerData
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobilePaymentDetail
import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.function_response.FunctionResponse
import pt.xd.xdmapi.networkmessages.ClosingStructureVersionHandler
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.Enumerator
import pt.xd.xdmapi.utils.getColorInt
import pt.xd.xdmapi.utils.toDensityPixels
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString

/**
 * Receives board info and errors through SendDataFromAsyncTaskToActivity and the phone dialog's
 * confirmation through PhoneDialogListener. Hilt injects the provider field during super.onCreate,
 * so onCreate only reads it after that call.
 */
@AndroidEntryPoint
class PaymentTypesActivity : Hilt_PaymentTypesActivity(), SendDataFromAsyncTaskToActivity,
    PhoneDialogListener {

    /**
     * Assigned in onCreate and used for every view access, so no method that touches views may run
     * before onCreate.
     */
    private lateinit var binding: PaymentTypesActivityBinding

    /**
     * This value is related to [TipChangeDialog] delivered. If our updated closing structure
     * is used this value is ignored.
     */
    private var deliveredValueFromTipChangeDialog: Double = 0.0
    /**
     * Stays null until transferBoardInfo accepts a response with content. While it is null,
     * boardTotalValue reads 0.0, which makes openTipOrChangeDialog return early.
     */
    private var boardInfo: BoardInfo? = null
    private lateinit var translateSettings: MobileTranslateConfigLang
    /**
     * Deserialized from the launch intent and changed in place (customer data, additional info,
     * payment details, protocol version) before it is handed to deliverActionRequestToServer.
     */
    private lateinit var action: MobileAction
    /**
     * Read only for the "pref_key_askvat" flag in deliverClosingAccountAction.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * The refresh loop uses it to count the entries left in queue 1.
     */
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * Only setUpPaymentDetails assigns it. The updated-structure branches that read it run only
     * after that method has returned Success; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var paymentDetails: ArrayList<MobilePaymentDetail>
    /**
     * Taken from the provider in onCreate; adapter group positions and PaymentRecord.groupPosition
     * are indexes into this list.
     */
    private lateinit var mobilePaymentTypes: ArrayList<MobilePaymentType>
    /**
     * Holds the user's choice: either one paymentDetail or a list of paymentRecords for a split
     * payment, plus lastClickedGroupPosition.
     */
    private lateinit var expandablePaymentTypeListAdapter: ExpandablePaymentTypeListAdapter
    /**
     * Set only from the tip/change dialog result. It is subtracted in exchangeValue and written
     * into the payment data.
     */
    private var tipValue = 0.0
    /**
     * The refresh thread reads this while the UI thread increments it, so it is volatile. Each
     * refresh takes a new number, and its loop ends as soon as the number changes.
     */
    @Volatile
    private var refreshGeneration = 0
    /**
     * Kept so onDestroy can unregister it from the same application context it was registered on.
     */
    private lateinit var externalPaymentConfirmationBroadcastReceiver: BroadcastReceiver
    private lateinit var askReceiptPrintingBroadcastReceiver: BroadcastReceiver

    /**
     * Supplies both the supported payment types and the subset that needs an external transaction.
     */
    @Inject
    lateinit var mobilePaymentTypeProvider: IMobilePaymentTypeProvider

    /**
     * Receivers are registered, and broadcasts sent, on this application object, so registration
     * and unregistration must both go through it.
     */
    private fun applicationInstance(): Application = Application.get(this)

    /**
     * Forced to 0.0 for partial pay. Otherwise it is delivered minus total minus tip: total 20,
     * delivered 50 and tip 5 give 25. It can be negative; callers act only when it is above zero.
     */
    private val exchangeValue: Double
        get() {
            return if (isPartialPay()) 0.0 else deliveredValue - boardTotalValue - tipValue
        }

    /**
     * Reads 0.0 until board info has arrived.
     */
    private val boardTotalValue
        get() = if (boardInfo != null) boardInfo!!.total else 0.0

    /**
     * True when the adapter has no split records; the single choice then sits in
     * adapter.paymentDetail.
     */
    private fun isSinglePaymentClosing() = expandablePaymentTypeListAdapter.paymentRecords.isEmpty()

    /**
     * Action type 6 is treated as partial pay: the delivered value comes from action.total and the
     * exchange is zero.
     */
    private fun isPartialPay(): Boolean {
        return action.type == 6
    }

    /**
     * @return the value delivered by the user.
     */
    private val deliveredValue: Double
        get() {
            // Partial pay is checked first, so it applies whatever the closing structure version
            // is.
            return when {
                isPartialPay() -> {
                    action.total
                }

                !Utils.isTerminalClosingStructureUpdated() -> {
                    getDeliveredValueForNonUpdatedTerminal()
                }

                else -> {
                    getDeliveredValueForUpdatedTerminal()
                }
            }
        }

    /**
     * Uses the dialog's delivered amount if it is positive, and the exact board total otherwise.
     * With a total of 18.40 and no dialog result, delivered is 18.40 and exchange is 0.
     */
    private fun getDeliveredValueForNonUpdatedTerminal(): Double {
        return when {
            deliveredValueFromTipChangeDialog > 0.0 -> deliveredValueFromTipChangeDialog
            else -> boardTotalValue
        }
    }

    /**
     * For a single choice this is its amount, or 0.0 if none is chosen; for a split payment it is
     * the sum of the records. Records of 10.00 and 15.50 give 25.50.
     */
    private fun getDeliveredValueForUpdatedTerminal(): Double {
        return when {
            isSinglePaymentClosing() -> expandablePaymentTypeListAdapter.paymentDetail?.amount ?: 0.0
            else -> expandablePaymentTypeListAdapter.paymentRecords.sumOf { it.value }
        }
    }

    /**
     * The original variant leaves at once. Otherwise leaving is blocked with a warning while any
     * non-editable record sits on a transaction-qualified payment type.
     */
    private fun onBackNavigationButtonClicked() {
        if (Utils.isOriginalVariant()) return finish()

        val paymentRecords = expandablePaymentTypeListAdapter.paymentRecords

        if (paymentRecords.isNotEmpty()) {
            for (record in paymentRecords) {

                // The qualified index list is rebuilt for every record it checks.
                if (getTransactionQualifiedPaymentTypesIndexes().contains(record.groupPosition) && !record.editable) {
                    FeedbackMessageDialog(
                        Enumerator.MessageType.WARNING,
                        getString(pt.xd.xdmapi.R.string.warning),
                        getString(pt.xd.xdmapi.R.string.not_possible_to_exit_closing_process),
                        this
                    ).showFeedbackMessageDialog()
                    return
                }
            }
        }
        finish()
    }

    /**
     * Returns the positions in mobilePaymentTypes whose element is contained in the provider's
     * qualified list, so element equality decides. With supported [A, B, C] and qualified [C], the
     * result is [2], which is compared against PaymentRecord.groupPosition.
     */
    private fun getTransactionQualifiedPaymentTypesIndexes(): List<Int> {
        return mobilePaymentTypes
            .withIndex()
            .filter { (_, paymentType) ->
                mobilePaymentTypeProvider.getTransactionQualifiedMobilePaymentTypes()
                    .contains(paymentType)
            }
            .map { (id, _) -> id }
    }

    /**
     * Hands the six currency symbol views to CurrencySymbolFormatter, then pairs each summary
     * layout with its value and symbol views, with a 4 dp gap converted to pixels for the screen
     * density.
     */
    private fun manageCurrencySymbols() {

        val currencySymbolFormatter = CurrencySymbolFormatter().apply {
            setCurrencySymbolText(
                listOf(
                    binding.discountCurrencySymbol,
                    binding.tipCurrencySymbol,
                    binding.exchangeCurrencySymbol,
                    binding.missingCurrencySymbol,
                    binding.deliveredCurrencySymbol,
                    binding.totalCurrencySymbol,
                )
            )
        }

        // The triples follow the same order as the symbol list above: discount, tip, exchange,
        // missing, delivered, total.
        val currencySymbolViewsToFormatOnStart = mutableListOf<Triple<ConstraintLayout, TextView, TextView>>(
            Triple(
                binding.discountLayout,
                binding.discountValue,
                binding.discountCurrencySymbol
            ),
            Triple(binding.tipLayout, binding.tipValue, binding.tipCurrencySymbol),
            Triple(
                binding.exchangeLayout,
                binding.exchangeValue,
                binding.exchangeCurrencySymbol
            ),
            Triple(
                binding.missingLayout,
                binding.missingValue,
                binding.missingCurrencySymbol
            ),
            Triple(
                binding.deliveredLayout,
                binding.deliveredValue,
                binding.deliveredCurrencySymbol
            ),
            Triple(binding.totalLayout, binding.totalValue, binding.totalCurrencySymbol)
        )

        currencySymbolFormatter.setCurrencySymbolViewOnStart(
            currencySymbolViewsToFormatOnStart,
            4.toDensityPixels(this)
        )
    }

    /**
     * Passes an external payment result on to the app as a broadcast; data may be null when the
     * result came without an intent.
     */
    private fun sendPaymentIntentForResultBroadcast(resultCode: Int, data: Intent?) {
        Intent(EXTERNAL_PAYMENT_INTENT_FOR_RESULT_ACTION).apply {
            putExtra(EXTERNAL_PAYMENT_INTENT_FOR_RESULT_RESULT_EXTRA, resultCode)
            putExtra(EXTERNAL_PAYMENT_INTENT_FOR_RESULT_DATA_EXTRA, data)
            applicationInstance().sendBroadcast(this)
        }
    }

    /**
     * Shows the customer name if it is set, otherwise the VAT number, otherwise the default
     * customer-info text.
     */
    private fun setUpViewBasedOnCustomerData(data: Intent) {
        when {
            action.customerData?.name != null -> binding.customerLabel.text = action.customerData!!.name
            action.customerData?.vatNumber != null -> binding.customerLabel.text =
                action.customerData!!.vatNumber

            else -> binding.customerLabel.text = getString(com.belberen.xdorders.R.string.customerinfo)
        }
    }

    /**
     * Recomputes the summary after a tip/change result. Delivered is shown only above the total,
     * exchange and tip only when positive. With total 20, delivered 30 and tip 4, it shows 30.00,
     * 6.00 and 4.00. The list is then redrawn.
     */
    private fun setUpViewBasedOnDataFromTipChangeDialog(data: Intent) {

        setLabelGroupVisibility(
            binding.deliveredLayout,
            binding.deliveredValue,
            deliveredValue > boardTotalValue,
            deliveredValue
        )

        setLabelGroupVisibility(
            binding.exchangeLayout,
            binding.exchangeValue,
            exchangeValue > 0.0,
            exchangeValue
        )

        setLabelGroupVisibility(binding.tipLayout, binding.tipValue, tipValue > 0.0, tipValue)

        expandablePaymentTypeListAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A null result is logged. It is not forwarded to super's handling in any other way,
        // and for the external payment request the result code is broadcast without data.
        if (data == null) {
            Log.e(
                this::class.java.simpleName,
                "onActivityResult - Received (data: Intent?) is null."
            )
            if (requestCode == EXTERNAL_PAYMENT_INTENT_FOR_RESULT_REQUEST_CODE) {
                sendPaymentIntentForResultBroadcast(resultCode, null)
            }
        } else {

            // Branches are matched in order, so each request code must differ from the others.
            when (requestCode) {
                CustomerDataDialog.REQUEST_CODE -> {
                    // Using as? yields null when the extra is missing or of another type; a null
                    // customerData later triggers the VAT prompt in deliverClosingAccountAction.
                    action.customerData = data.getParcelableExtra<Parcelable>("CUSTOMER_DATA") as? MobileCustomerData
                    setUpViewBasedOnCustomerData(data)
                }
                TipChangeDialog.REQUEST_CODE -> {

                    // The tip is always replaced, and falls back to 0.0 when the extra is missing.
                    tipValue = data.getDoubleExtra("TIP_EXTRA", 0.0)

                    // The dialog's delivered amount is kept only for a non-updated structure; the
                    // updated structure derives the delivered value from the adapter.
                    if (!Utils.isTerminalClosingStructureUpdated()) {

                        deliveredValueFromTipChangeDialog = data.getDoubleExtra("DELIVERED_EXTRA", 0.0)
                    }

                    setUpViewBasedOnDataFromTipChangeDialog(data)
                }
                EXTERNAL_PAYMENT_INTENT_FOR_RESULT_REQUEST_CODE -> {
                    // Forward the external payment result as a broadcast.
                    sendPaymentIntentForResultBroadcast(resultCode, data)
                }
                else -> Log.e(
                    this::class.java.simpleName,
                    "onActivityResult - Request code not recognized."
                )
            }
        }

        // Reached for every request code, including results that carried null data.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * GONE collapses the group in the layout. Text is written only when the group is shown, so a
     * hidden group keeps its previous text.
     */
    private fun setLabelGroupVisibility(
        labelGroupView: View,
        valueView: TextView,
        isLabelGroupToSetVisible: Boolean,
        valueToAdd: Double
    ) {
        if (isLabelGroupToSetVisible) {
            labelGroupView.visibility = View.VISIBLE
            valueView.text = valueToAdd.toTwoDecimalPlacesString()
        } else {
            labelGroupView.visibility = View.GONE
        }
    }

    private fun registerExternalPaymentOperationBroadcast() {
        /**
         *  At this point the Intent for Result is processed and the payment has been confirmed. Is time to
         *  deliver the action to the server.
         */
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    // For a split payment the early return also skips the unregister below, so the
                    // receiver stays registered until onDestroy.
                    if (intent.action.isNullOrEmpty() || !isSinglePaymentClosing()) return

                    deliverClosingAccountAction(true)
                }

                // After one handled or null intent the receiver removes itself, which is why
                // onDestroy guards its own unregister call.
                applicationInstance().unregisterReceiver(this)
            }
        }.apply {
            ContextCompat.registerReceiver(
                applicationInstance(),
                this,
                IntentFilter(EXTERNAL_PAYMENT_CONFIRMATION_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            externalPaymentConfirmationBroadcastReceiver = this
        }

        /**
         * After the customer receipt printing the action is delivered to server (if is the case of a single payment type closing).
         */
        object : BroadcastReceiver() {
            /**
             * This receiver stays registered until onDestroy, so each broadcast with an action
             * opens a new dialog.
             */
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {

                    if (!intent.action.isNullOrEmpty()) {
                        askCustomerReceiptPrinting(intent)
                    }
                }
            }
        }.apply {
            ContextCompat.registerReceiver(
                applicationInstance(),
                this,
                IntentFilter(ASK_RECEIPT_PRINTING_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            askReceiptPrintingBroadcastReceiver = this
        }
    }

    /**
     * Falls back to a default message when the broadcast has none. Both buttons broadcast the
     * answer back, and in a single-payment closing either answer then delivers the action.
     */
    private fun askCustomerReceiptPrinting(intent: Intent) {
        if (!intent.action.isNullOrEmpty()) {
            val messageExtra = intent.getStringExtra(ASK_RECEIPT_PRINTING_MESSAGE_EXTRA) ?: "Deseja imprimir a via do cliente?"

            // The answer is broadcast before delivery starts, so the listener gets it even when
            // delivery finishes the activity.
            val onDialogButtonClicked: (Boolean) -> Unit = {
                Intent(RECEIPT_PRINTING_RESPONSE_ACTION).apply {
                    putExtra(RECEIPT_PRINTING_RESPONSE_EXTRA, it)
                    applicationInstance().sendBroadcast(this)

                    if (isSinglePaymentClosing()) {
                        deliverClosingAccountAction(true)
                    }
                }
            }

            FeedbackMessageDialog(
                Enumerator.MessageType.SUCCESS,
                "Transação concluída",
                messageExtra,
                this
            ).showFeedbackMessageDialog(
                { onDialogButtonClicked(true) },
                "SIM",
                { onDialogButtonClicked(false) },
                "NÃO"
            )
        }
    }

    /**
     * The binding must exist before the receivers and the adapter are set up, and the provider is
     * read only after super.onCreate has injected it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = PaymentTypesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (!Utils.isOriginalVariant()) {
            registerExternalPaymentOperationBroadcast()
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Color.parseColor throws IllegalArgumentException if the configured colour string
            // cannot be parsed.
            window.statusBarColor = Color.parseColor(applicationInstance().backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(applicationInstance().backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(applicationInstance().backgroundColor3))

        manageCurrencySymbols()

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        dataProvider = OfflineDataProvider(this)
        // The cast throws if the extra is missing or is not a MobileAction.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        translateSettings = Application.getMobileSettings(this).translateSettings

        // Set Title
        binding.customActionBar.title.text = "(${MobileConstants.parseAction(
            this,
            action.type
        )}) ${Application.getMobileSettings(
            this
        ).translateSettings.originalPhrase}: ${action.table}"

        mobilePaymentTypes = mobilePaymentTypeProvider.getSupportedMobilePaymentTypes()
        // Customer data starts as an empty object, so the VAT prompt appears only after the
        // customer dialog returns no MobileCustomerData.
        action.customerData = MobileCustomerData()

        // The adapter shares the binding and the same action instance that this activity changes.
        expandablePaymentTypeListAdapter = ExpandablePaymentTypeListAdapter(binding, action)
        binding.paymentTypesExpandableListView.setAdapter(expandablePaymentTypeListAdapter)

        // Only type 4 loads board info, shows the footer and keeps the refresh button. Other types
        // hide refresh and disable the tip button, and boardInfo stays null unless a board info
        // response arrives.
        if (action.type == 4) {
            refresh()
            binding.footer.visibility = View.VISIBLE
            binding.customActionBar.button1.setOnClickListener { refresh() }

        } else {
            binding.customActionBar.button1.visibility = View.GONE
            binding.tipButton.setTextColor(this.getColorInt(android.R.color.darker_gray))
            binding.tipButton.isEnabled = false
        }

        binding.button2.setOnClickListener { provideCustomerData() }
        binding.button3.setOnClickListener { prepareAccountSending() }
        binding.tipButton.setOnClickListener { openTipOrChangeDialog() }
        // System back and both on-screen exits go through the same guard.
        onBackPressedDispatcher.addCallback { onBackNavigationButtonClicked() }
        binding.customActionBar.finishArea.setOnClickListener { onBackNavigationButtonClicked() }
        binding.button1.setOnClickListener { onBackNavigationButtonClicked() }
    }

    /**
     * Raising the generation makes a running refresh loop stop at its next check and skip the
     * board info request.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshGeneration++

        if (Utils.isOriginalVariant()) return

        // The receipt receiver is still registered here; the confirmation receiver may already
        // have removed itself.
        applicationInstance().unregisterReceiver(askReceiptPrintingBroadcastReceiver)
        try {
            applicationInstance().unregisterReceiver(externalPaymentConfirmationBroadcastReceiver)
        } catch (e: IllegalArgumentException) {
            // The receiver unregisters itself once the payment confirmation is handled.
        }
    }

    private fun provideCustomerData() {
        val intent = Intent(applicationContext, CustomerDataDialog::class.java)
        // Sends the current customer data under "CUSTOMER_DATA", the same key the result is read
        // from in onActivityResult.
        intent.putExtra("CUSTOMER_DATA", action.customerData as Parcelable?)
        startActivityForResult(intent, CustomerDataDialog.REQUEST_CODE)
    }

    private fun openTipOrChangeDialog() {
        // Read once, so the check and the extras below use the same value.
        val deliveredValue = deliveredValue

        // do not process calls when there are no products yet
        if (deliveredValue == 0.0 || boardTotalValue == 0.0) return

        // The dialog gets the tip, the total and the delivered value; its result returns under
        // TIP_EXTRA and DELIVERED_EXTRA.
        Intent(applicationContext, TipChangeDialog::class.java).apply {
            putExtra("TIP_EXTRA", tipValue)
            putExtra("BOARD_TOTAL_EXTRA", boardTotalValue)
            putExtra("DELIVERED_EXTRA", deliveredValue)
            startActivityForResult(this, TipChangeDialog.REQUEST_CODE)
        }
    }

    /**
     * For a non-updated structure, builds a pipe-separated string of type id, an empty credential
     * field, the delivered Double as text and the tip to two decimals. For example, id 3,
     * delivered 25.0 and tip 2 give "3||25.0|2.00". A missing or out-of-range click returns an
     * error.
     */
    private fun setUpActionAdditionalInfo(): FunctionResponse {
        val id = expandablePaymentTypeListAdapter.lastClickedGroupPosition

        return if (id >= 0 && id < mobilePaymentTypes.size) {
            val idText = mobilePaymentTypes[id].id.toString()

            // Payment additional info
            val cashierCredential = ""
            val tipString = tipValue.toTwoDecimalPlacesString()

            action.additionalInfo = "$idText|$cashierCredential|$deliveredValue|$tipString"
            FunctionResponse.Success()
        } else {
            FunctionResponse.Error(getString(pt.xd.xdmapi.R.string.not_chosen_payment_type))
        }
    }

    /**
     * For a non-updated structure this checks the last clicked type; for the updated one, any
     * payment detail. It runs only after preparation succeeded, so the index and paymentDetails
     * are valid.
     */
    private fun validateBuildPhoneInputDialogBasedOnStructureVersion(): Boolean {
        return if (!Utils.isTerminalClosingStructureUpdated()) {
            mobilePaymentTypes[expandablePaymentTypeListAdapter.lastClickedGroupPosition].paymentMechanism == Enumerator.PaymentMechanisms.MW.name
        } else {
            paymentDetails.any { it.paymentType.paymentMechanism == Enumerator.PaymentMechanisms.MW.name }
        }
    }

    /**
     * Each branch returns Error instead of throwing when the user's choice is incomplete.
     */
    private fun prepareMobileActionDataBasedOnStructureVersion(): FunctionResponse {
        return if (!Utils.isTerminalClosingStructureUpdated()) {
            setUpActionAdditionalInfo()
        } else {
            setUpPaymentDetails()
        }
    }

    /**
     * The non-updated structure pays the last clicked type externally with the full delivered
     * value and delivers on confirmation.
     */
    private fun startClosingAccountBasedOnStructureVersion() {
        if (!Utils.isTerminalClosingStructureUpdated()) {
            val paymentType =
                mobilePaymentTypes[expandablePaymentTypeListAdapter.lastClickedGroupPosition]

            expandablePaymentTypeListAdapter.startExternalPaymentProcess(paymentType, deliveredValue) {
                /**
                 *  The payment was successfully confirmed by local implementation. Is time to deliver
                 *  the closing account action.
                 */
                deliverClosingAccountAction(true)
            }
        } else {

            // The first editable record on a qualified type is the part still to be paid
            // externally.
            val partialCashTableOperation = expandablePaymentTypeListAdapter.paymentRecords.find {
                it.editable && getTransactionQualifiedPaymentTypesIndexes().contains(it.groupPosition)
            }

            // If such a record exists, only its value is charged on its type. Otherwise a single
            // closing charges the delivered value on the first detail's type, and any other split
            // closing delivers at once.
            if (isSinglePaymentClosing() || partialCashTableOperation != null) {
                val paymentType = partialCashTableOperation?.let {
                    mobilePaymentTypes[it.groupPosition]
                } ?: paymentDetails.first().paymentType

                val amount = partialCashTableOperation?.value ?: deliveredValue

                expandablePaymentTypeListAdapter.startExternalPaymentProcess(paymentType, amount, partialCashTableOperation) {
                    deliverClosingAccountAction(true)
                }
            } else deliverClosingAccountAction(true)
        }
    }

    /**
     * Builds the payment data first. An error shows a warning, an MW payment goes through the
     * phone dialog (whose confirmation calls onConfirmClick), the original variant delivers at
     * once, and the rest go through the external payment path.
     */
    private fun prepareAccountSending() {
        val response = prepareMobileActionDataBasedOnStructureVersion()

        if (response is FunctionResponse.Error) {
            FeedbackMessageDialog(
                Enumerator.MessageType.WARNING,
                getString(pt.xd.xdmapi.R.string.warning),
                response.indexedErrorMessages,
                this
            ).showFeedbackMessageDialog()

        } else if (validateBuildPhoneInputDialogBasedOnStructureVersion()) {
            buildPhoneInputDialog()
        } else {
            if (Utils.isOriginalVariant()) deliverClosingAccountAction(true)
            else startClosingAccountBasedOnStructureVersion()
        }
    }

    /**
     * Errors when there are neither split records nor a single choice, then when delivered is
     * below the total. Records of 10 and 15 against a total of 30 give 25 < 30, so it errors.
     */
    private fun validatePaymentDetail(): FunctionResponse {
        if (expandablePaymentTypeListAdapter.paymentRecords.isEmpty()) {
            if (expandablePaymentTypeListAdapter.paymentDetail == null) {
                return FunctionResponse.Error(getString(pt.xd.xdmapi.R.string.not_chosen_payment_type))
            }
        }

        if (deliveredValue < boardTotalValue) {
            return FunctionResponse.Error(getString(pt.xd.xdmapi.R.string.less_than_total_value))
        }

        return FunctionResponse.Success()
    }

    private fun setUpPaymentDetails(): FunctionResponse {
        val validatePaymentDetailResponse = validatePaymentDetail()

        if (validatePaymentDetailResponse is FunctionResponse.Error) {
            return FunctionResponse.Error(validatePaymentDetailResponse.indexedErrorMessages)
        }

        // The !! holds because validatePaymentDetail already rejected an empty choice with no
        // records.
        paymentDetails = if (isSinglePaymentClosing()) {
            arrayListOf(expandablePaymentTypeListAdapter.paymentDetail!!)
        } else {
            mapToPaymentDetail(expandablePaymentTypeListAdapter.paymentRecords)
        }

        // The first NU detail, if any, receives the tip and changes how the exchange is computed.
        val nuPaymentDetail = paymentDetails.firstOrNull { it.paymentType.paymentMechanism == Enumerator.PaymentMechanisms.NU.name }

        if (tipValue > 0.0) {
            if (nuPaymentDetail != null) {
                nuPaymentDetail.tipValue = tipValue
            } else {
                // Without a NU payment detail the tip goes on the first payment detail.
                paymentDetails.first().tipValue = tipValue
            }
        }

        // Exchange is added as an extra detail built with true. With an NU detail the tip is added
        // to it: 50 delivered on NU, total 40 and tip 5 give exchange 5 and a detail of 10.
        if (exchangeValue > 0.0) {
            val exchangeValueWithTip = if (nuPaymentDetail != null) {
                exchangeValue + tipValue
            } else {
                exchangeValue
            }

            // Uses the supported NU type if there is one, otherwise the type of the last detail.
            val nuPaymentType = mobilePaymentTypes.firstOrNull { it.paymentMechanism == Enumerator.PaymentMechanisms.NU.name }

            if (nuPaymentType != null) {
                paymentDetails.add(MobilePaymentDetail(nuPaymentType, exchangeValueWithTip, true))
            } else {
                val paymentType = paymentDetails.last().paymentType
                paymentDetails.add(MobilePaymentDetail(paymentType, exchangeValueWithTip, true))
            }
        }

        // The details and protocol version are written into the action only after every check
        // passed.
        action.setPaymentDetails(paymentDetails)
        action.setProtocolVersion(ClosingStructureVersionHandler.protocolVersion)

        return FunctionResponse.Success()
    }

    /**
     * Maps each record to a detail with the payment type at its groupPosition and the record's
     * value.
     */
    private fun mapToPaymentDetail(paymentRecords: List<PaymentRecord>): ArrayList<MobilePaymentDetail> {
        return arrayListOf<MobilePaymentDetail>().apply {
            paymentRecords.forEach {
                add(MobilePaymentDetail(mobilePaymentTypes[it.groupPosition], it.value))
            }
        }
    }

    private fun buildPhoneInputDialog() {
        PhoneInputDialog(action).show(supportFragmentManager, "MyTag")
        // Forces the fragment transaction to run now instead of waiting for the next frame.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Delivery after the phone dialog keeps the activity open.
     */
    override fun onConfirmClick() = deliverClosingAccountAction(false)

    /**
     * With null customer data and "pref_key_askvat" on (the default), it asks first. "Yes"
     * delivers and finishes whatever finishActivity says; "No" closes the dialog without
     * delivering.
     */
    private fun deliverClosingAccountAction(finishActivity: Boolean) {
        // verify company vat number
        if (action.customerData == null) {
            if (prefs.getBoolean("pref_key_askvat", true)) {
                AlertDialog.Builder(this)
                    .setIcon(com.belberen.xdorders.R.drawable.ic_info_black_48dp)
                    .setTitle(com.belberen.xdorders.R.string.vatnumber)
                    .setMessage(com.belberen.xdorders.R.string.vatnotinserted)
                    .setPositiveButton(com.belberen.xdorders.R.string.yes) { _, _ ->
                        MobileAction.deliverActionRequestToServer(action)
                        setResult(RESULT_OK)
                        finish()
                    }
                    .setNegativeButton(com.belberen.xdorders.R.string.no, null)
                    .show()
                return
            }
        }
        // Reached when customer data is set or the prompt is switched off.
        MobileAction.deliverActionRequestToServer(action)

        if (!finishActivity) return

        setResult(RESULT_OK)
        finish()
    }

    /**
     * Has the View-parameter signature that an android:onClick layout attribute needs; it just
     * finishes.
     */
    fun finish(v: View) {
        finish()
    }

    /**
     * Takes a new generation, which also ends any earlier loop, and does the waiting and the board
     * request off the UI thread.
     */
    private fun refresh() {
        val generation = ++refreshGeneration
        thread {
            // The loop runs only while the caller asked to wait for orders, and ends once queue 1
            // is empty or a newer refresh or destroy replaces it. Each pass tries to deliver the
            // queued orders on the UI thread, then waits 100 ms.
            while (generation == refreshGeneration && intent.getBooleanExtra(
                    PARAMETER_WAIT_FOR_ORDERS,
                    false
                )
            ) {
                // There are still orders to deliver in this table
                if (dataProvider.countOnQueue(
                        1
                    ) == 0
                ) break
                // View updates and delivery attempts are posted to the UI thread; delivery runs
                // only while the application flag allows it.
                runOnUiThread {
                    if (Application.tryToDeliverActions) {
                        MobileAction.tryToDeliverAll(this)
                    }
                    binding.totalLabel.setTypeface(null, Typeface.NORMAL)
                    binding.totalLabel.text =
                        getString(pt.xd.xdmapi.R.string.waiting_order_sending)
                }
                Thread.sleep(100)
            }
            // A refresh or destroy that happened during the loop stops this thread before it
            // requests board info.
            if (generation != refreshGeneration) return@thread
            // The total and discount are hidden behind a loading label, posted before the board
            // info request starts so that the answer (through transferBoardInfo) comes after it.
            if (Device.checkSettings(this)) {
                runOnUiThread() {
                    binding.totalLabel.setTypeface(null, Typeface.NORMAL)
                    binding.totalLabel.text =
                        getString(
                            com.belberen.xdorders.R.string.onlysubtotalloading,
                            translateSettings.originalPhrase.lowercase(Locale.getDefault())
                        )
                    binding.totalValue.visibility = View.GONE
                    binding.totalCurrencySymbol.visibility = View.GONE
                    binding.discountLabel.visibility = View.GONE
                    binding.discountValue.visibility = View.GONE
                }

                // This activity serves as both context and callback, so the answer comes back
                // through transferBoardInfo or transferException.
                MobileBoard.tryToGetInfo(
                    this,
                    this,
                    action.table,
                    GetBoardInfoMessage.RequestType.WITH_SUBTOTAL
                )
            }
        }

        // Runs on the UI thread right away, before the board answer. The original variant drops
        // every record; the others drop only the editable ones and keep the non-editable records
        // that block back navigation.
        if (Utils.isTerminalClosingStructureUpdated()) {
            if (expandablePaymentTypeListAdapter.paymentRecords.isNotEmpty()) {

                if (Utils.isOriginalVariant()) {
                    expandablePaymentTypeListAdapter.paymentRecords.clear()
                } else {
                    expandablePaymentTypeListAdapter.paymentRecords.removeAll { it.editable }
                }

                expandablePaymentTypeListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Ignores responses without content, so an earlier total stays in place. It then passes the
     * total to the adapter.
     */
    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        if (boardInfo?.content == null) return

        this.boardInfo = boardInfo
        expandablePaymentTypeListAdapter.receivedBoardInfo = true
        expandablePaymentTypeListAdapter.tableTotalAmount = boardTotalValue
        // The title gets the first letter of each required phrase plus its location part: with
        // location [A, 3], " | F: A" and " | S: 3", where F and S are those letters.
        if (boardInfo.tableLocation != null && boardInfo.tableLocation!!.size == 2) {
            var actionBarTitle: String =
                "(${MobileConstants.parseAction(this, action.type)}) ${
                    translateSettings.originalPhrase
                }: ${action.table}"

            if (translateSettings.isFirstPhraseRequired) {
                actionBarTitle =
                    actionBarTitle + " | " + translateSettings.firstPhrase.substring(0, 1) +
                            ": " + boardInfo.tableLocation!![0]

            }
            if (translateSettings.isSecondPhraseRequired) {
                actionBarTitle =
                    actionBarTitle + " | " + translateSettings.secondPhase.substring(0, 1) +
                            ": " + boardInfo.tableLocation!![1]
            }
            binding.customActionBar.title.text = actionBarTitle
        }
        // An empty board replaces the total with an empty-table message and hides the amount.
        if (boardInfo.content!!.size == 0) {
            binding.totalLabel.apply {
                setTypeface(null, Typeface.NORMAL)
                text = getString(
                    com.belberen.xdorders.R.string.emptytable,
                    Application.getMobileSettings(this@PaymentTypesActivity).translateSettings.originalPhrase
                )
            }
            binding.totalValue.visibility = View.GONE
            binding.totalCurrencySymbol.visibility = View.GONE
        } else {
            binding.totalLabel.apply {
                setTypeface(null, Typeface.BOLD)
                text = getString(com.belberen.xdorders.R.string.total2)
            }
            binding.totalValue.apply {
                this.visibility = View.VISIBLE
                text = boardTotalValue.toTwoDecimalPlacesString()
            }

            binding.totalCurrencySymbol.visibility = View.VISIBLE
        }
        // A zero discount hides only the label and value; a non-zero one also shows the layout.
        if (boardInfo.globalDiscount == 0.0) {
            binding.discountLabel.visibility = View.GONE
            binding.discountValue.visibility = View.GONE
        } else {
            binding.discountLabel.visibility = View.VISIBLE
            binding.discountLayout.visibility = View.VISIBLE
            binding.discountValue.visibility = View.VISIBLE
            binding.discountValue.text = boardInfo.globalDiscount.toTwoDecimalPlacesString()
        }
    }

    /**
     * Throws NotImplementedError if called.
     */
    override fun transferInt(id: Int) {
        throw NotImplementedError()
    }

    /**
     * Throws NotImplementedError if called.
     */
    override fun transferList(list: ArrayList<Any>) {
        throw NotImplementedError()
    }

    /**
     * Shows the error text in place of the total label.
     */
    override fun transferException(exception: MobileException) {
        binding.totalLabel.setTypeface(null, Typeface.NORMAL)
        binding.totalLabel.text = exception.toString(this)
    }

    /**
     * Launch extra keys, broadcast action and extra names shared with the external payment flow,
     * and the request code for the external payment intent.
     */
    companion object {
        const val PARAMETER_ACTION = "ACTION"
        const val PARAMETER_WAIT_FOR_ORDERS = "WAIT_FOR_ORDERS"
        const val EXTERNAL_PAYMENT_CONFIRMATION_ACTION = "EXTERNAL_PAYMENT_CONFIRMATION_ACTION"
        const val ASK_RECEIPT_PRINTING_ACTION = "ASK_RECEIPT_PRINTING_ACTION"
        const val ASK_RECEIPT_PRINTING_MESSAGE_EXTRA = "ASK_RECEIPT_PRINTING_MESSAGE_EXTRA"
        const val RECEIPT_PRINTING_RESPONSE_ACTION = "RECEIPT_PRINTING_RESPONSE_ACTION"
        const val RECEIPT_PRINTING_RESPONSE_EXTRA = "RECEIPT_PRINTING_RESPONSE_EXTRA"
        const val EXTERNAL_PAYMENT_INTENT_FOR_RESULT_ACTION = "EXTERNAL_PAYMENT_INTENT_FOR_RESULT_ACTION"
        const val EXTERNAL_PAYMENT_INTENT_FOR_RESULT_RESULT_EXTRA = "EXTERNAL_PAYMENT_INTENT_FOR_RESULT_RESULT_EXTRA"
        const val EXTERNAL_PAYMENT_INTENT_FOR_RESULT_DATA_EXTRA = "EXTERNAL_PAYMENT_INTENT_FOR_RESULT_DATA_EXTRA"
        const val EXTERNAL_PAYMENT_INTENT_FOR_RESULT_REQUEST_CODE = 6
    }
}
