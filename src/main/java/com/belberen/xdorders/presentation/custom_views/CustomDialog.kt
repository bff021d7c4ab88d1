/*
 * Builds the dialogs used to add or edit an order line and to show a user's profile. The main get
 * fills a view binding with the item's image and header, quantity and price steppers, values taken
 * from a scanned barcode or from the existing row, and an optional complements list. A position of
 * -2 means a new line; any other value is a row in the OrdersListAdapter, whose rows link to their
 * parent through parentPosition. When the Insert button is pressed, the dialog checks the input
 * and then writes the changes into the adapter. When an OrderActivity dismisses the dialog, the
 * keyboard is restored and the order list is refreshed.
 */
package com.belberen.xdorders.presentation.custom_views

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.PromptItemInfoBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.CurrencySymbolFormatter
import com.belberen.xdorders.presentation.adapters.ComplementsListAdapter
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemBarcode
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString
import pt.xd.xdmapi.utils.transformToDouble

object CustomDialog {
    /**
     * Values for the caller argument. Only PLU_INPUT is compared in this file: it shows the
     * keyboard on the quantity field when the dialog opens, and on the action bar field when it
     * closes.
     */
    object Caller {
        const val GRID = 1
        const val PLU_INPUT = 2
        const val SEARCH_LIST = 3
    }

    /**
     * Forwards with caller 0, which matches no Caller constant, so the keyboard is hidden when the
     * dialog is dismissed.
     */
    fun get(act: Activity, item: MobileItem?, action: Int, position: Int, adapter: OrdersListAdapter)=
        get(act, item, action, position, adapter, 0, null)

    fun get(act: Activity, item: MobileItem?, action: Int, position: Int, adapter: OrdersListAdapter, caller: Int)=
        get(act, item, action, position, adapter, caller, null)

    /**
     * With action 1 and an ordinary item, the complements list is enabled. A null item turns the
     * dialog into a free-text complement entry for the row at position.
     */
    fun get(act: Activity, item: MobileItem?, action: Int, position: Int, adapter: OrdersListAdapter, caller: Int = 0, barcode: MobileItemBarcode? = null): AlertDialog {
        val inflater = act.layoutInflater
        val binding = PromptItemInfoBinding.inflate(inflater)
        val builder = AlertDialog.Builder(act)
        val db = OfflineDataProvider(act)
        // user can be null. Every later check on it tolerates null and treats a null user as not a
        // supervisor.
        val user = db.getUser(Application.employee)

        val pvp = CurrencySymbolFormatter()

        item?.let { item->
            val itemIconFile = item.getImageFile(Application.get(act).itemsImagePath)
            if (itemIconFile.exists()) {
                binding.itemIcon.visibility = View.VISIBLE
                binding.itemIcon.setImageURI(Uri.fromFile(itemIconFile))
                // Converts 120 dp to pixels with the system display metrics, so the icon is the
                // same physical size on any screen density.
                binding.itemIcon.layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, Resources.getSystem().displayMetrics).toInt()
                binding.itemIcon.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, Resources.getSystem().displayMetrics).toInt()
                binding.itemIcon.requestLayout()
            }

            // Employee 0 means nobody is logged in, so the edit button is hidden. A non-supervisor
            // sees a dimmed button that only shows a no-access toast.
            if (Application.employee != 0) {
                binding.editButton.visibility = View.VISIBLE
                if (user != null && !user.isSupervisor) {
                    binding.editButton.alpha = 0.25f
                }
            } else {
                binding.editButton.visibility = View.GONE
            }

            binding.editButton.setOnClickListener {
                if (user?.isSupervisor == true) {
                    item.callXDEditor(act, Application.employee)
                } else {
                    Toast.makeText(act, R.string.noaccess2, Toast.LENGTH_LONG).show()
                }
            }

            // The price row is shown when the item asks for a price but has no retail price and is
            // not a complement, or when the barcode carries a price. Focus goes to the price field
            // in that case, otherwise to quantity if the item asks for one.
            if ((item.askPrice && item.retailPrice1 == 0.0 && !MobileItem.isComplement(item)) ||
                (barcode != null && barcode.price != 0.0)) {
                binding.label3.visibility = View.VISIBLE
                binding.rellayout.visibility = View.VISIBLE
                binding.editText3.requestFocus()
            }
            else if (item.askQuantity) {
                binding.editText1.requestFocus()
            }
            binding.textView1.text = act.getString(R.string.plu2) + ' ' + item.id
            binding.textView2.text = item.name
            binding.textView3.text = act.getString(R.string.pvp2, pvp.getValueWithCurrencySymbol(item.retailPrice1.toTwoDecimalPlacesString()))
        } ?: run {
            // With no item there is nothing to describe, so the header lines and the edit button
            // are hidden.
            binding.textView1.visibility = View.GONE
            binding.textView2.visibility = View.GONE
            binding.textView3.visibility = View.GONE
            binding.editButton.visibility = View.GONE
        }



        // Walks up the ancestor chain until parentPosition is -1. If any ancestor is complex, the
        // quantity and price rows are hidden. Example: row 5 has parent 3, and row 3 has parent
        // -1, so only row 3 is tested.
        if (position != -2) {
            var parentPos = adapter.getRawItem(position).parentPosition
            while (parentPos != -1) {
                if (MobileItem.isComplex(adapter.getRawItem(parentPos))) {
                    binding.rellayout2.visibility = View.GONE
                    binding.label1.visibility = View.GONE
                    binding.rellayout.visibility = View.GONE
                    binding.label3.visibility = View.GONE
                    break
                }
                parentPos = adapter.getRawItem(parentPos).parentPosition
            }
        }

        binding.button1.setOnClickListener {
            try {
                // An empty field is treated as 1. The value is lowered only when it is above 1, so
                // 3 becomes 2, 1 stays 1, and 1.5 becomes 0.5.
                if (binding.editText1.text.toString().isEmpty()) binding.editText1.setText("1")
                val valor = binding.editText1.text.toString().toDouble()
                if (valor > 1) {
                    binding.editText1.setText((valor - 1).toString(4, false))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.button2.setOnClickListener {
            try {
                if (binding.editText1.text.toString().isEmpty()) binding.editText1.setText("1")
                val valor = binding.editText1.text.toString().toDouble()
                binding.editText1.setText((valor + 1).toString(4, false))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.button3.setOnClickListener {
            try {
                // The price text includes the currency symbol, so it is stripped before parsing
                // and added back after. The value is lowered only when it is at least 1, so it
                // never goes below zero.
                if (binding.editText3.text.toString().isEmpty())
                    binding.editText3.setText(pvp.getValueWithCurrencySymbol("0.0"))
                val valorDecimal: Double = pvp.getValueWithoutCurrencySymbol(binding.editText3.text.toString()).toDouble()
                if (valorDecimal >= 1) {
                    binding.editText3.setText(pvp.getValueWithCurrencySymbol((valorDecimal - 1).toTwoDecimalPlacesString()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.button4.setOnClickListener {
            try {
                if (binding.editText3.text.toString().isEmpty())
                    binding.editText3.setText(pvp.getValueWithCurrencySymbol("0.0"))
                val valorDecimal: Double = pvp.getValueWithoutCurrencySymbol(binding.editText3.text.toString()).toDouble()
                binding.editText3.setText(pvp.getValueWithCurrencySymbol((valorDecimal + 1).toTwoDecimalPlacesString()))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // Prefills the fields from the barcode, and zero fields are skipped. Barcode type 3 holds
        // a total price, so it is divided by quantity: price 6 with quantity 2 shows 3.
        barcode?.let { barcode->
            if (barcode.quantity != 0.0)
                binding.editText1.setText(barcode.quantity.toString(4, false))
            if (barcode.price != 0.0) {
                if (barcode.type == 3)
                    binding.editText3.setText(pvp.getValueWithCurrencySymbol((barcode.price / barcode.quantity).toString(2, false)))
                else
                    binding.editText3.setText(pvp.getValueWithCurrencySymbol(barcode.price.toString(2, false)))
            }
        }


        val complements = ArrayList<MobileItem>()

        // Runs after the barcode prefill, so when editing an existing row its stored quantity and
        // price replace the barcode values.
        if (position != -2) {
            binding.editText1.setText(adapter.getRawItem(position).quantity.toString(4, false))
            binding.editText3.setText(pvp.getValueWithCurrencySymbol(adapter.getRawItem(position).price.toTwoDecimalPlacesString()))
            adapter.getCustomComplement(position)?.let { customComplement ->
                binding.editText2.setText(customComplement)
            }
        }

        // Gathers the item's own complements, its family's complements and its associates, in that
        // order. getItem must return the item, or the !! throws.
        if (action == 1 && item != null && !MobileItem.isComplement(item) && !MobileItem.isComplex(item)) {
            binding.label2.visibility = View.VISIBLE
            binding.editText2.visibility = View.VISIBLE

            complements.addAll(db.getComplements(item.id!!))
            complements.addAll(db.getFamilyComplements(db.getItem(item.id!!)!!.familyId))
            complements.addAll(db.getAssociates(item.id!!))

            // A stored preference of 1 (also the default) sorts the complements by name. Any other
            // value keeps the database order.
            if (PreferenceManager.getDefaultSharedPreferences(act).getString("pref_key_itemorder", "1")!!.toInt()==1) {
                if (complements.size > 1)
                    complements.sortBy{ it.name }
            }

            if (complements.size != 0) {
                binding.listView.visibility = View.VISIBLE

                var quantity: Double
                // Initial maximum quantity for the complements adapter. Text that does not parse
                // falls back to 1.
                try {
                    quantity = binding.editText1.text.toString().toDouble()
                }catch(e:Exception){
                    e.printStackTrace()
                    quantity = 1.0
                }

                val listAdapter = ComplementsListAdapter(act, complements, adapter, position, quantity)
                binding.listView.adapter = listAdapter
                // Stops the parent scroll view from taking the touch, so the list can scroll
                // inside the dialog.
                binding.listView.setOnTouchListener { v, _ ->
                    // Disallow the touch request for parent scroll on touch of child view
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    false
                }
                Utils.setListViewHeightBasedOnChildren(binding.listView)

                binding.editText1.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    // Keeps the complements adapter's maximum in step with the quantity field.
                    // Text that does not parse gives 1.0.
                    override fun afterTextChanged(s: Editable) {
                        var newQuantity = 1.0
                        try {
                            newQuantity = binding.editText1.text.toString().toDouble()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        listAdapter.setMaxQuantity(newQuantity)
                    }
                })
            }
        }
        else if (item == null) {
            // Free-text complement entry. When editing, it is prefilled with the row's
            // additionalInfo if that is not empty.
            binding.label2.visibility = View.VISIBLE
            binding.editText2.visibility = View.VISIBLE
            if (position != -2)
                adapter.getRawItem(position).additionalInfo?.let { additionalInfo ->
                    if (additionalInfo.isNotEmpty())
                        binding.editText2.setText(additionalInfo)
                }
        }


        // The positive button gets a null listener here. The real listener is set in
        // onShowListener, so an early return on a validation error leaves the dialog open.
        val dialog = builder
                .setView(binding.root)
                .setCancelable(false)
                .setPositiveButton(R.string.insert, null)
                .setNegativeButton(R.string.cancel, null).create()

        // Enter on the quantity or price field acts as a tap on Insert.
        val onKeyListener = View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                return@OnKeyListener true
            }
            false
        }
        binding.editText1.setOnKeyListener(onKeyListener)
        binding.editText3.setOnKeyListener(onKeyListener)

        dialog.setOnShowListener {
            // The keyboard call is delayed by 25 ms after the dialog is shown.
            if (caller == Caller.PLU_INPUT) Handler().postDelayed({Device.callKeyboard(act, binding.editText1)}, 25)
            val input = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            input.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val price = pvp.getValueWithoutCurrencySymbol(binding.editText3.text.toString()).transformToDouble()
                    if (binding.editText1.text.toString().trim().isEmpty())
                        binding.editText1.setText("1")
                    val quantity = binding.editText1.text.toString().transformToDouble()


                    // Unlike the earlier ancestor walk, only the direct parent is checked here. If
                    // that parent is complex, the price check is skipped.
                    var parentIsAComplex = false
                    if (position!=-2 && adapter.getRawItem(position).parentPosition != -1)
                        if (MobileItem.isComplex(adapter.getRawItem(adapter.getRawItem(position).parentPosition)))
                            parentIsAComplex = true

                    // A free-text complement is added with code 8 and attached to the parent of
                    // position, then the dialog closes.
                    if (item == null) {
                        val editTextString = binding.editText2.text.toString().trim { it <= ' ' }
                        adapter.addCustomComplement(position, 8, quantity, editTextString, adapter.getParentPosition(position))
                        dialog.dismiss()
                        return
                    }

                    if (item.askPrice && price == 0.0 && item.retailPrice1 == 0.0 && !MobileItem.isComplement(item) && !parentIsAComplex) {
                        Toast.makeText(act, R.string.priceisnecessary, Toast.LENGTH_SHORT).show()
                        binding.editText3.requestFocus()
                        return
                    }

                    // A new line needs a positive quantity. An existing row with quantity 0 or
                    // less is instead discarded in the else branch below.
                    if (quantity <= 0 && position==-2) {
                        Toast.makeText(act, R.string.quantityisnecessary, Toast.LENGTH_SHORT).show()
                        return
                    }

                    if (quantity > 0) {
                        var canInsert = true

                        // For a new line, canInsert becomes false if free text was typed or any
                        // listed complement's checkbox is checked. The flag is passed as addItem's
                        // last argument.
                        if (position == -2) {
                            canInsert = binding.editText2.text.toString().trim { it <= ' ' }.isEmpty()

                            if (canInsert && binding.listView.childCount!=0) {
                                for (i in 0 until binding.listView.childCount) {
                                    val view = Utils.getViewByPosition(i, binding.listView).findViewById<CheckBox>(R.id.checkBox)
                                    if (view.isChecked) {
                                        canInsert = false
                                        break
                                    }
                                }
                            }
                        }

                        // The returned newPosition becomes the parent for the complements and
                        // custom text added below.
                        val newPosition = adapter.addItem(position, item.id!!, item.type, quantity, price, canInsert)
                        if (binding.listView.childCount!=0) {
                            val complementsAdapter = binding.listView.adapter as ComplementsListAdapter
                            // The adapter's quantity array is indexed the same way as complements.
                            // A zero quantity discards that complement's row under position. Type
                            // 0 complements are added as separate lines priced 0. Other types are
                            // added with code 3 under newPosition.
                            for (x in 0 until complementsAdapter.quantity.size) {
                                val complement = complements[x]
                                if (complementsAdapter.quantity[x] == 0.0) {
                                    adapter.discard(adapter.getComplementPosition(position, complements[x].id!!), false)
                                }
                                else {
                                    if (complement.type == 0)
                                        adapter.addItem(-2, complement.id!!, complement.type, complementsAdapter.quantity[x], 0.0, true)
                                    else
                                        adapter.addComplement(-2, complement.id!!, 3, complementsAdapter.quantity[x], newPosition)
                                }
                            }
                        }
                        val editTextString = binding.editText2.text.toString().trim { it <= ' ' }
                        // Non-empty text adds a custom complement under newPosition. Empty text
                        // discards any custom complement the row at position already had.
                        if (editTextString.isNotEmpty()) {
                            adapter.addCustomComplement(-2, 8, quantity, editTextString, newPosition)
                        } else { //Apagar
                            adapter.discard(adapter.getCustomComplementPosition(position), false)
                        }
                    }
                    else if (position != -2) {
                        adapter.discard(position, false)
                    }
                    dialog.dismiss()
                }
            })
        }

        // This is an exact class comparison, so subclasses of OrderActivity get no dismiss
        // listener.
        if (act.javaClass == OrderActivity::class.java) {
            dialog.setOnDismissListener {
                (act as OrderActivity).apply {
                    if (caller == Caller.PLU_INPUT)
                        Device.callKeyboard(act, this.binding.customActionBar.editText)
                    else
                        Device.hideKeyboard(act, currentFocus)
                    // Clears the activity's open-dialog flag and redraws the order list.
                    alertDialogOpen = false
                    showList()
                }
            }
        }
        return dialog
    }

    /**
     * Wraps the library's user dialog. When logout is allowed, the logout button resets the
     * employee to 0, broadcasts "UserChanged" and finishes the activity.
     */
    operator fun get(act: Activity, user: MobileUser, logoutAvailable: Boolean): AlertDialog {
        val builder = pt.xd.xdmapi.views.CustomDialog.get(act, user, OfflineDataProvider(act).getUser(Application.employee), Application.get(act).usersImagePath)
        if (logoutAvailable)
            builder.setNegativeButton(R.string.logout) { _, _ ->
                Application.employee = 0
                Application.get(act).sendBroadcast(Intent("UserChanged"))
                act.finish()
            }
        return builder.create()
    }
}
