/*
 * Builds one combo order, either a menu or a pizza, in a full-screen activity and hands the
 * finished lines back to the caller. The starting lines come either from a serialized list of
 * existing orders or from an item id, whose automatic items are appended after it; both paths fill
 * the list shown through Adapter_List_Orders. A tabbed fragment, chosen by the type of the first
 * line, holds the pages, and the activity forwards its navigation buttons to it through interfac.
 * updateWindowTo switches labels and visibility between the start, middle and end page modes. On
 * finishing, every line's quantity is scaled by the combo multiplier before the list is returned
 * as the result.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity

import com.belberen.xdorders.utils.Application

import java.io.Serializable

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.setTint
import pt.xd.xdmapi.views.AutoResizeTextView

class Dialog_Menu_Combo : FragmentActivity(), FragmentToActivity_DialogMenuCombo {
    /**
     * Set to the hosted fragment in onCreate. It stays null if no fragment is created, and then
     * the previous and next buttons just close.
     */
    private var interfac: FragmentToActivity_DialogMenuCombo? = null
    /**
     * Combo multiplier shown in quantityTxt, never below 1. It scales the lines only when the
     * result is built in close(true).
     */
    private var quantity = 1
    lateinit var OrdersAdapter: Adapter_List_Orders
    lateinit var dataProvider: OfflineDataProvider

    /**
     * Sent to the fragment as its starting page; nothing shown here changes it from 0.
     */
    var StartingPoint = 0

    /**
     * Backing list given to the adapter, filled from the incoming orders when existing lines are
     * edited.
     */
    private val listItems = ArrayList<MobileOrder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_menu_combo)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val context = this@Dialog_Menu_Combo
        dataProvider = OfflineDataProvider(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.Get(context).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.listViewContainer).setBackgroundColor(Color.parseColor(Application.Get(context).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(context).backgroundColor3))

        // An explicit item id wins; when existing lines arrive without one, the first line's
        // itemId is used instead.
        var itemID = intent.getStringExtra(PARAMETER_MENU_ITEM_ID)
        val orders = intent.getSerializableExtra(PARAMETER_MENU_CONTENT) as? ArrayList<MobileOrder>
        OrdersAdapter = Adapter_List_Orders(
            this,
            listItems,
            Adapter_List_Orders.Mode.dialog_Menu_Combo)
        // Editing path: the incoming lines are copied in and the first one is treated as the combo
        // root.
        if (orders != null) {
            listItems.addAll(orders)

            if (itemID == null)
                itemID = orders[0].itemId

            // Every child line is re-pointed at index 0, the root, while lines marked -1 keep that
            // mark.
            listItems.forEach { if (it.parentPosition != -1) it.parentPosition = 0 }

            // The root line is kept at a single unit; the combo multiplier is held in quantity
            quantity = orders[0].quantity.toInt()
            OrdersAdapter.decreaseQuantity(0, orders[0].quantity - 1, false)
        } else {
            // New-combo path: an item id is required, and getItem must find it or the !! throws.
            if (itemID == null)
                throw NullPointerException()

            val item = dataProvider.getItem(itemID)!!

            // The chosen item becomes the first line with quantity 1.0, and each automatic item
            // configured for it is added after it at its own line level.
            OrdersAdapter.addItem(-2, itemID, item.type, 1.0, 0.0, true)

            val itemConfigs = dataProvider.getAutomaticItems(itemID)
            itemConfigs.forEach {
                val item2 = dataProvider.getItem(it.itemId?: throw NullPointerException())!!
                OrdersAdapter.addItemMenu(-2, item2, it.lineLevel, 1.0, -2, false)
            }
        }

        findViewById<TextView>(R.id.quantityTxt).text = getString(R.string.quantity2) + " " + quantity
        findViewById<ListView>(R.id.listView).adapter = OrdersAdapter

        val bundle = Bundle()
        bundle.putInt(Fragment_Tabs_Menu_Items.STARTING_POINT, StartingPoint)

        // The first line decides the flow: a menu gets the menu tabs fragment, and anything else
        // is treated as a pizza and needs a pizza configuration.
        val fragment =
            if (MobileItem.isMenu(OrdersAdapter.listItems[0])) {
                val fragment = Fragment_Tabs_Menu_Items()
                interfac = fragment
                bundle.putString(Fragment_Tabs_Menu_Items.MENU_ITEM_ID, itemID)
                fragment
            } else {
                if (itemID == null)
                    throw NullPointerException()

                if (dataProvider.getPizzaConfig(itemID) == null) {
                    // Without a configuration the method returns here, before any fragment is
                    // attached or any button listener is set.
                    Toast.makeText(context, R.string.noconfig, Toast.LENGTH_SHORT).show()
                    return
                }

                val fragment = Fragment_Tabs_Pizza_Items()
                interfac = fragment
                bundle.putString(Fragment_Tabs_Pizza_Items.PIZZA_ITEM_ID, itemID)
                fragment
            }
        // The fragment gets the starting point and the item id through these arguments.
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment, fragment).commit()

        findViewById<AppCompatImageView>(R.id.lessQtt).setOnClickListener { decreaseQuantity() }
        findViewById<AppCompatImageView>(R.id.moreQtt).setOnClickListener { increaseQuantity() }
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, view, position, id -> onItemClick(parent, view, position, id) }


        findViewById<LinearLayout>(R.id.button1).setOnClickListener { goToPreviousPage() }
        findViewById<LinearLayout>(R.id.button2).setOnClickListener { goToNextPage() }
        // Long presses are shortcuts: on the right button they jump straight to the last page, on
        // the left button they close without a result.
        findViewById<LinearLayout>(R.id.button2).setOnLongClickListener { button2LongClick(); true }
        findViewById<LinearLayout>(R.id.button1).setOnLongClickListener { close(); true }
    }

    /**
     * Only VIEW_MODE_END hides the order list, shows the quantity stepper and relabels the right
     * button as finish. START and MIDDLE differ only in the left button, close versus return, and
     * any other value leaves the views as they are.
     */
    override fun updateWindowTo(view: Int) {
        if (view == VIEW_MODE_START) {
            findViewById<LinearLayout>(R.id.listViewContainer).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.quantityView).visibility = View.GONE
            findViewById<AutoResizeTextView>(R.id.button1txt).setText(R.string.close)
            findViewById<AppCompatImageView>(R.id.button1img).setImageResource(R.drawable.ic_close_white_36dp)
            findViewById<AutoResizeTextView>(R.id.button2txt).setText(R.string.continuee)
            findViewById<AppCompatImageView>(R.id.button2img).setImageResource(R.drawable.ic_arrow_forward_white_36dp)
        } else if (view == VIEW_MODE_MIDDLE) {
            findViewById<LinearLayout>(R.id.listViewContainer).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.quantityView).visibility = View.GONE
            findViewById<AutoResizeTextView>(R.id.button1txt).setText(R.string.return_)
            findViewById<AppCompatImageView>(R.id.button1img).setImageResource(R.drawable.ic_arrow_back)
            findViewById<AppCompatImageView>(R.id.button1img).drawable.setTint(this, android.R.color.white)
            findViewById<AutoResizeTextView>(R.id.button2txt).setText(R.string.continuee)
            findViewById<AppCompatImageView>(R.id.button2img).setImageResource(R.drawable.ic_arrow_forward_white_36dp)
        } else if (view == VIEW_MODE_END) {
            findViewById<LinearLayout>(R.id.listViewContainer).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.quantityView).visibility = View.VISIBLE
            findViewById<AutoResizeTextView>(R.id.button1txt).setText(R.string.return_)
            findViewById<AppCompatImageView>(R.id.button1img).setImageResource(R.drawable.ic_arrow_back)
            findViewById<AppCompatImageView>(R.id.button1img).drawable.setTint(this, android.R.color.white)
            findViewById<AutoResizeTextView>(R.id.button2txt).setText(R.string.finish)
            findViewById<AppCompatImageView>(R.id.button2img).setImageResource(R.drawable.ic_done_white_36dp)
        }
    }

    fun decreaseQuantity() {
        // The multiplier stops at 1, so a combo is never returned with zero units.
        if (quantity > 1) {
            quantity -= 1
            findViewById<TextView>(R.id.quantityTxt).text = getString(R.string.quantity2) + " " + quantity
        }
    }

    fun increaseQuantity() {
        quantity += 1
        findViewById<TextView>(R.id.quantityTxt).text = getString(R.string.quantity2) + " " + quantity
    }

    @Suppress("UNUSED_PARAMETER")
    fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Tapping any line, whatever its position, jumps to the fragment's last page.
        goToLastPage()
    }

    override fun goToPreviousPage() {
        // With no fragment there are no pages to move through, so the button dismisses the screen
        // without a result.
        if (interfac != null) {
            interfac!!.goToPreviousPage()
        } else {
            close()
        }
    }

    override fun goToNextPage() {
        if (interfac != null) {
            interfac!!.goToNextPage()
        } else {
            close()
        }
    }

    fun button2LongClick(): Boolean {
        interfac!!.goToLastPage()
        return true
    }

    override fun goToLastPage() {
        interfac!!.goToLastPage()
    }

    override fun goTo(page: Int) {
        interfac!!.goTo(page)
    }

    override fun close(setResult: Boolean) {
        // Example: a line with quantity 2.0 and a multiplier of 3 gets ratio 2 and quantity 6.0,
        // so ratio keeps the per-combo count. The lines are changed in place on the adapter's
        // list, which is then sent back under PARAMETER_JOIN_ORDERS.
        if (setResult) {
            OrdersAdapter.listItems.forEach {
                it.ratio = it.quantity.toInt()
                it.quantity *= quantity
            }

            val returnIntent = Intent()
            returnIntent.putExtra(PARAMETER_JOIN_ORDERS, OrdersAdapter.listItems as Serializable)
            setResult(Activity.RESULT_OK, returnIntent)
        }
        // When setResult is false no result is set, so the caller receives
        // Activity.RESULT_CANCELED.
        finish()
    }

    fun close(): Boolean {
        close(false)
        return true
    }

    /**
     * Back never returns the combo; the edited lines are dropped.
     */
    override fun onBackPressed() {
        close(false)
    }


    @Suppress("UNUSED_PARAMETER")
    fun finish(v: View) {
        close(false)
    }

    companion object {
        /**
         * Intent extra keys: callers pass either the item id or the existing lines, and read the
         * finished lines back under PARAMETER_JOIN_ORDERS.
         */
        val PARAMETER_MENU_ITEM_ID = "PIZZA_ITEM_ID"
        val PARAMETER_MENU_CONTENT = "MENU_CONTENT"
        val PARAMETER_JOIN_ORDERS = "JOIN_ORDERS"

        val REQUEST_CODE = 2

        /**
         * Page modes that updateWindowTo accepts.
         */
        val VIEW_MODE_START = 0
        val VIEW_MODE_MIDDLE = 1
        val VIEW_MODE_END = 2
    }
}
