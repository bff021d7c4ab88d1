/*
 * Builds the Android dialogs used while taking orders: a user dialog with an optional logout, and
 * an item dialog that edits one row of an OrdersListAdapter. The item dialog fills its quantity,
 * price and note fields from a scanned barcode or from the existing row (position -2 means a new
 * row). When action is 1 it also lists the item's complements, associates and family complements.
 * The Insert button is swapped out in the show listener, so its handler validates the input before
 * calling addItem, addComplement, addCustomComplement or discard on the adapter. When the host is
 * an OrderActivity, dismissing the dialog resets its keyboard and list state.
 */
package com.belberen.xdorders.views

import android.annotation.SuppressLint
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

import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.adapters.ComplementsListAdapter
import com.belberen.xdorders.databinding.PromptItemInfoBinding
import com.belberen.xdorders.use_cases.order.OrderActivity
import com.belberen.xdorders.use_cases.order.OrdersListAdapter
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItem.Companion.isComplement
import pt.xd.xdmapi.entities.MobileItem.Companion.isComplex
import pt.xd.xdmapi.entities.MobileItemBarcode
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.utils.transformToDouble
import pt.xd.xdmapi.utils.Utils

object CustomDialog {
    /**
     * Values for the caller argument; of these, only PLU_INPUT changes behaviour in this object
     * (keyboard on show and on dismiss).
     */
    object Caller{
        const val GRID = 1
        const val PLU_INPUT = 2
        const val SEARCH_LIST = 3
    }

    /**
     * Starts from the library's user dialog builder and adds a logout button only when asked.
     * Logout sets Application.employee to 0 before sending the "UserChanged" broadcast, so
     * receivers already see no employee, and then finishes the activity.
     */
    @SuppressLint("CheckResult")
    fun get(act : Activity, user: MobileUser, logoutAvailable : Boolean): AlertDialog{
        val builder = pt.xd.xdmapi.views.CustomDialog.get(act, user, OfflineDataProvider(act).getUser(Application.employee), Application.get(act).usersImagePath)
        if(logoutAvailable) {
            builder.setNegativeButton(R.string.logout) { _, _ ->
                Application.employee = 0
                Application.get(act).sendBroadcast(
                    Intent(
                        "UserChanged"
                    )
                )
                act.finish()
            }
        }
        return builder.create()
    }

    /**
     * Opens the item dialog with caller 0, which matches no Caller value, and with no barcode.
     */
    fun get(act: Activity, item: MobileItem?, action: Int, position: Int, adapter: OrdersListAdapter): AlertDialog {
        return get(act, item, action, position, adapter, 0)
    }

    /**
     * Fills in only the barcode as null.
     */
    fun get(act: Activity, item: MobileItem?, action: Int, position: Int, adapter: OrdersListAdapter, caller: Int): AlertDialog {
        return get(act, item, action, position, adapter, caller, null)
    }

    /**
     * Builds the item dialog. A null item means the dialog only edits a free-text note. A position
     * of -2 means a new row; any other value is an existing adapter row and is read through
     * getRawItem. The returned dialog is created but not shown.
     */
    @SuppressLint("CheckResult")
    fun get(act : Activity, item: MobileItem?, action: Int, position: Int, adapter: OrdersListAdapter, caller: Int = 0, barcode: MobileItemBarcode? = null) : AlertDialog{
        val layoutInflater = act.layoutInflater
        val binding: PromptItemInfoBinding = PromptItemInfoBinding.inflate(layoutInflater)

        val builder = AlertDialog.Builder(act)
        val provider = OfflineDataProvider(act)
        val user = provider.getUser(Application.employee)

        if(item != null) {
            val image = item.getImageFile(Application.get(act).itemsImagePath)
            if(image.exists()){
                binding.itemIcon.visibility = View.VISIBLE
                binding.itemIcon.setImageURI(Uri.fromFile(image))
                // The icon is sized to 120 dp, turned into pixels with the system display metrics;
                // at density 2.0 that is 240 px for each side.
                binding.itemIcon.layoutParams.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    120f, Resources.getSystem().displayMetrics).toInt()
                binding.itemIcon.layoutParams.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    120f, Resources.getSystem().displayMetrics).toInt()
                binding.itemIcon.requestLayout()
            }
            // The edit button shows whenever an employee is logged in, and is dimmed for
            // non-supervisors. It still takes clicks, and only a supervisor's click opens the
            // editor; anyone else, or a user that was not found, gets a toast.
            if(Application.employee != 0) {
                binding.editButton.visibility = View.VISIBLE
                if(user != null && !user.isSupervisor) binding.editButton.alpha = 0.25f
            }else{
                binding.editButton.visibility = View.GONE
            }
            binding.editButton.setOnClickListener {
                if(user != null && user.isSupervisor) {
                    item.callXDEditor(act, Application.employee)
                }else{
                    Toast.makeText(
                        act, R.string.noaccess2,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // The price row is shown and focused when the item asks for a price but has no retail
            // price and is not a complement, or when the barcode carries a price. Otherwise the
            // quantity field gets focus when the item asks for a quantity.
            if((item.askPrice && item.retailPrice1 == 0.0 && !isComplement(item)) ||
                (barcode != null && barcode.price != 0.0)
            ) {
                binding.label3.visibility = View.VISIBLE
                binding.rellayout.visibility = View.VISIBLE
                binding.editText3.requestFocus()
            }else if (item.askQuantity) {
                binding.editText1.requestFocus()
            }

            binding.textView1.text = act.getString(R.string.plu2) + " " + item.id
            binding.textView2.text = item.name
            binding.textView3.text = (act.getString(R.string.pvp2) + " " + toString(
                item.retailPrice1, 2, true
            ) + Application.getMobileSettings(act).currencyInfo.currency)
        }else{
            binding.textView1.visibility = View.GONE
            binding.textView2.visibility = View.GONE
            binding.textView3.visibility = View.GONE
            binding.editButton.visibility = View.GONE
        }

        // For an existing row, this walks up the parentPosition chain until -1. If any ancestor is
        // complex, the row is a sub-complement, and its quantity and price rows are hidden.
        var isSubComplement = false
        if(position != -2){
               var parent = adapter.getRawItem(position).parentPosition
            while(parent != -1){
                if (isComplex(adapter.getRawItem(parent))) {
                    isSubComplement = true
                    break
                }
                parent = adapter.getRawItem(parent).parentPosition
            }
        }

        if(isSubComplement){
            binding.rellayout2.visibility = View.GONE
            binding.label1.visibility = View.GONE
            binding.rellayout.visibility = View.GONE
            binding.label3.visibility = View.GONE
        }

        // Decreases the quantity by 1 only while it is above 1: 3 becomes 2, 1 stays 1, and 1.5
        // becomes 0.5. An empty field counts as 1, and text that cannot be parsed is only logged.
        binding.button1.setOnClickListener {
            try {
                if (binding.editText1.text.toString().isEmpty()) binding.editText1.setText("1")
                var num = binding.editText1.text.toString().toDouble()
                if (num > 1) {
                    num -= 1.0
                    binding.editText1.setText(
                        toString(
                            num,
                            4,
                            false
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Increases the quantity by 1, treating an empty field as 1, so the first press gives 2.
        binding.button2.setOnClickListener {
            try {
                if (binding.editText1.text.toString().isEmpty()) binding.editText1.setText("1")
                var num = binding.editText1.text.toString().toDouble()
                num += 1.0
                binding.editText1.setText(
                    toString(
                        num,
                        4,
                        false
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Takes off the currency suffix before parsing and adds it back after formatting. The
        // price goes down only while it is at least 1.0, so it never becomes negative.
        binding.button3.setOnClickListener {
            try {
                if (binding.editText3.text.toString().isEmpty()) binding.editText3.setText(
                    "0.0" + Application.getMobileSettings(
                        act
                    ).currencyInfo.currency
                )
                var num = binding.editText3.text.toString().replace(
                    Application.getMobileSettings(
                        act
                    ).currencyInfo.currency, ""
                ).toDouble()
                if (num >= 1.0) {
                    num -= 1.0
                    binding.editText3.setText(
                        toString(
                            num,
                            2,
                            true
                        ) + Application.getMobileSettings(act).currencyInfo.currency
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Raises the price by 1; an empty field starts at 0.0, so the first press gives 1.
        binding.button4.setOnClickListener {
            try {
                if (binding.editText3.text.toString().isEmpty()) binding.editText3.setText(
                    "0.0" + Application.getMobileSettings(
                        act
                    ).currencyInfo.currency
                )
                var num = binding.editText3.text.toString().replace(
                    Application.getMobileSettings(
                        act
                    ).currencyInfo.currency, ""
                ).toDouble()
                num += 1.0
                binding.editText3.setText(
                    toString(
                        num,
                        2,
                        true
                    ) + Application.getMobileSettings(act).currencyInfo.currency
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Barcode values fill only the fields whose barcode value is non-zero. For type 3 the
        // price field gets price divided by quantity: a price of 6.0 with a quantity of 2.0 shows
        // 3.00.
        if(barcode != null) {
            if(barcode.quantity != 0.0)
                binding.editText1.setText(toString(barcode.quantity, 4, false))
            if(barcode.price != 0.0) {
                if(barcode.type == 3)
                    binding.editText3.setText(toString((barcode.price / barcode.quantity), 2, false) + Application.getMobileSettings(act).currencyInfo.currency)
                else
                    binding.editText3.setText(toString(barcode.price, 2, false) + Application.getMobileSettings(act).currencyInfo.currency)
            }
        }

        val array = ArrayList<MobileItem>()

        // This runs after the barcode prefill, so an existing row's quantity and price replace any
        // barcode values. The row's custom complement text, if there is one, goes into the note
        // field.
        if(position != -2) {
            binding.editText1.setText(toString(adapter.getRawItem(position).quantity, 4, false))
            binding.editText3.setText(toString(adapter.getRawItem(position).price, 2, true) + Application.getMobileSettings(act).currencyInfo.currency)

            val customComplement = adapter.getCustomComplement(position)
            if(customComplement != null)
                binding.editText2.setText(customComplement)
        }

        // The complement list is built in one order: the item's complements, then family
        // complements, then associates. The Insert handler reads array[i] next to the list
        // adapter's quantity[i], so the array must not be changed after the adapter is built.
        if(action == 1 && item != null && !isComplement(item) && !isComplex(item)){
            binding.label2.visibility = View.VISIBLE
            binding.editText2.visibility = View.VISIBLE

            //obter complementos como opções
            array.addAll(provider.getComplements(item.id!!))

            //obter complementos da família
            array.addAll(provider.getFamilyComplements(provider.getItem(item.id!!)!!.familyId))

            //obter associados
            array.addAll(provider.getAssociates(item.id!!))

            // The preference defaults to "1", so the list is sorted by name unless the preference
            // is set to something else. Sorting happens before the adapter is built, which keeps
            // the indices lined up.
            if (PreferenceManager.getDefaultSharedPreferences(act).getString("pref_key_itemorder", "1")!!.toInt() == 1 && array.size > 1) {
                array.sortBy { it.name }
            }

            if (array.size != 0) {
                binding.listView.visibility = View.VISIBLE
                // The adapter's maximum quantity starts from the quantity field, or 1.0 when it
                // cannot be parsed. The TextWatcher below keeps that maximum in step with later
                // edits.
                val list = ComplementsListAdapter(
                    act,
                    array,
                    adapter,
                    position,
                    try { binding.editText1.text.toString().toDouble() } catch (e: Exception) { e.printStackTrace(); 1.0 })

                binding.listView.adapter = list

                binding.listView.setOnTouchListener { v, event ->
                    // Disallow the touch request for parent scroll on touch of child view
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    // Returning false lets the ListView still handle the touch itself after the
                    // parent has been stopped from taking it.
                    false
                }
                // Sizes the ListView to fit all its rows, so every row's view exists when the
                // Insert handler reads the checkboxes and the list adapter's quantities.
                Utils.setListViewHeightBasedOnChildren(binding.listView)
                binding.editText1.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        list.maxQuantity = try {
                            binding.editText1.text.toString().toDouble()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            1.0
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }
                })
            }
        }else if(item == null){
            // Note-only mode shows just the note field, filled from the row's additionalInfo when
            // it is not empty.
            binding.label2.visibility = View.VISIBLE
            binding.editText2.visibility = View.VISIBLE

            if(position != -2) {
                val str = adapter.getRawItem(position).additionalInfo
                if (str?.isNotEmpty() == true)
                    binding.editText2.setText(str)
            }
        }

        // setCancelable(false) means only the buttons can close the dialog. The Insert listener is
        // null here because the real handler is set once the dialog is shown.
        val alertDialog = builder.setView(binding.root)
            .setCancelable(false)
            .setPositiveButton(R.string.insert, null)
            .setNegativeButton(R.string.cancel, null)
            .create()

        // Enter pressed in the quantity or price field clicks the Insert button, so it goes
        // through the same checks.
        val keyListener = View.OnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                true
            } else false
        }

        binding.editText1.setOnKeyListener(keyListener)
        binding.editText3.setOnKeyListener(keyListener)

        //substituir o clique do botão inserir após mostrar o diálogo, para validar antes de fechar
        alertDialog.setOnShowListener{
            // For PLU_INPUT, the soft keyboard is opened for the quantity field 25 ms after the
            // dialog appears.
            if(caller == Caller.PLU_INPUT){
                Handler().postDelayed({
                    Device.callKeyboard(act, binding.editText1)
                }, 25)
            }

            val button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                // Reads price and quantity when Insert is clicked; a blank quantity is written
                // back as 1 before it is parsed.
                val price = binding.editText3.text.toString().replace(Application.getMobileSettings(act).currencyInfo.currency, "").transformToDouble()
                if(binding.editText1.text.toString().trim().isEmpty()) {
                    binding.editText1.setText("1")
                }
                val qtt = binding.editText1.text.toString().transformToDouble()

                // Unlike the earlier ancestor walk, this check looks only at the row's direct
                // parent.
                val isSubComplement = position != -2 && adapter.getRawItem(position).parentPosition != -1 && isComplex(adapter.getRawItem(adapter.getRawItem(position).parentPosition))

                // In note-only mode the text, trimmed of spaces and control characters, is added
                // with type 8 under the row's parent position, and the dialog closes.
                if(item == null){
                    adapter.addCustomComplement(position, 8, qtt, binding.editText2.text.toString().trim { it <= ' ' }, adapter.getParentPosition(position))
                    alertDialog.dismiss()
                    return@setOnClickListener
                }

                // A price is required only for an item that asks for one, has no retail price, is
                // not a complement or sub-complement, and still has a price of 0.
                if(item.askPrice && price == 0.0 && item.retailPrice1 == 0.0 && !isComplement(item) && !isSubComplement){
                    Toast.makeText(act, R.string.priceisnecessary, Toast.LENGTH_SHORT).show()
                    binding.editText3.requestFocus()
                    return@setOnClickListener
                }

                // A new row needs a positive quantity. For an existing row, a zero or negative
                // quantity instead discards the row further down.
                if(qtt <= 0.0 && position == -2){
                    Toast.makeText(act, R.string.quantityisnecessary, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                if(qtt > 0.0) {
                    // Existing rows always pass custom as true; for new rows the rule is worked
                    // out below.
                    var custom = true
                    if (position == -2) {
                        // true only when no note was typed and no listed complement is checked
                        val isNotEmpty = binding.editText2.text.toString().trim { it <= ' ' }.isNotEmpty()
                        custom = !isNotEmpty && (binding.listView.childCount == 0 || !(0 until binding.listView.childCount).map { i ->
                            Utils.getViewByPosition(i, binding.listView).findViewById<CheckBox>(
                                R.id.checkBox
                            )
                        }.any { it.isChecked })
                    }

                    // addItem returns the row's position, and that position is the parent for the
                    // complements and the note added after it.
                    val newPosition = adapter.addItem(position, item.id!!, item.type, qtt, price, custom)
                    // Rows are present only when the complement list was filled. Each quantity
                    // index matches array[i]. A complement of type 0 is added as its own row with
                    // price 0. Other types become a type 3 complement under newPosition. A zero
                    // quantity discards that complement from the row instead.
                    if (binding.listView.childCount != 0) {
                        //Para adicionar complementos como items complementares ao pai.
                        val listAdapter = binding.listView.adapter as ComplementsListAdapter
                        for (i in 0 until listAdapter.quantity.size) {
                            val complement = array[i]

                            //Para criar items complementares:
                            if (listAdapter.quantity[i] != 0.0) {
                                if (complement.type == 0)
                                    adapter.addItem(
                                        -2,
                                        complement.id!!,
                                        complement.type,
                                        listAdapter.quantity[i],
                                        0.0,
                                        true
                                    )
                                else
                                    adapter.addComplement(
                                        -2,
                                        complement.id!!,
                                        3,
                                        listAdapter.quantity[i],
                                        newPosition
                                    )
                            } else {
                                adapter.discard(adapter.getComplementPosition(position, array[i].id!!), false)
                            }
                        }
                    }

                    // A non-empty note becomes a type 8 custom complement under the row; an empty
                    // note discards the row's existing custom complement.
                    if (binding.editText2.text.toString().trim { it <= ' ' }.isNotEmpty())
                        adapter.addCustomComplement(
                            -2,
                            8,
                            qtt,
                            binding.editText2.text.toString().trim { it <= ' ' },
                            newPosition
                        )
                    else adapter.discard(adapter.getCustomComplementPosition(position), false)
                }else if(position != -2){
                    adapter.discard(position, false)
                }
                alertDialog.dismiss()
            }
        }

        // The class must match OrderActivity exactly, so a subclass gets no dismiss listener. On
        // dismiss, PLU_INPUT returns the keyboard to the action bar's edit text and other callers
        // hide it. The activity's alertDialogOpen flag is then cleared and its list is shown
        // again.
        if(act::class.java == OrderActivity::class.java) {
            alertDialog.setOnDismissListener {
                (act as OrderActivity).let {
                    if(caller == CustomDialog.Caller.PLU_INPUT){
                        Device.callKeyboard(act, it.binding.customActionBar.editText)
                    }else{
                        Device.hideKeyboard(act, act.currentFocus)
                    }
                    it.alertDialogOpen = false
                    it.showList()
                }
            }
        }
        return alertDialog
    }
}
