/*
 * Lets the user set a discount percentage for a MobileAction passed in the intent, then queues
 * that action and closes. The discount field holds the shared state. The seek bar sets it to
 * progress plus one, and the grid either adds a fixed step or clears it. updateViews rounds it to
 * two decimals, caps it at 100 and redraws the label. It moves the seek bar only when the change
 * did not come from the bar. The value survives recreation through the instance state, and the
 * confirm button writes it into the action before queueing.
 */
package com.belberen.xdorders.presentation.ui.discount

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.SeekBar
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.DiscountActivityBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.ui.discount.TextGridAdapter
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.utils.round
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.views.CustomFragmentActivity

class DiscountActivity : CustomFragmentActivity() {

    private lateinit var binding: DiscountActivityBinding
    private lateinit var dataProvider: OfflineDataProvider
    /**
     * Percent value; it stays in 0..100 with two decimals once updateViews has run.
     */
    private var discount = 0.0
    private lateinit var action: MobileAction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DiscountActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor =
                Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        dataProvider = OfflineDataProvider(this)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // The caller must put a MobileAction under PARAMETER_ACTION, or this cast fails.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        val mobileSettings = Application.getMobileSettings(this)
        val translateSettings = mobileSettings.translateSettings
        binding.customActionBar.title.text = ("(" + MobileConstants.parseAction(
            this,
            action.type
        ) + ") " +
                translateSettings.originalPhrase + ": " + action.table)

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress 4 becomes 5.0%. Only user moves count, so the progress set inside
                    // updateViews does not loop back here, and passing true leaves the bar where
                    // the user put it.
                    discount = (progress + 1).toDouble()
                    updateViews(true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        //Initialize keyboard
        val textsGrid: ArrayList<String> = ArrayList()
        // The order of these labels must match the positions handled in the item click listener
        // below.
        textsGrid.add("0.1%")
        textsGrid.add("0.5%")
        textsGrid.add("1%")
        textsGrid.add("5%")
        textsGrid.add("10%")
        textsGrid.add("C")

        binding.gridView.adapter = TextGridAdapter(this, textsGrid)

        //update number of columns
        binding.gridView.numColumns = sharedPref.getInt(
            "pref_columns",
            resources.getDimension(R.dimen.numberofcolumns).toInt()
        ) + 2
        // Tapping 0.1% three times sums to 0.30000000000000004, which updateViews rounds to 0.3.
        // Eleven taps on 10% give 110, which is capped at 100.
        binding.gridView.setOnItemClickListener { parent, view, position, id ->
            when (position) {
                0 -> discount += 0.1
                1 -> discount += 0.5
                2 -> discount += 1.0
                3 -> discount += 5.0
                4 -> discount += 10.0
                5 -> discount = 0.0
            }
            updateViews(false)
        }
        binding.button2.setOnClickListener { clickButton2() }
    }

    private fun clickButton2() {
        // The discount is stored before queueing so the queued action carries it. The delivery
        // flag is raised only after the action is queued.
        action.additionalInfo = discount.toString(2, false)
        dataProvider.sendToQueue(action)
        Application.tryToDeliverActions = true
        dataProvider.usedBoard(action.table)
        finish()
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stored under the same key that onRestoreInstanceState reads.
        savedInstanceState.putDouble("discount", discount)
        super.onSaveInstanceState(savedInstanceState)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        discount = savedInstanceState.getDouble("discount")
        // Redraws both the label and the seek bar from the restored value.
        updateViews(false)
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun updateViews(onlyText: Boolean) {
        // No lower bound is needed here, because every input is either at least 0 or an explicit
        // reset to 0.
        discount = discount.round(2)
        if (discount > 100) discount = 100.0
        if (!onlyText) {
            binding.seekBar.progress = discount.toInt()
        }
        val sb = StringBuilder()
        sb.append(getString(R.string.discount))
        sb.append(": ")
        sb.append(discount)
        sb.append("%")
        binding.discountLabel.text = sb.toString()
    }

    /**
     * Takes a View so it can act as a click handler; it closes the screen without queueing
     * anything.
     */
    fun finish(v: View) {
        finish()
    }

    companion object {
        /**
         * The intent extra key under which the caller passes the MobileAction.
         */
        const val PARAMETER_ACTION = "ACTION"
    }
}
