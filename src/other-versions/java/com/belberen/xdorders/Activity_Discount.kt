/*
 * Lets the user choose a percentage discount for a MobileAction and then queues that action. The
 * action arrives as a serializable intent extra. A seek bar sets the discount to a whole value,
 * and a grid of buttons adds fixed steps or clears it. Both paths go through updateViews, which
 * rounds the value, caps it at 100 and refreshes the label. The value is kept across recreation in
 * the saved-instance bundle, and ClickButton2 writes it into the action, queues the action and
 * closes the screen.
 */
package com.belberen.xdorders

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.MobileConstants

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.utils.round
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomFragmentActivity

class Activity_Discount : CustomFragmentActivity() {

    private lateinit var action: MobileAction
    /**
     * Discount percent being edited; it starts at 0, and updateViews keeps it at or below 100.
     */
    private var discount: Double = 0.0

    private lateinit var dataProvider: OfflineDataProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this@Activity_Discount).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this@Activity_Discount).backgroundColor3))

        dataProvider = OfflineDataProvider(this)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)

        //Actions
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction

        //Settings
        val translation = Application.getMobileSettings(this).translateSettings

        //Titulo
        findViewById<ActionBar>(R.id.customActionBar).title.text = "(" + MobileConstants.parseAction(this, action.type) + ") " + translation.originalPhrase + ": " + action.table

        //SeekBar
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is shifted by one, so progress 0 gives 1% and progress 49 gives
                    // 50%; a zero discount is reached only through the grid's C button.
                    discount = (progress + 1).toDouble()
                    // Passing true stops updateViews from writing the progress back into the bar
                    // while the user is dragging it.
                    updateViews(true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        //Grid
        val dataList = ArrayList<String>()
        dataList.add("0.1%")
        dataList.add("0.5%")
        dataList.add("1%")
        dataList.add("5%")
        dataList.add("10%")
        dataList.add("C")

        findViewById<GridView>(R.id.gridView).adapter = Adapter_Grid_Text(this, dataList)
        // The grid gets two more columns than the stored pref_columns setting, or than the
        // numberofcolumns dimension when that setting is absent.
        findViewById<GridView>(R.id.gridView).numColumns = sharedPref.getInt("pref_columns", resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2

        findViewById<GridView>(R.id.gridView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the order of dataList, so the first five add their step to the
                // current value and the sixth, C, resets it; e.g. 97 plus 5 gives 102, which
                // updateViews caps to 100.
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
        }

        findViewById<LinearLayout>(R.id.button2).setOnClickListener { ClickButton2() }

    }

    fun ClickButton2() {
        // The discount must be written into additionalInfo before sendToQueue so that the queued
        // action carries it.
        action.additionalInfo = discount.toString(2, false)
        dataProvider.sendToQueue(action)
        // Sets the shared Application flag only after the action has been queued.
        Application.tryToDeliverActions = true

        dataProvider.usedBoard(action.table)

        finish()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {

        savedInstanceState.putDouble("discount", discount)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Read back before updateViews runs, so the bar and label show the saved value after
        // recreation.
        discount = savedInstanceState.getDouble("discount")

        updateViews(false)

        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun updateViews(fromSeekBar: Boolean) {
        // discount.round(2) is applied before the cap and the bar update, so every later step
        // works on the rounded value.
        discount = discount.round(2)
        if (discount > 100) discount = 100.0

        if (!fromSeekBar) {
            // The bar takes the truncated value, so a discount of 10.6% moves the bar to 10.
            findViewById<SeekBar>(R.id.seekBar).progress = discount.toInt()
        }

        findViewById<TextView>(R.id.discountLabel).text = getString(R.string.discount) + ": " + discount + "%"
    }

    /**
     * Has the View-taking signature that a layout onClick attribute requires; v is ignored.
     */
    fun finish(v: View) {
        finish()
    }

    companion object {

        /**
         * Reuses the extra key from Activity_Ask_Table, so both screens read the action under the
         * same name.
         */
        val PARAMETER_ACTION = Activity_Ask_Table.PARAMETER_ACTION
    }
}
