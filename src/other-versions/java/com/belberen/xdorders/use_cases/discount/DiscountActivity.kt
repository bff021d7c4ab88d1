/*
 * Lets the user pick a percentage discount for an action passed in the launching intent, then
 * queues that action with the discount and closes. The seek bar, the preset grid and restored
 * state all change one shared discount value, and each change goes through updateViews, which
 * rounds it, caps it at 100 and refreshes the label. Changes from the seek bar skip writing the
 * progress back, while grid and restore changes move the bar to match. The confirm button stores
 * the discount on the action, queues it, flags delivery and marks the action's table as used
 * before finishing.
 */
package com.belberen.xdorders.use_cases.discount

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.AdapterView
import android.widget.SeekBar
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.DiscountActivityBinding
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.MobileConstants
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.utils.round
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.views.CustomFragmentActivity

class DiscountActivity : CustomFragmentActivity() {

    companion object {
        const val PARAMETER_ACTION = "ACTION"
    }

    private lateinit var binding: DiscountActivityBinding
    /**
     * Rounded and capped at 100 whenever updateViews runs; the grid buttons add to it, so their
     * presses accumulate.
     */
    private var discount = 0.0 // The current discount
    private lateinit var action: MobileAction
    private lateinit var dataProvider: OfflineDataProvider

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        binding = DiscountActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(
            Color.parseColor(
                Application.get(
                    this
                ).backgroundColor3
            )
        )
        binding.parentView.setBackgroundColor(
            Color.parseColor(
                Application.get(this).backgroundColor3
            )
        )

        dataProvider = OfflineDataProvider(this)
        val settings = PreferenceManager.getDefaultSharedPreferences(this)

        // Get action from parameters
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction

        val ids = Application.getMobileSettings(this).getTranslateSettings()
        // The title combines the parsed action type in parentheses, the translated phrase and the
        // action's table.
        binding.customActionBar.title.text =
            "(${MobileConstants.parseAction(this, action.type)}) ${ids.originalPhrase}: ${action.table}"

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is offset by one, so bar position 0 means 1% and position 49 means
                    // 50%; the bar alone can never select 0.
                    discount = (progress + 1).toDouble()
                    // Passing true keeps updateViews from setting the progress from inside this
                    // listener.
                    updateViews(true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Initialize the Grid View
        val lstItems = ArrayList<String>()
        lstItems.add("0.1%")
        lstItems.add("0.5%")
        lstItems.add("1%")
        lstItems.add("5%")
        lstItems.add("10%")
        lstItems.add("C")
        binding.gridView.adapter = TextGridAdapter(this, lstItems)
        // The stored column preference, or the dimension default when it is absent, is widened by
        // two.
        binding.gridView.numColumns =
            settings.getInt(
                "pref_columns",
                resources.getDimension(R.dimen.numberofcolumns).toInt()
            ) + 2
        // Indices follow lstItems order; presets add up, e.g. 5% then 0.5% gives 5.5, and index 5
        // ("C") resets to 0.
        binding.gridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            when (i) {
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
        // The order is queue the action, set the delivery flag, mark the table used, then close.
        action.additionalInfo = discount.toString(2, false)
        dataProvider.sendToQueue(action)
        Application.setTryToDeliverActions(true)
        dataProvider.usedBoard(action.table)
        finish()
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Restore reads the same "discount" key.
        savedInstanceState.putDouble("discount", discount)
        super.onSaveInstanceState(savedInstanceState)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Bundle.getDouble falls back to 0.0 when the key is missing; updateViews then syncs the
        // bar and label.
        discount = savedInstanceState.getDouble("discount")
        updateViews(false)
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun updateViews(fromInputText: Boolean) {
        // Rounding first hides float drift from repeated additions, e.g. three 0.1 taps sum to
        // 0.30000000000000004.
        discount = discount.round(2)

        if (discount > 100.0) {
            discount = 100.0
        }
        if (!fromInputText) {
            // The progress is truncated, so 5.5 puts the bar at 5, which a later drag would read
            // as 6 because of the offset.
            binding.seekBar.progress = discount.toInt()
        }
        binding.discountLabel.text = getString(R.string.discount) + ": " + discount + "%"
    }

    /**
     * Takes a View so its signature fits a layout onClick handler.
     */
    fun finish(v: View) {
        finish()
    }
}
