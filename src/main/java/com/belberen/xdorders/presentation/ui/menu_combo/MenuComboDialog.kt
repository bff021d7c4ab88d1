/*
 * Hosts a full-screen activity that builds a menu or pizza order. It loads order rows either from
 * a serialized list passed in the intent, or from an item id plus that item's automatic lines, and
 * shows them through an OrdersListAdapter. It then attaches a tabs fragment that drives paging.
 * Navigation buttons and row taps go to that fragment through the shared interface, and the
 * fragment calls updateWindowTo to relabel buttons and show the quantity picker. Closing with a
 * result multiplies every row by the chosen quantity, or first duplicates menus when the server
 * setting asks for it, and returns the rows as JOIN_ORDERS.
 */
package com.belberen.xdorders.presentation.ui.menu_combo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.MenuComboDialogBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import com.belberen.xdorders.ui.menu_combo.MenuComboDialogFragmentToActivityInterface
import com.belberen.xdorders.ui.pizzas.PizzaItemsTabsFragment

import java.io.Serializable

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.setTint

class MenuComboDialog : FragmentActivity(), MenuComboDialogFragmentToActivityInterface {
    lateinit var binding: MenuComboDialogBinding
    lateinit var dataProvider: OfflineDataProvider
    lateinit var ordersAdapter: OrdersListAdapter
    /**
     * Backing list handed to the adapter, filled from the intent list when one is passed.
     */
    private val listItems = ArrayList<MobileOrder>()
    private var tabsFragment: MenuComboDialogFragmentToActivityInterface? = null
    /**
     * Multiplier applied to every row on close; decreaseQuantity keeps it at 1 or more, and there
     * is no upper bound.
     */
    private var quantity: Int = 1
    /**
     * Sent to the fragment as STARTING_POINT; it is 0 unless set before onCreate runs.
     */
    var startingPoint: Int = 0

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_combo_dialog)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dataProvider = OfflineDataProvider(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding = MenuComboDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.listViewContainer.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        // The id may be absent when a prebuilt list is passed; the first row's itemId is then
        // used.
        var menuItemId :String?= intent.getStringExtra(PARAMETER_MENU_ITEM_ID)
        val extra = intent.getSerializableExtra(PARAMETER_MENU_CONTENT)
        val items: List<MobileOrder?>? = extra as? ArrayList<MobileOrder?>
        ordersAdapter = OrdersListAdapter(this, listItems, 8)
        if (items != null) {
            listItems.addAll(items as List<MobileOrder>)
            if (menuItemId == null) menuItemId = (items[0] as MobileOrder).itemId
            // Every row with a parent is repointed to row 0, while rows marked -1 are left as they
            // are.
            for (order in listItems) if ((order).parentPosition != -1) order.parentPosition = 0
            // The first row's quantity becomes the dialog multiplier, and the adapter is asked to
            // lower row 0 by quantity minus one, e.g. by 2 for a first row of 3; close later
            // multiplies every row by quantity again.
            quantity = items[0]?.quantity!!.toInt();
            ordersAdapter.decreaseQuantity(0, (items[0]?.quantity!! - 1), false)
        }
        else{
            // This stays 1.0, so each automatic line is added with quantity 1.
            var holdOnQuantity = 1.0
            val item = dataProvider.getItem(menuItemId!!)
            // The main item goes in first, so it becomes row 0, the row tested by isMenu below.
            ordersAdapter.addItem(-2, menuItemId, item!!.type, 1.0, 0.0, true)
            val lines = dataProvider.getAutomaticItems(menuItemId)
            for (line in lines) {
                val complementID = line.itemId!!
                val complement = dataProvider.getItem(complementID)!!
                ordersAdapter.addItemMenu(-2, complement, line.lineLevel, holdOnQuantity, -2, false)
            }
        }
        binding.quantityTxt.text = this.getString(R.string.quantity2) + " " + quantity
        binding.listView.adapter = ordersAdapter

        val b = Bundle()
        b.putInt("STARTING_POINT", startingPoint)
        var f: Fragment
        // The first row picks the fragment: a menu gets the menu tabs, and anything else needs a
        // pizza config.
        val firstOrder = ordersAdapter.listItems[0] as MobileOrder
        if (MobileItem.isMenu(firstOrder)) {
            f = MenuItemsTabsFragment()
            tabsFragment = f as MenuItemsTabsFragment
            b.putString("MENU_ID", menuItemId)
        } else {
            val config = dataProvider.getPizzaConfig(menuItemId!!)
            if (config == null) {
                Toast.makeText(this, R.string.noconfig, Toast.LENGTH_SHORT).show()
                // Without a pizza config the activity returns before attaching a fragment or click
                // listeners, so tabsFragment stays null.
                return
            }
            f = PizzaItemsTabsFragment()
            tabsFragment = f as PizzaItemsTabsFragment
            b.putString("PIZZA_ID", menuItemId)
        }
        f.arguments = b
        supportFragmentManager.beginTransaction().replace(R.id.fragment, f).commit()

        binding.decreaseQtt.setOnClickListener { decreaseQuantity() }
        binding.increaseQtt.setOnClickListener { increaseQuantity() }
        // Tapping any row jumps straight to the last page, whichever row was tapped.
        binding.listView.setOnItemClickListener { parent,view,position,id -> onItemClick(parent,view,position,id) }
        binding.button1.setOnClickListener { goToPreviousPage() }
        binding.button2.setOnClickListener { goToNextPage() }
        binding.button2.setOnLongClickListener {
            onButton2LongClick()
            true
        }
        // close() returns true, so it can serve as the long-click result.
        binding.button1.setOnLongClickListener { close() }
    }

    /**
     * Called through the shared interface to restyle the footer. START offers close and continue,
     * MIDDLE offers return and continue, and END hides the order list, shows the quantity picker
     * and turns the right button into finish. Any other mode changes nothing.
     */
    override fun updateWindowTo(mode: Int) {
        when (mode) {
            VIEW_MODE_START -> {
                binding.listViewContainer.setVisibility(View.VISIBLE)
                binding.quantityView.setVisibility(View.GONE)
                binding.button1txt.setText(R.string.close)
                binding.button1img.setImageResource(R.drawable.ic_close_white_36dp)
                binding.button2txt.setText(R.string.continuee)
                binding.button2img.setImageResource(R.drawable.ic_arrow_forward_white_36dp)
            }
            VIEW_MODE_MIDDLE -> {
                binding.listViewContainer.setVisibility(View.VISIBLE)
                binding.quantityView.setVisibility(View.GONE)
                binding.button1txt.setText(R.string.return_)
                binding.button1img.setImageResource(pt.xd.xdmapi.R.drawable.ic_arrow_back)
                binding.button1img.drawable.setTint(this, android.R.color.white)
                binding.button2txt.setText(R.string.continuee)
                binding.button2img.setImageResource(R.drawable.ic_arrow_forward_white_36dp)
            }
            VIEW_MODE_END -> {
                binding.listViewContainer.setVisibility(View.GONE)
                binding.quantityView.setVisibility(View.VISIBLE)
                binding.button1txt.setText(R.string.return_)
                binding.button1img.setImageResource(pt.xd.xdmapi.R.drawable.ic_arrow_back)
                binding.button1img.drawable.setTint(this, android.R.color.white)
                binding.button2txt.setText(R.string.finish)
                binding.button2img.setImageResource(R.drawable.ic_done_white_36dp)
            }
        }
    }

    private fun decreaseQuantity() {
        // The prefix decrement updates the field before it is shown; at 1 nothing happens, so
        // quantity never drops below 1.
        if (quantity > 1) binding.quantityTxt.text = this.getString(R.string.quantity2) + " " + --quantity
    }

    private fun increaseQuantity() {
        binding.quantityTxt.text = this.getString(R.string.quantity2) + " " + ++quantity
    }

    private fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
        goToLastPage()
    }

    override fun goToPreviousPage() {
        // Without an attached fragment, both page buttons simply close without a result.
        if (tabsFragment != null) tabsFragment!!.goToPreviousPage() else close()
    }

    override fun goToNextPage() {
        if (tabsFragment != null) tabsFragment!!.goToNextPage() else close()
    }

    private fun onButton2LongClick(): Boolean {
        // tabsFragment is asserted non-null here, so this relies on a fragment having been attached
        // in onCreate.
        tabsFragment!!.goToLastPage()
        return true
    }

    override fun goToLastPage() {
        tabsFragment!!.goToLastPage()
    }

    override fun goTo(index: Int) {
        tabsFragment!!.goTo(index)
    }

    /**
     * Rows are changed and returned only when setResult is true. Example: with quantity 3, a row
     * of 1 gets ratio 1 and quantity 3. If menu copies were made, quantity is reset to 1 first, so
     * the copies are not multiplied again.
     */
    override fun close(setResult: Boolean) {
        if (setResult) {
            if (generateMenuCopiesWhenAssignToMenuIsOn()) {
                quantity = 1
            }
            for (order in ordersAdapter.listItems) {
                // ratio keeps the per-menu amount as an Int, dropping any fractional part.
                order.ratio = order.quantity.toInt()
                order.quantity = order.quantity * quantity
            }
            val data = Intent()
            data.putExtra(PARAMETER_JOIN_ORDERS, ordersAdapter.listItems as Serializable)
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }

    // With the "assigntomenu" server setting on, a menu ordered several times is split into separate menu copies
    private fun generateMenuCopiesWhenAssignToMenuIsOn(): Boolean {
        // Copies are made for i from 1 to quantity minus 1, and each copy's children are shifted
        // by numitems times i so they point at the matching header copy. With 3 rows and quantity
        // 3, a child with parentPosition 0 gets copies at 3 and 6, which is where the header
        // copies land after addAll.
        val numitems = ordersAdapter.listItems.size
        if (numitems > 0 && (ordersAdapter.listItems[0] as MobileOrder).itemType == 4 && dataProvider.getServerSetting("assigntomenu") == "1" && quantity > 1) {
            val newMenus: MutableList<MobileOrder> = ArrayList()
            for (i in 1 until quantity) {
                newMenus.add((ordersAdapter.listItems[0] as MobileOrder).copy())
                for (j in 1 until numitems) {
                    val copy = (ordersAdapter.listItems[j] as MobileOrder).copy()
                    copy.parentPosition = copy.parentPosition + numitems * i
                    newMenus.add(copy)
                }
            }
            ordersAdapter.listItems.addAll(newMenus)
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles a picker returning COMPLEMENTS: the parent item from ITEM_ID is added as a menu
        // line at LINE_LEVEL (-1 when missing), and each complement is attached to the row that
        // addItemMenu returned.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("COMPLEMENTS")) {
            val complements = data.getSerializableExtra("COMPLEMENTS") as ArrayList<MobileItem>
            val parentID = data.getStringExtra("ITEM_ID")
            val lineLevel = data.getIntExtra("LINE_LEVEL", -1)
            val itemByID = dataProvider.getItem(parentID)
            val orderCreated = ordersAdapter.addItemMenu(-2, itemByID!!, lineLevel, 1.0, -2, true)
            for (complement in complements) ordersAdapter.addComplement(-2, complement.id!!, complement.type, 1.0, orderCreated)
            // Rows were added directly, so the list view is told to refresh.
            ordersAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Takes a View so it matches a click-handler signature; it closes without a result.
     */
    fun finish(v: View) {
        close(false)
    }

    fun close(): Boolean {
        close(false)
        return true
    }

    override fun onBackPressed() {
        // Back discards the dialog without setting a result.
        close(false)
    }

    companion object {
        const val VIEW_MODE_START = 0
        const val VIEW_MODE_MIDDLE = 1
        const val VIEW_MODE_END = 2
        /**
         * Intent extra keys: the item id and the serialized row list coming in, and the row list
         * going out in the result.
         */
        const val PARAMETER_MENU_ITEM_ID = "PIZZA_ITEM_ID"
        const val PARAMETER_MENU_CONTENT = "MENU_CONTENT"
        const val PARAMETER_JOIN_ORDERS = "JOIN_ORDERS"
        const val REQUEST_CODE = 2
    }
}
