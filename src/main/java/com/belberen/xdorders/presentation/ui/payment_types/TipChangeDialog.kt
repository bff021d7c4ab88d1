/*
 * Collects a tip in a full-screen dialog activity and works out the change from the delivered
 * amount, the table total and the tip, then returns tip, change and, in some cases, the delivered
 * amount to the caller. All three amounts arrive as intent extras. Text watchers on the tip field
 * and, when editable, the delivered field recompute the change on every edit. Before the activity
 * finishes with RESULT_OK, a negative change is rejected with a warning dialog and the tip is
 * cleared. A suggested tip from a server setting may be filled in when the screen opens.
 */
package com.belberen.xdorders.presentation.ui.payment_types

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.TipChangeDialogBinding
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.ui.feedback_message.FeedbackMessageDialog
import java.math.RoundingMode
import pt.xd.xdmapi.function_response.FunctionResponseData
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Enumerator
import pt.xd.xdmapi.utils.round
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString
import pt.xd.xdmapi.utils.transformToDouble

/**
 * Opens as an activity, so a caller gets its values back through setResult with the extras named
 * in the companion object.
 */
class TipChangeDialog : Activity() {

    private lateinit var binding: TipChangeDialogBinding
    /**
     * Stays true once set, so after the first warning tap every later tap on the background tries
     * to confirm.
     */
    private var alreadyClicked = false
    private var boardTotalValue = 0.0
    /**
     * Kept equal to delivered minus total minus tip, and recomputed after every edit to the tip or
     * delivered amount.
     */
    private var changeValue = 0.0
    private var tipValue = 0.0
    private var deliveredValue = 0.0
    /**
     * Holds the injected context that hideKeyboard uses, rather than this activity.
     */
    private val context: Context = DaggerContextComponent.create().provideContext()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TipChangeDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        intent.run {
            deliveredValue = getDoubleExtra(DELIVERED_EXTRA, 0.0)
            boardTotalValue = getDoubleExtra(BOARD_TOTAL_EXTRA, 0.0)
            tipValue = getDoubleExtra(TIP_EXTRA, 0.0)
            // Starts unrounded; for example, 20.00 delivered on a 15.00 total with no tip gives
            // 5.0.
            changeValue = deliveredValue - boardTotalValue - tipValue
        }

        if (Utils.isTerminalClosingStructureUpdated().not()) {
            setUpViewBehaviorToSupportDeliveredValueEditing()
        }
        // The delivered watcher is already attached here, so writing the delivered text triggers a
        // rounded change recompute. The tip watcher is not yet attached, so writing the tip text
        // does not.
        setLabelBasedOnReceivedValue()

        // Must run before setUpTipEditTextBehavior: its tip setText reaches no watcher, which is
        // why it computes the change itself.
        checkSuggestedTipValue()
        setUpTipEditTextBehavior()

        binding.parentView.setOnLongClickListener { onLongClickParent() }
        binding.parentView.setOnClickListener { onClickParent() }
        binding.button2.setOnClickListener { onClickButton2() }
        binding.button1.setOnClickListener { onClickButton1() }
        binding.tipButton1.setOnClickListener { selectedTip(2.0) }
        binding.tipButton2.setOnClickListener { selectedTip(5.0) }
        binding.tipButton3.setOnClickListener { selectedTip(10.0) }
    }

    private fun setUpViewBehaviorToSupportDeliveredValueEditing() {
        binding.deliveredEditText.isEnabled = true
        binding.deliveredEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                deliveredValue = s.toString().transformToDouble()
                // As in the tip watcher, this change is rounded HALF_UP to two places so floating
                // point residue does not reach validateTipValue.
                changeValue = (deliveredValue - boardTotalValue - tipValue).round(2, RoundingMode.HALF_UP)
                binding.exchangeEditText.setText(changeValue.toTwoDecimalPlacesString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.deliveredEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (listOf(EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT).contains(actionId)) {
                Device.hideKeyboard(context, binding.deliveredEditText)
            }
            true
        }
    }

    private fun setLabelBasedOnReceivedValue() {
        binding.deliveredEditText.setText(deliveredValue.toTwoDecimalPlacesString())
        binding.totalEditText.setText(boardTotalValue.toTwoDecimalPlacesString())
        binding.exchangeEditText.setText(changeValue.toTwoDecimalPlacesString())
        // A zero tip leaves the field empty so it shows its hint or layout default.
        if (tipValue != 0.0) {
            binding.tipEditText.setText(tipValue.toTwoDecimalPlacesString())
        }
    }

    private fun setUpTipEditTextBehavior() {
        binding.tipEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tipValue = s.toString().transformToDouble()
                // For example, 20.00 delivered, a 15.00 total and a 2.50 tip give 2.50 change.
                // Non-numeric text becomes whatever transformToDouble returns.
                changeValue = (deliveredValue - boardTotalValue - tipValue).round(2, RoundingMode.HALF_UP)
                binding.exchangeEditText.setText(changeValue.toTwoDecimalPlacesString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.tipEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (listOf(EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT).contains(actionId)) {
                Device.hideKeyboard(context, binding.tipEditText)
            }
            true
        }
    }

    /**
     * Back behaves like button1: it returns zero tip, change and delivered with RESULT_OK.
     */
    override fun onBackPressed() {
        onClickButton1()
    }

    @Suppress("DEPRECATION")
    private fun checkSuggestedTipValue() {
        val suggestedTipValue =
            OfflineDataProvider(this).getServerSetting("suggestedtipvalue")
                .transformToDouble()
        // The server setting holds a percentage, e.g. a setting of 2 on a total of 50.00 gives 1.00.
        val suggestedTip = suggestedTipValue / 100 * boardTotalValue
        // Skips the suggestion when it is zero or the customer did not pay enough to cover it. For
        // example, with a 1.00 suggestion on a 50.00 total, 50.50 delivered is less than 51.00, so
        // nothing is filled in.
        if (suggestedTip == 0.0 || deliveredValue < (boardTotalValue + suggestedTip)) {
            return
        }
        tipValue = suggestedTip
        binding.tipEditText.setText(tipValue.toTwoDecimalPlacesString())
        changeValue = deliveredValue - suggestedTip - boardTotalValue
        binding.exchangeEditText.setText(changeValue.toTwoDecimalPlacesString())
    }

    /**
     * Fails only when the change is negative. The error carries an action that resets the tip to
     * 0.00, and the tip watcher then restores the change. For example, 20.00 delivered, an 18.00
     * total and a 3.00 tip give -1.00; clearing the tip brings the change back to 2.00.
     */
    private fun validateTipValue(): FunctionResponseData<() -> Unit> {
        return if (changeValue < 0.0) {
            val tipValueEditTextClearAction: () -> Unit = {
                binding.tipEditText.setText(Utils.getTwoDecimalPlacesFormatted(0.0))
            }
            FunctionResponseData.Error(
                getString(pt.xd.xdmapi.R.string.tip_more_than_change),
                responseData = tipValueEditTextClearAction
            )
        } else {
            FunctionResponseData.Success()
        }
    }

    /**
     * Finishes without calling setResult, so unless a result was set earlier the caller receives
     * RESULT_CANCELED.
     */
    private fun onLongClickParent(): Boolean {
        Device.hideKeyboard(context, binding.tipEditText)
        finish()
        return true
    }

    private fun onClickButton1() {
        setResultIntent(0.0, 0.0, 0.0)
        Device.hideKeyboard(context, binding.tipEditText)
        finish()
    }

    private fun onClickButton2() {
        validateTipValue().run {
            if (this is FunctionResponseData.Error) {
                FeedbackMessageDialog(
                    Enumerator.MessageType.WARNING,
                    getString(pt.xd.xdmapi.R.string.warning),
                    indexedErrorMessages,
                    this@TipChangeDialog
                ).showFeedbackMessageDialog()
                // Runs the clear-tip action after the warning dialog is shown, leaving the
                // activity open for a new tip.
                this.responseData?.let { it() }
                return
            }
        }
        setResultIntent(tip = tipValue, exchange = changeValue, delivered = deliveredValue)
        Device.hideKeyboard(context, binding.tipEditText)
        finish()
    }

    private fun onClickParent() {
        // The first tap on the background only shows a toast. A second tap validates and confirms
        // like button2.
        if (!alreadyClicked) {
            Toast.makeText(this, R.string.ifyouclick, Toast.LENGTH_SHORT).show()
            alreadyClicked = true
            return
        }
        validateTipValue().run {
            if (this is FunctionResponseData.Error) {
                FeedbackMessageDialog(
                    Enumerator.MessageType.WARNING,
                    getString(pt.xd.xdmapi.R.string.warning),
                    indexedErrorMessages,
                    this@TipChangeDialog
                ).showFeedbackMessageDialog()
                this.responseData?.let { it() }
                return
            }
        }
        setResultIntent(tip = tipValue, exchange = changeValue, delivered = deliveredValue)
        Device.hideKeyboard(context, binding.tipEditText)
        finish()
    }

    private fun selectedTip(valueOfTip: Double) {
        // Treats the button value as a percentage of the total. For example, 5 on a 40.00 total
        // gives 2.00.
        val totalPercentage = boardTotalValue * (valueOfTip / 100)
        binding.tipEditText.setText(totalPercentage.toTwoDecimalPlacesString())
        val changeString = (deliveredValue - boardTotalValue - totalPercentage).toString(2, true)
        binding.exchangeEditText.setText(changeString)
    }

    private fun setResultIntent(tip: Double, exchange: Double, delivered: Double) {
        Intent().run {
            putExtra(TIP_EXTRA, tip)
            // putExtra returns the intent, so takeIf only decides whether the delivered amount is
            // added. The exchange extra is always put.
            putExtra(EXCHANGE_EXTRA, exchange).takeIf { Utils.isTerminalClosingStructureUpdated().not() }?.also {
                putExtra(DELIVERED_EXTRA, delivered)
            }
            setResult(RESULT_OK, this)
        }
    }

    companion object {
        const val DELIVERED_EXTRA = "DELIVERED_EXTRA"
        const val EXCHANGE_EXTRA = "EXCHANGE_EXTRA"
        const val TIP_EXTRA = "TIP_EXTRA"
        const val BOARD_TOTAL_EXTRA = "BOARD_TOTAL_EXTRA"
        /**
         * Request code that callers can pass when they start this activity for a result.
         */
        const val REQUEST_CODE = 5
    }

}
