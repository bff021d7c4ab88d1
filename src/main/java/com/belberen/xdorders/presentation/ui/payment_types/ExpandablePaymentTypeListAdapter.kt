/*
 * Drives a payment screen's expandable list, where each group is one supported payment type and
 * each child is a payment record entered for that type. Every group bind picks a mode: when the
 * action type is 4 and the terminal closing structure is updated, records are typed into per-group
 * value fields; otherwise a group click just stores a MobilePaymentDetail for the full amount. The
 * shared state is paymentRecords, the value last parsed into currentValue, tableTotalAmount,
 * lastClickedGroupPosition and the view holders indexed by group position. A confirmed value
 * becomes a record, can start an external payment in a coroutine, and the record stops being
 * editable once that payment succeeds.
 */
package com.belberen.xdorders.presentation.ui.payment_types

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseExpandableListAdapter
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.PaymentRecordBinding
import com.belberen.xdorders.databinding.PaymentTypesActivityBinding
import com.belberen.xdorders.databinding.PaymenttypesListitemsBinding
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.di.component.DaggerPaymentComponent
import com.belberen.xdorders.domain.entities.ExternalTransactionRequestedData
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.presentation.ui.payment_types.record.PaymentRecord
import com.belberen.xdorders.ui.feedback_message.FeedbackMessageDialog

import java.util.Locale

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pt.xd.xdmapi.entities.ExternalPaymentDetail
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobilePaymentDetail
import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.function_response.FunctionResponse
import pt.xd.xdmapi.function_response.FunctionResponseData
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Enumerator
import pt.xd.xdmapi.utils.getColorInt
import pt.xd.xdmapi.utils.toDensityPixels
import pt.xd.xdmapi.utils.transformToDouble
import pt.xd.xdmapi.views.AutoResizeTextView

/**
 * Group positions index mobilePaymentTypes directly, and each PaymentRecord stores the group
 * position it belongs to. Child rows for a group are worked out on each call by filtering
 * paymentRecords. The activity binding gives access to the list view and to the delivered,
 * missing, exchange and tip labels, which this adapter updates.
 */
class ExpandablePaymentTypeListAdapter(
    private val paymentTypesActivityBinding: PaymentTypesActivityBinding,
    private val mobileAction: MobileAction
) : BaseExpandableListAdapter() {

    // region Variables

    val paymentRecords: MutableList<PaymentRecord> = mutableListOf()

    /**
     * Sums every record in every group and is worked out again on each read, so it always reflects
     * edits made in place to a record's value.
     */
    private val deliveredValue: Double
        get() = paymentRecords.sumOf { it.value }
    /**
     * Goes negative once more is delivered than owed: with a total of 20 and records of 15 and 10
     * it is -5, which updatePaymentLabelData treats as the case that shows exchange instead of
     * missing.
     */
    private val missingValue: Double
        get() = tableTotalAmount - deliveredValue

    /**
     * Set when a group is clicked while no records exist, and cleared when the last record is
     * removed; setupPaymentValueEditTextVisibility only shows a group's value field while this is
     * non-null.
     */
    var paymentDetail: MobilePaymentDetail? = null
    /**
     * -1 matches no group, so no value field is shown until a group has been clicked.
     */
    var lastClickedGroupPosition: Int = -1
    /**
     * Upper bound used by every check on adding, editing and exchange, and the value pre-filled
     * into a group's value field.
     */
    var tableTotalAmount: Double = 0.0
    /**
     * While false, clicks on a payment type in multiple-payment mode only show an error dialog.
     */
    var receivedBoardInfo = false


    /**
     * Used for strings, toasts, drawables and dp conversion throughout the adapter.
     */
    internal val context = DaggerContextComponent.create().provideContext()


    private val application = Application.get(context)
    /**
     * Copied into each new PaymentRecord when it is created in addPaymentRecord.
     */
    private val currencySymbol = Application.getMobileSettings(context).currencyInfo.currency

    /**
     * Written by the text watchers on both group and record value fields, so it holds whatever
     * field changed last; the group key listener reads it as it is, while the record key listener
     * parses its own field again first.
     */
    private var currentValue: Double = 0.0
    /**
     * Order matters: a group position is an index into this list in getGroup, in click handlers
     * and in each payment start.
     */
    internal val mobilePaymentTypes = DaggerPaymentComponent.create().mobilePaymentTypeProvider.getSupportedMobilePaymentTypes()

    /**
     * Read by position in click, key and label code, so a group's slot must already be filled by
     * getGroupView before those handlers run.
     */
    private val paymentTypeViewHolders: MutableList<PaymentTypeListViewHolder> = mutableListOf()


    // endregion


    // region GroupViewConfiguration

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup
    ): View {
        // Inflates a new row only when the list gives no recycled view to reuse.
        val groupView = convertView ?: PaymenttypesListitemsBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        ).root

        // With no payment types there is nothing to bind, so the view is returned without a holder
        // or listeners.
        if (mobilePaymentTypes.isEmpty()) return convertView ?: groupView

        val paymentType = this.mobilePaymentTypes[groupPosition]
        // A recycled row carries its holder in its tag, so the holder is reused instead of
        // rebinding the layout.
        var paymentTypeViewHolder = convertView?.tag as? PaymentTypeListViewHolder

        if (paymentTypeViewHolder == null) {
            paymentTypeViewHolder = PaymentTypeListViewHolder(groupView)
            groupView.tag = paymentTypeViewHolder
        }

        // Runs on every bind, so mode, listeners and label state are refreshed whenever the list
        // redraws a group.
        setupPaymentTypeViewHolder(paymentTypeViewHolder, paymentType, groupPosition)

        return groupView
    }

    private fun setupPaymentTypeViewHolder(paymentTypeViewHolder: PaymentTypeListViewHolder, paymentType: MobilePaymentType, groupPosition: Int) {
        // View holders are kept one per group, indexed by group position. The list is grown up to
        // this group's position if needed, and the slot is then overwritten with the holder
        // currently showing that group.
        while (paymentTypeViewHolders.size <= groupPosition) paymentTypeViewHolders.add(paymentTypeViewHolder)
        paymentTypeViewHolders[groupPosition] = paymentTypeViewHolder

        // The final true is passed through to PaymentTypeVisualCustomizer together with the holder
        // and type.
        PaymentTypeVisualCustomizer.customize(paymentTypeViewHolder, paymentType, true)

        // Checked again on each bind, so the mode follows the current value of the closing
        // structure flag.
        val mustUseMultiplePayments = mobileAction.type == 4
                && Utils.isTerminalClosingStructureUpdated()

        if (mustUseMultiplePayments) {
            // Adjusts the description widths of all holders known so far, not just this row.
            changeMultiplePaymentDescriptionMaxWidth()
            setUpViewBehaviorToSupportMultiplePayments(paymentTypeViewHolder, groupPosition)
        }else setUpViewBehaviorToSupportSinglePayment()
    }

    /**
     * Single-payment mode works through the list's group click listener rather than through
     * per-row views.
     */
    private fun setUpViewBehaviorToSupportSinglePayment(){
        with(paymentTypesActivityBinding.paymentTypesExpandableListView) {
            setSelector(
                AppCompatResources.getDrawable(this@ExpandablePaymentTypeListAdapter.context, R.drawable.ripple_light_blue_not_rounded)
            )

            // Returning true consumes the click, so the group never expands or collapses in this
            // mode; only the selected state and paymentDetail change.
            setOnGroupClickListener { _, v, groupPosition, _ ->
                lastClickedGroupPosition = groupPosition
                v.isSelected = true

                // For action type 4 the table total is charged; for any other type the action's
                // own total is used.
                val value = if(mobileAction.type == 4) tableTotalAmount else mobileAction.total

                val paymentType = mobilePaymentTypes[groupPosition]
                paymentDetail = MobilePaymentDetail(paymentType, value)

                return@setOnGroupClickListener true
            }
        }
    }

    /**
     * Hooks one group row for multiple payments: a row click opens entry or toggles expansion, the
     * value field reports changes and confirms on Enter, and the add icon appends a record for the
     * missing amount.
     */
    private fun setUpViewBehaviorToSupportMultiplePayments(paymentTypeListViewHolder: PaymentTypeListViewHolder, groupPosition: Int) {
        with(paymentTypeListViewHolder) {
            paymentLayout.setOnClickListener { onPaymentTypeClicked(groupPosition) }

            // Parses the text after each change, so a field that is empty or cannot be parsed
            // leaves currentValue at 0.0, which the Enter check then rejects.
            paymentValueEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(text: Editable?) { currentValue = getSafeEditTextDoubleValue(text) }
            })

            paymentValueEditText.setOnKeyListener(getOnGroupKeyboardEnterClickedListener(groupPosition))

            paymentAddImageView.setOnClickListener{ onAddPaymentRecordClicked(groupPosition) }

            // These four steps run in this order because updatePaymentLabelData hides the value
            // field when records exist, and the last step then decides whether it is shown again.
            manageGroupIndicatorAppearance(groupPosition)

            managePaymentRecordCounter(groupPosition)

            updatePaymentLabelData(groupPosition)

            setupPaymentValueEditTextVisibility(paymentTypeListViewHolder, groupPosition)
        }
    }

    /**
     * Adds a record for exactly what is still owed, rounded to two decimals by formatting and
     * parsing again: with a total of 50 and 20.333 delivered, the missing 29.667 becomes 29.67. No
     * payment is started here; the new record's field is focused so the amount can be changed and
     * confirmed.
     */
    private fun onAddPaymentRecordClicked(groupPosition: Int){
        // Once the delivered amount reaches or passes the total, nothing is added and a toast is
        // shown instead.
        if (deliveredValue < tableTotalAmount) {
            val missingValueFormatted = "%.2f".format(Locale.getDefault(), missingValue)
            val recordValue = missingValueFormatted.transformToDouble()
            addPaymentRecord(recordValue, startTransaction = false, groupPosition)
            selectLastPaymentRecordEditText(groupPosition)
        }else Toast.makeText(context, R.string.total_value_exceeded, Toast.LENGTH_LONG).show()
    }

    /**
     * A group shows its value field only if it was the last one clicked, a payment detail is set
     * and no records exist yet; the field is then pre-filled with the table total.
     */
    private fun setupPaymentValueEditTextVisibility(viewHolder: PaymentTypeListViewHolder, groupPosition: Int){
        val shouldShow = groupPosition == lastClickedGroupPosition
                && paymentDetail != null
                && paymentRecords.isEmpty()

        viewHolder.paymentValueEditText.visibility = if(shouldShow) VISIBLE else GONE

        if (shouldShow)
            viewHolder.paymentValueEditText.setText(Utils.getTwoDecimalPlacesFormatted(tableTotalAmount))
    }

    /**
     * The record is passed on as the unpaid record, so a successful payment can lock it against
     * editing.
     */
    private fun startExternalPaymentProcess(
        mobilePaymentType: MobilePaymentType, insertedPaymentRecord: PaymentRecord
    ) {
        startExternalPaymentProcess(mobilePaymentType, insertedPaymentRecord.value, insertedPaymentRecord) {}
    }

    /**
     * Passes no record, so nothing is locked; the given action runs when the type cannot start a
     * transaction or the total is zero.
     */
    fun startExternalPaymentProcess(
        mobilePaymentType: MobilePaymentType, transactionTotal: Double, onDefaultPaymentTypeTransactionAction: () -> Unit
    ) {
        startExternalPaymentProcess(
            mobilePaymentType, transactionTotal, null
        ) { onDefaultPaymentTypeTransactionAction() }
    }

    // endregion


    // region PaymentRecordsView


    private fun selectLastPaymentRecordEditText(recordGroupPosition: Int) {
        // Posting waits until the list has laid out the row that was just added.
        with(paymentTypesActivityBinding.paymentTypesExpandableListView) {
            post {
                fun getRecordEditText(recordPosition: Int): EditText? {
                    // getChildAt counts only the rows on screen, so the flat position is shifted
                    // by the first visible position.
                    val recordView = getChildAt(recordPosition - firstVisiblePosition)
                    val recordViewHolder = recordView?.tag as? PaymentRecordViewHolder

                    recordViewHolder?.let {
                        with(it.valueEditText) {
                            // Opens the keyboard on the record's field before selecting all of its
                            // text, so typing replaces the pre-filled amount.
                            Device.callKeyboard(context, this, 1)
                            selectAll()
                            return this
                        }
                    }

                    return null
                }

                // The flat list position of the group's newest record, which is always its last
                // child.
                val position = getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(
                        recordGroupPosition,
                        getChildrenCount(recordGroupPosition) - 1
                    )
                )

                // For the last group the row may be below the visible area, so the list scrolls it
                // to the top and looks it up 100 ms later, once it has been laid out.
                if (recordGroupPosition == groupCount - 1) {
                    setSelectionFromTop(position, 0)
                    postDelayed({ getRecordEditText(position) }, 100)
                } else getRecordEditText(position)
            }
        }
    }


    /**
     * Moves focus back to the record whose payment failed. If the error should not be shown, that
     * happens at once; otherwise it happens when the error dialog is dismissed. When the record's
     * row is not on screen, a toast gives the record index and payment mechanism instead.
     */
    internal fun handlePaymentError(
        paymentResponse: FunctionResponseData.Error<ExternalPaymentDetail>,
        paymentRecord: PaymentRecord?
    ){
        fun focusEditTextAfterPayError(){
            paymentRecord?.let {
                val editText = selectPaymentRecordEditText(it.index, it.groupPosition)

                if (editText == null){
                    val mobilePaymentType = mobilePaymentTypes[it.groupPosition]

                    val message = "Registro da última transação iniciada: " +
                            "${it.index}° - ${mobilePaymentType.paymentMechanism}."

                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            }
        }

        if (!paymentResponse.mustShowError){
            focusEditTextAfterPayError()
            return
        }

        FeedbackMessageDialog(
            Enumerator.MessageType.ERROR,
            "Erro ao iniciar operação",
            paymentResponse.indexedErrorMessages,
            application.activeActivity!!
        ).showFeedbackMessageDialog({ focusEditTextAfterPayError() })
    }

    /**
     * Searches only the rows now on screen, so it returns null when the record's row is scrolled
     * away or its group is collapsed. A row matches when its index label equals recordIndex and it
     * sits under recordGroupPosition; its field is focused, fully selected, and the keyboard opens
     * 100 ms later.
     */
    internal fun selectPaymentRecordEditText(recordIndex: Int, recordGroupPosition: Int): EditText? {
        with(paymentTypesActivityBinding.paymentTypesExpandableListView) {
            fun getTargetRecordEditText(): EditText? {
                for (i in 0 until childCount) {
                    val recordView = getChildAt(i)
                    // Group header rows carry a different holder type, so the safe cast skips
                    // them.
                    val recordViewHolder = recordView?.tag as? PaymentRecordViewHolder

                    val recordIndexIsTheExpected = recordViewHolder != null &&
                        recordViewHolder.indexTextView.text.toString().toInt() == recordIndex

                    if (recordIndexIsTheExpected) {
                        val recordPosition = getGroupPositionForChildView(recordView)

                        if (recordPosition == recordGroupPosition) {
                            with(recordViewHolder!!.valueEditText) {
                                requestFocus()
                                selectAll()
                                postDelayed({ Device.callKeyboard(context, this, 1) }, 100)
                                return this
                            }
                        }
                    }
                }

                return null
            }

            return getTargetRecordEditText()
        }
    }

    /**
     * Turns a row view into its flat position, then a packed position, then the group number.
     */
    private fun getGroupPositionForChildView(record: View): Int {
        with(paymentTypesActivityBinding.paymentTypesExpandableListView) {
            val recordPosition = getPositionForView(record)
            val recordPackedPosition = getExpandableListPosition(recordPosition)
            return ExpandableListView.getPackedPositionGroup(recordPackedPosition)
        }
    }

    // endregion


    // region MultiplePayments


    internal fun isPaymentTypeQualifiedToStartTransaction(paymentType: MobilePaymentType): Boolean {
        // A type counts as qualified only if it is found by equality in the provider's list, which
        // is fetched from a new component on each call.
        return DaggerPaymentComponent.create().mobilePaymentTypeProvider.getTransactionQualifiedMobilePaymentTypes().contains(paymentType)
    }

    /**
     * With no records the description gets 250 dp; otherwise 130 dp when the counter is visible
     * next to it and 180 dp when it is not.
     */
    private fun changeMultiplePaymentDescriptionMaxWidth() {
        paymentTypeViewHolders.forEach {
            if(paymentRecords.isEmpty()) {
                /*When there are no payments, the counter is hidden and the description can be bigger.*/
                it.paymentDescriptionTextView.maxWidth = 250.toDensityPixels(context)
            }
            else{
                /*When there are payments, the counter is shown and the description must be smaller.*/
                val maxWidth = if (it.paymentRecordCounterTextView.visibility == VISIBLE) 130 else 180
                it.paymentDescriptionTextView.maxWidth = maxWidth.toDensityPixels(context)
            }
        }
    }

    /**
     * Gives every row 250 dp and then narrows the current row to 180 dp, so this must run after
     * the other rows are reset or their widths would override it.
     */
    private fun changeSinglePaymentDescriptionMaxWidth(currentBinding: PaymentTypeListViewHolder) {
        paymentTypeViewHolders.forEach { it.paymentDescriptionTextView.maxWidth = 250.toDensityPixels(context) }

        /*After setting all views max width, the current binding max width must be minimized.
        * This is necessary to fit at the right side of the current view the payment value EditText.*/
        currentBinding.paymentDescriptionTextView.maxWidth = 180.toDensityPixels(context)
    }

    /**
     * Non-confirmation keys and key-up events give an Error with mustShowError false, which the
     * listener passes on without showing anything. On a confirmation key press, zero is rejected,
     * and so is any value above the total unless the group's type needs exchange: with a total of
     * 30, typing 40 is refused for such a type.
     */
    private fun validateGroupKeyboardConfirmation(
        keyCode: Int,
        keyEvent: KeyEvent,
        groupPosition: Int
    ): FunctionResponse {
        // The IME action constants and the Enter key code are tested together against the same key
        // code.
        val isAConfirmationStroke = intArrayOf(
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_NEXT,
            KeyEvent.KEYCODE_ENTER
        ).contains(keyCode)

        val userPressKey = keyEvent.action == KeyEvent.ACTION_DOWN

        if (isAConfirmationStroke && userPressKey) {
            if (currentValue == 0.0) return FunctionResponse.Error(context.getString(pt.xd.xdmapi.R.string.value_cannot_be_zero))

            if (currentValue > tableTotalAmount && !mobilePaymentTypes[groupPosition].requiresExchange) {
                return FunctionResponse.Error(context.getString(pt.xd.xdmapi.R.string.payment_method_does_not_allow_exchange))
            }

            return FunctionResponse.Success()
        }

        return FunctionResponse.Error(mustShowError = false)
    }

    /**
     * On a shown error the field is reset to the total. On success a record is added for
     * currentValue with a transaction start, the keyboard is hidden, and true consumes the key.
     */
    private fun getOnGroupKeyboardEnterClickedListener(groupPosition: Int): View.OnKeyListener {
        return View.OnKeyListener { _, keyCode, keyEvent ->
            val validationResponse = validateGroupKeyboardConfirmation(keyCode, keyEvent, groupPosition)

            if (validationResponse is FunctionResponse.Error) {
                if(validationResponse.mustShowError){
                    showWarningFeedbackMessage(validationResponse.indexedErrorMessages)
                    // Puts the table total back into the field so the rejected value does not stay
                    // there.
                    paymentTypeViewHolders[groupPosition].paymentValueEditText.setText(Utils.getTwoDecimalPlacesFormatted(tableTotalAmount))
                }

                return@OnKeyListener false
            }

            addPaymentRecord(currentValue, startTransaction = true, groupPosition)
            Device.hideKeyboard(context, paymentTypeViewHolders[groupPosition].paymentValueEditText)
            true
        }
    }

    /**
     * Expands the group if collapsed and collapses it if expanded, which shows or hides its
     * records.
     */
    private fun toggleGroupExpansion(groupPosition: Int) {
        with(paymentTypesActivityBinding.paymentTypesExpandableListView) {
            if (!isGroupExpanded(groupPosition)) expandGroup(groupPosition)
            else collapseGroup(groupPosition)
        }
    }

    /**
     * Only one group value field is visible at a time; any other visible one is hidden before this
     * group's field is shown, filled with the total and focused.
     */
    private fun replacePaymentValueEditText(groupPosition: Int) {
        paymentTypeViewHolders.forEach { if (it.paymentValueEditText.visibility == VISIBLE) it.paymentValueEditText.visibility = GONE }

        paymentTypeViewHolders[groupPosition].paymentValueEditText.apply {
            visibility = VISIBLE
            setText(Utils.getTwoDecimalPlacesFormatted(tableTotalAmount))
            requestFocus()
        }
    }

    /**
     * Records the click first, then refuses to go on until table data has been received.
     */
    private fun onPaymentTypeClicked(groupPosition: Int) {
        lastClickedGroupPosition = groupPosition

        if (!receivedBoardInfo) {
            val errorMessage = context.getString(pt.xd.xdmapi.R.string.not_possible_to_get_table_data)
            val alertMessage = context.getString(pt.xd.xdmapi.R.string.error)

            FeedbackMessageDialog(Enumerator.MessageType.ERROR, alertMessage, errorMessage, application.activeActivity!!)
                .showFeedbackMessageDialog()
            return
        }

        // With no records, a click starts single-amount entry for the whole table total; once
        // records exist, it only toggles the group's record list and its arrow.
        if (paymentRecords.isEmpty()) {
            val paymentType = mobilePaymentTypes[groupPosition]
            val value = tableTotalAmount
            paymentDetail = MobilePaymentDetail(paymentType, value)

            replacePaymentValueEditText(groupPosition)
            changeSinglePaymentDescriptionMaxWidth(paymentTypeViewHolders[groupPosition])
        } else {
            toggleGroupExpansion(groupPosition)
            manageGroupIndicatorAppearance(groupPosition)
        }
    }

    /**
     * Numbers records per group: the new index is one past the group's last record, or 1 if it has
     * none, so a group holding 1 and 2 gets 3. The list is refreshed before any payment starts,
     * and a payment starts only when asked and the build is not the original variant.
     */
    private fun addPaymentRecord(recordValue: Double, startTransaction: Boolean, groupPosition: Int){
        val lastRecordOfGroup = paymentRecords.lastOrNull { it.groupPosition == groupPosition }
        val index = lastRecordOfGroup?.index?.inc() ?: 1

        val paymentRecord = PaymentRecord(index, currencySymbol, recordValue, groupPosition)
        paymentRecords.add(paymentRecord)

        notifyPaymentTypeRecordChanged(groupPosition)

        if (startTransaction && !Utils.isOriginalVariant()){
            val mobilePaymentType = mobilePaymentTypes[groupPosition]
            startExternalPaymentProcess(mobilePaymentType, paymentRecord)
        }
    }

    /**
     * Shown only when the group has records; the count is put into the numberIndicator template
     * with Locale.ROOT.
     */
    private fun managePaymentRecordCounter(groupPosition: Int){
        val paymentTypeRecordCounterTextView = paymentTypeViewHolders[groupPosition].paymentRecordCounterTextView

        paymentTypeRecordCounterTextView.visibility =
            if (isThereAnyRecordOnPosition(groupPosition)) VISIBLE else GONE

        val numberIndicatorTemplate = paymentTypeRecordCounterTextView.context.getString(pt.xd.xdmapi.R.string.numberIndicator)
        val counterData = String.format(Locale.ROOT, numberIndicatorTemplate, getRecordsOnGroupPosition(groupPosition).size)

        paymentTypeRecordCounterTextView.text = counterData
    }

    /**
     * Expanding a collapsed group already refreshes its rows; an expanded group needs an explicit
     * data change notice to redraw.
     */
    private fun notifyPaymentTypeRecordChanged(groupPosition: Int) {
        with(paymentTypesActivityBinding.paymentTypesExpandableListView) {
            if (!isGroupExpanded(groupPosition)) expandGroup(groupPosition)
            else notifyDataSetChanged()
        }
    }

    /**
     * Tries the new value on copies, so the real records stay unchanged if the edit is refused.
     * With a total of 100 and records of 60 and 30, changing 30 to 50 gives 110 and is refused
     * unless the edited record's payment type needs exchange.
     */
    private fun validateExchangeRequirement(paymentRecord: PaymentRecord, newValue: Double): FunctionResponse {
        val recordsCopy = paymentRecords.map { it.copy() }.toMutableList()
        // PaymentRecord supports copy(), so it is a data class, == compares fields, and this finds
        // the copy that matches the edited record.
        val recordToBeUpdated = recordsCopy.find { it == paymentRecord }

        recordToBeUpdated?.value = newValue

        val newTotalValue = recordsCopy.sumOf { it.value }
        val paymentDoesNotAllowExchange = !mobilePaymentTypes[paymentRecord.groupPosition].requiresExchange


        return if (newTotalValue > tableTotalAmount && paymentDoesNotAllowExchange) {
            FunctionResponse.Error(application.getString(pt.xd.xdmapi.R.string.payment_method_does_not_allow_exchange))
        } else FunctionResponse.Success()
    }

    /**
     * The arrow is hidden for groups with no records; otherwise it points up when expanded and
     * down when collapsed, tinted with the application's third background color.
     */
    private fun manageGroupIndicatorAppearance(groupPosition: Int) {
        val groupIndicatorImageView = paymentTypeViewHolders[groupPosition].customGroupIndicatorImageView

        if (!isThereAnyRecordOnPosition(groupPosition)) {
            groupIndicatorImageView.visibility = GONE
            return
        } else if (groupIndicatorImageView.visibility != VISIBLE) groupIndicatorImageView.visibility = VISIBLE

        val isPaymentGroupExpanded = paymentTypesActivityBinding.paymentTypesExpandableListView.isGroupExpanded(
            groupPosition
        )

        val arrowDrawableId = if (isPaymentGroupExpanded) pt.xd.xdmapi.R.drawable.ic_no_body_up_arrow else pt.xd.xdmapi.R.drawable.ic_no_body_down_arrow

        // getDrawable may return null, so the tint is applied only to a drawable that was actually
        // loaded.
        ContextCompat.getDrawable(application.applicationContext, arrowDrawableId).apply {
            groupIndicatorImageView.setImageDrawable(this)
            this?.let { DrawableCompat.setTint(it, Color.parseColor(application.backgroundColor3)) }
        }
    }

    /**
     * With no records at all, the group's controls, the summary labels and the tip are hidden, and
     * the group collapses. With records, the delivered total is shown. Up to the table total the
     * missing amount is shown and the tip stays disabled; above it the tip is enabled and the
     * exchange label is set.
     */
    private fun updatePaymentLabelData(groupPosition: Int) {
        val paymentTypeViewHolder = paymentTypeViewHolders[groupPosition]

        if (paymentRecords.isEmpty()) {
            paymentTypeViewHolder.paymentAddImageView.visibility = GONE
            paymentTypeViewHolder.paymentRecordCounterTextView.visibility = GONE
            paymentTypeViewHolder.customGroupIndicatorImageView.visibility = GONE

            // Collapsing keeps an empty group from showing an open, blank child area.
            paymentTypesActivityBinding.paymentTypesExpandableListView.collapseGroup(groupPosition)

            paymentTypesActivityBinding.deliveredLayout.visibility = GONE
            paymentTypesActivityBinding.missingLayout.visibility = GONE
            paymentTypesActivityBinding.exchangeLayout.visibility = GONE

            changeTipButtonAppearance(paymentTypesActivityBinding.tipButton, isTipActivated = false)
            paymentTypesActivityBinding.tipLayout.visibility = GONE
        } else {
            paymentTypeViewHolder.paymentAddImageView.visibility = VISIBLE
            paymentTypeViewHolder.paymentValueEditText.visibility = GONE
            paymentTypesActivityBinding.deliveredLayout.visibility = VISIBLE
            paymentTypesActivityBinding.deliveredValue.text = Utils.getTwoDecimalPlacesFormatted(deliveredValue)

            // Delivered equal to the total still counts as missing, showing 0.00, and does not
            // enable the tip.
            if (tableTotalAmount >= deliveredValue) {
                paymentTypesActivityBinding.missingLayout.visibility = VISIBLE
                paymentTypesActivityBinding.exchangeLayout.visibility = GONE
                changeTipButtonAppearance(paymentTypesActivityBinding.tipButton, isTipActivated = false)
                paymentTypesActivityBinding.tipLayout.visibility = GONE
                paymentTypesActivityBinding.missingValue.text = Utils.getTwoDecimalPlacesFormatted(missingValue)
            } else {
                changeTipButtonAppearance(paymentTypesActivityBinding.tipButton, isTipActivated = true)
                paymentTypesActivityBinding.missingLayout.visibility = GONE
                setUpExchangeLabelAppearance()
            }
        }
    }

    /**
     * Exchange is what was paid beyond the total and the tip, never below zero: 60 delivered on a
     * total of 50 with a tip of 4 gives 6. The tip counts only while its layout is visible, and an
     * exchange of zero hides the label.
     */
    private fun setUpExchangeLabelAppearance() {
        val tipValue =  if (paymentTypesActivityBinding.tipLayout.visibility == VISIBLE) {
            paymentTypesActivityBinding.tipValue.text.toString().transformToDouble()
        } else 0.0

        val exchangeValue = max(0.0, deliveredValue - tableTotalAmount - tipValue)

        if (exchangeValue == 0.0) paymentTypesActivityBinding.exchangeLayout.visibility = GONE
        else {
            paymentTypesActivityBinding.exchangeLayout.visibility = VISIBLE
            paymentTypesActivityBinding.exchangeValue.text = Utils.getTwoDecimalPlacesFormatted(exchangeValue)
        }
    }

    /**
     * Enables or disables the tip button and colors its text white or dark gray to match.
     */
    private fun changeTipButtonAppearance(
        tipButton: AutoResizeTextView, isTipActivated: Boolean
    ) {
        tipButton.isEnabled = isTipActivated
        val color = if (isTipActivated) pt.xd.xdmapi.R.color.white else android.R.color.darker_gray
        tipButton.setTextColor(context.getColorInt(color))
    }

    // endregion


    // region ChildView

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val childView = convertView ?: PaymentRecordBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).root

        // A record row is bound only when records exist and the action type is 4; otherwise the
        // inflated row is returned as it is.
        val hasPayments = paymentRecords.isNotEmpty()
        val canHavePayments = mobileAction.type == 4

        if (hasPayments && canHavePayments) {
            // Safe to cast because records exist here and the list asks only for positions below
            // getChildrenCount for this group.
            val paymentRecord = getChild(groupPosition, childPosition) as PaymentRecord
            var paymentRecordViewHolder = convertView?.tag as? PaymentRecordViewHolder

            if (paymentRecordViewHolder == null) {
                paymentRecordViewHolder = PaymentRecordViewHolder(childView)
                childView.tag = paymentRecordViewHolder
            }

            setupEndButtonsVisibility(paymentRecordViewHolder, paymentRecord)
            setupValueEditText(paymentRecordViewHolder, paymentRecord, groupPosition)

            // The listener captures this exact record, so a recycled row deletes whichever record
            // it was last bound to.
            paymentRecordViewHolder.deleteImageView.setOnClickListener { removePaymentRecord(paymentRecord) }

            paymentRecordViewHolder.indexTextView.text = paymentRecord.index.toString()
            paymentRecordViewHolder.currencyTextView.text = paymentRecord.currency
        }

        return childView
    }

    /**
     * A record can be deleted in the original variant or while it is still editable; a locked
     * record shows a check mark instead of the delete icon.
     */
    private fun setupEndButtonsVisibility(viewHolder: PaymentRecordViewHolder, paymentRecord: PaymentRecord){
        val showDeleteButton = Utils.isOriginalVariant() || paymentRecord.editable

        viewHolder.deleteImageView.visibility = if(showDeleteButton) VISIBLE else GONE
        viewHolder.checkImageView.visibility = if(showDeleteButton) GONE else VISIBLE
    }

    private fun setupValueEditText(
        viewHolder: PaymentRecordViewHolder, paymentRecord: PaymentRecord, groupPosition: Int
    ){
        with(viewHolder.valueEditText) {
            // A locked record's field cannot be tapped or focused by touch, and its background is
            // removed so it reads as plain text.
            isClickable = paymentRecord.editable
            isFocusableInTouchMode = paymentRecord.editable
            background = when {
                !paymentRecord.editable -> null
                else -> EditText(context).background
            }

            setText(Utils.getTwoDecimalPlacesFormatted(paymentRecord.value))
            // The hint shows the amount still missing, which can be negative once more than the
            // total has been delivered.
            hint = Utils.getTwoDecimalPlacesFormatted(missingValue)

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(text: Editable?) { currentValue = getSafeEditTextDoubleValue(text) }
            })

           setOnKeyListener(getOnChildKeyboardEnterClickedListener(paymentRecord, groupPosition, viewHolder))
        }
    }

    private fun getOnChildKeyboardEnterClickedListener(
        paymentRecord: PaymentRecord,
        groupPosition: Int,
        paymentRecordViewHolder: PaymentRecordViewHolder
    ): View.OnKeyListener {
        // Ignores anything but a confirmation key press. It reads the value from the row's own
        // field and checks it; a rejected value is put back to the stored one and selected. An
        // accepted value is saved and written back formatted, the keyboard closes, and a payment
        // starts for this record unless the build is the original variant.
        return View.OnKeyListener { _, keyCode, keyEvent ->
            val isAConfirmationStroke = intArrayOf(
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_NEXT,
                KeyEvent.KEYCODE_ENTER
            ).contains(keyCode)

            val userPressKey = keyEvent.action == KeyEvent.ACTION_DOWN

            if (!isAConfirmationStroke || !userPressKey) return@OnKeyListener false

            // Parsed again from this row's field, because currentValue may have been written last
            // by another field's watcher.
            currentValue = getSafeEditTextDoubleValue(paymentRecordViewHolder.valueEditText.text)

            val validateChangeResponse = validatePaymentRecordEdition(paymentRecord, currentValue)

            if (validateChangeResponse is FunctionResponse.Error) {
                showWarningFeedbackMessage(validateChangeResponse.indexedErrorMessages)

                paymentRecordViewHolder.valueEditText.apply {
                    setText(Utils.getTwoDecimalPlacesFormatted(paymentRecord.value))
                    selectAll()
                }
                return@OnKeyListener true
            }

            editPaymentRecord(paymentRecord, currentValue)

            paymentRecordViewHolder.valueEditText.setText(Utils.getTwoDecimalPlacesFormatted(paymentRecord.value))
            Device.hideKeyboard(context, paymentRecordViewHolder.valueEditText)

            if(Utils.isOriginalVariant()) return@OnKeyListener true

            val mobilePaymentType = mobilePaymentTypes[groupPosition]
            startExternalPaymentProcess(mobilePaymentType, paymentRecord)

            return@OnKeyListener true
        }
    }

    /**
     * Changes the stored record in place, matched by equality, and redraws its group.
     */
    private fun editPaymentRecord(oldPaymentRecord: PaymentRecord, newValue: Double) {
        val paymentRecordToBeEdited = paymentRecords.find { it == oldPaymentRecord }
        paymentRecordToBeEdited?.value = newValue
        notifyPaymentTypeRecordChanged(oldPaymentRecord.groupPosition)
    }

    /**
     * The exchange check runs before the zero check, so a value that breaks both reports the
     * exchange error.
     */
    private fun validatePaymentRecordEdition(
        currentPaymentRecord: PaymentRecord,
        newValue: Double
    ): FunctionResponse {
        val validateExchangeResponse = validateExchangeRequirement(currentPaymentRecord, newValue)

        if (validateExchangeResponse is FunctionResponse.Error) {
            return FunctionResponse.Error(validateExchangeResponse.indexedErrorMessages)
        }

        if (newValue == 0.0) return FunctionResponse.Error(context.getString(pt.xd.xdmapi.R.string.value_cannot_be_zero))

        return FunctionResponse.Success()
    }

    /**
     * After removal the group's remaining records are numbered 1 to n again, so removing record 2
     * of 1, 2, 3 leaves 1 and 2. This keeps new indexes and index-based field lookup in line.
     * Removing the very last record also clears paymentDetail.
     */
    private fun removePaymentRecord(paymentRecord: PaymentRecord) {
        paymentRecords.remove(paymentRecord)

        if (paymentRecords.isEmpty()) paymentDetail = null

        val recordsOfGroup = getRecordsOnGroupPosition(paymentRecord.groupPosition)
        // The filtered list holds the same record objects, so renumbering it updates the records
        // in paymentRecords.
        recordsOfGroup.forEachIndexed { i, record -> record.index = i + 1 }

        notifyPaymentTypeRecordChanged(paymentRecord.groupPosition)

        Device.hideKeyboard(context, paymentTypeViewHolders[paymentRecord.groupPosition].paymentValueEditText)
    }

    // endregion


    // region PublicMethods

    fun startExternalPaymentProcess(
        mobilePaymentType: MobilePaymentType, transactionTotal: Double, notPaidPaymentRecord: PaymentRecord?,
        notQualifiedToTransactAction: () -> Unit
    ) {
        // Runs on the main dispatcher, so the payment call is awaited in a coroutine and the
        // results are handled on the main thread; each call builds a new payment operator.
        CoroutineScope(Dispatchers.Main).launch {
            DaggerPaymentComponent.create().externalPaymentOperator.also {
                val requestedData = ExternalTransactionRequestedData(transactionTotal, mobilePaymentType)

                val externalPaymentResponse = it.pay(requestedData)

                // On success, a qualified type with a nonzero total locks the record and saves the
                // returned details on the action; any other case runs the not-qualified callback.
                if(externalPaymentResponse !is FunctionResponseData.Error<*>) {
                    val isQualifiedToTransact = isPaymentTypeQualifiedToStartTransaction(mobilePaymentType)

                    if (isQualifiedToTransact && transactionTotal != 0.0) {
                        // Locking the record makes getChildView show it read-only with a check
                        // mark on the next redraw.
                        notPaidPaymentRecord?.let { payment -> payment.editable = false; notifyDataSetChanged() }

                        val paymentDetails = externalPaymentResponse.responseData as ExternalPaymentDetail?

                        if (paymentDetails != null){
                            // The details list is created on first use so each later payment is
                            // appended to it.
                            mobileAction.externalPaymentDetails = mobileAction.externalPaymentDetails ?: arrayListOf()
                            if (mobileAction.externalPaymentDetails?.add(paymentDetails) == null){
                                Log.e(
                                    this@launch.javaClass.simpleName,
                                    "Not possible to store action.externalPaymentDetails, ExternalPaymentOperator.pay() returned null!"
                                )
                            }
                        } else {
                            Log.e(
                                this@launch.javaClass.simpleName,
                                "Not possible to store action.externalPaymentDetails, ExternalPaymentOperator.pay() returned null!"
                            )
                        }
                    } else {
                        // The not-qualified callback is run on the IO dispatcher, and the
                        // coroutine waits for it to finish.
                        withContext(Dispatchers.IO){
                            notQualifiedToTransactAction.invoke()
                        }
                    }
                }else handlePaymentError(
                    externalPaymentResponse as FunctionResponseData.Error<ExternalPaymentDetail>,
                    notPaidPaymentRecord
                )
            }
        }
    }

    // endregion


    // region Utils

    private fun isThereAnyRecordOnPosition(groupPosition: Int): Boolean {
        // True when at least one record belongs to the group.
        val recordsOfGroup = getRecordsOnGroupPosition(groupPosition)
        return recordsOfGroup.isNotEmpty()
    }

    private fun getRecordsOnGroupPosition(targetPosition: Int): List<PaymentRecord> {
        // Keeps insertion order, which child positions and record numbering rely on.
        return paymentRecords.filter { it.groupPosition == targetPosition }
    }

    /**
     * An empty, null or unparsable text gives 0.0; "12.50" gives 12.5.
     */
    private fun getSafeEditTextDoubleValue(editable: Editable?) = editable?.toString()?.toDoubleOrNull() ?: 0.0

    /**
     * Needs an active activity to attach the warning dialog to.
     */
    private fun showWarningFeedbackMessage(message: String) {
        val alertMessage = context.getString(pt.xd.xdmapi.R.string.warning)

        FeedbackMessageDialog(
            Enumerator.MessageType.WARNING, alertMessage, message, application.activeActivity!!
        ).showFeedbackMessageDialog()
    }

    // endregion


    // region BaseExpandableListAdapterImplementation

    override fun getGroup(groupPosition: Int) = mobilePaymentTypes[groupPosition]

    /**
     * A group's id is its payment type's id.
     */
    override fun getGroupId(groupPosition: Int) = mobilePaymentTypes[groupPosition].id.toLong()

    override fun getGroupCount() = mobilePaymentTypes.size

    /**
     * The n-th child is the group's n-th record in insertion order; a group without records has no
     * child.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        val recordsOfGroup = getRecordsOnGroupPosition(groupPosition)
        if (recordsOfGroup.isEmpty()) return null
        return recordsOfGroup[childPosition]
    }

    /**
     * Child ids come from the record's hashCode, which changes as field values change, and are 0
     * when no record exists.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = getChild(groupPosition, childPosition)?.hashCode()?.toLong() ?: 0L

    /**
     * Counts without building a filtered list; it must agree with getChild's filter.
     */
    override fun getChildrenCount(groupPosition: Int) = paymentRecords.count { it.groupPosition == groupPosition }

    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    // endregion


    // region Binding
    inner class PaymentRecordViewHolder(val view: View) {
        /**
         * Binds an existing record row view so its widgets can be reached through this holder.
         */
        private val binding = PaymentRecordBinding.bind(view)
        val indexTextView = binding.indexTextView
        val currencyTextView = binding.currencyTextView
        val valueEditText = binding.valueEditText
        val deleteImageView = binding.deleteImageView
        val checkImageView = binding.checkImageView
    }

    // endregion
}
