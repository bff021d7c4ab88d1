/*
 * Backs a ListView of order rows kept in one flat list. Each row points to its parent by index
 * through parentPosition, which is -1 for top-level rows, so complements, menu lines and pizza
 * parts sit after their parent. The add methods insert new rows or merge into existing ones.
 * increaseQuantity and decreaseQuantity keep child quantities within parent-derived limits by
 * recursing through limitChildren, checkMenuLineItems and checkPizzaItems. When a secondary list
 * is supplied, quantity moves between the two lists, matched by row id, instead of being created
 * or destroyed. getView picks a layout by mode, indents each row by its depth and wires the +, −
 * and delete buttons back to these methods.
 */
package com.belberen.xdorders.presentation.ui.order

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.entities.addSafely
import com.belberen.xdorders.domain.entities.removeSafely
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.CurrencySymbolFormatter
import com.belberen.xdorders.presentation.adapters.CancellationReasonsListViewAdapter
import com.belberen.xdorders.presentation.custom_views.ItemSelectionDialog
import com.belberen.xdorders.presentation.ui.list_orders.ListOrdersActivity
import com.belberen.xdorders.presentation.ui.menu_combo.MenuComboDialog
import com.belberen.xdorders.presentation.ui.void_orders.VoidOrdersActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.CancellationReason
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileMenuComposition
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobilePizzaConfig
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.utils.setTint
import pt.xd.xdmapi.utils.toString
import pt.xd.xdmapi.utils.toTwoDecimalPlacesString

class OrdersListAdapter : BaseAdapter {

    /**
     * The rows shown by the adapter. Rows refer to each other by index here, so inserting or
     * removing a row changes what every later parentPosition points at.
     */
    var listItems: ArrayList<MobileOrder>

    /**
     * Host activity. It inflates views, builds dialogs and is cast to MenuComboDialog when a menu
     * or pizza page is complete.
     */
    private val act: Activity
    /**
     * One of the Mode constants. It chooses the row layout, the minimum quantity in
     * decreaseQuantity and how the delete button behaves.
     */
    private val mode: Int
    /**
     * Set only when the host's class is exactly OrderActivity. notifyDataSetChanged then scrolls
     * that activity's list to the bottom.
     */
    private var actOrders: OrderActivity? = null
    /**
     * Optional listener that receives transferInt(0) after every notifyDataSetChanged.
     */
    private var toActivity: SendDataFromAsyncTaskToActivity? = null
    /**
     * Secondary list. When it is non-null, decreases move quantity into it and increases take
     * quantity back from it, with rows paired by id.
     */
    private var listItems2: ArrayList<MobileOrder>? = null
    private val dataProvider: OfflineDataProvider
    private val prefs: SharedPreferences
    /**
     * Read once from "pref_key_complementscanexceed" at construction. When true, complements may
     * grow past their parent's quantity. A preference change after construction does not reach an
     * existing adapter.
     */
    private val canExceedParent: Boolean
    /**
     * Reasons offered before voiding. A null or empty list turns the reason dialog off (see
     * cancellationReasonsAreEnabled).
     */
    private val cancellationReasons: List<CancellationReason>?
    private lateinit var cancellationReasonsChoiceDialog: ItemSelectionDialog
    /**
     * Used only in BOARD_INFO_ACTIVITY mode. When false, getView hides the status text and its
     * separator.
     */
    var showStatus = true



    /**
     * Values for the mode constructor argument. getView maps several of them to a shared layout.
     */
    object Mode {
        const val ORDERS_ACTIVITY = 0
        const val SUBTOTAL_ACTIVITY = 1
        const val LIST_ORDERS_ACTIVITY = 2
        const val ACTION_ACTIVITY = 3
        const val VOID_ORDERS_ACTIVITY = 4
        const val PARTIAL_PAY_ACTIVITY = 5
        const val TRANSFER_ACTIVITY = 6
        const val CUSTOMER_SUBTOTAL_ACTIVITY = 7
        const val MENU_COMBO_DIALOG = 8
        const val BOARD_INFO_ACTIVITY = 9
    }

    /**
     * Caches a row's child views. title and counter use hard casts, so every layout must have
     * them. The other views use safe casts and stay null when the inflated layout lacks them;
     * getView checks each one before use.
     */
    class ViewHolder(view: View) {

        val title: TextView = view.findViewById<View>(R.id.name) as TextView
        val counter: TextView
        val price: TextView?
        val discount: TextView?
        val description: TextView?
        val separator: View?
        val separator2: View?
        val deleteImg: ImageView?
        val increaseQttImg: ImageView?
        val decreaseQttImg: ImageView?

        init {
            counter = view.findViewById<View>(R.id.counter) as TextView
            price = view.findViewById<View>(R.id.price) as? TextView
            discount = view.findViewById<View>(R.id.discount) as? TextView
            description = view.findViewById<View>(R.id.description) as? TextView
            separator = view.findViewById(R.id.separator)
            separator2 = view.findViewById(R.id.separator2)
            deleteImg = view.findViewById<View>(R.id.delete) as? ImageView
            increaseQttImg = view.findViewById<View>(R.id.increaseQtt) as? ImageView
            decreaseQttImg = view.findViewById<View>(R.id.decreaseQtt) as? ImageView
        }


    }


    /**
     * Base constructor. It sets up the data provider, cancellation reasons and preferences. The
     * overloads chain into it and add the secondary list and the listener afterwards.
     */
    constructor(act: Activity, listItems: ArrayList<MobileOrder>, mode: Int) {
        this.act = act
        this.listItems = listItems
        dataProvider = OfflineDataProvider(act)
        cancellationReasons = Application.getMobileSettings(act).cancellationReasons

        // Exact class comparison, so a subclass of OrderActivity would not enable auto-scrolling.
        if (act.javaClass == OrderActivity::class.java!!) {
            actOrders = act as OrderActivity
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(act)
        canExceedParent = prefs.getBoolean("pref_key_complementscanexceed", false)
        this.mode = mode
    }

    constructor(act: Activity, listItems: ArrayList<MobileOrder>, listItems2: ArrayList<MobileOrder>, mode: Int) : this(act, listItems, mode) {
        this.listItems2 = listItems2
    }

    constructor(act: Activity, listItems: ArrayList<MobileOrder>, listItems2: ArrayList<MobileOrder>, toActivity: SendDataFromAsyncTaskToActivity, mode: Int) : this(act, listItems, listItems2, mode) {
        this.toActivity = toActivity
    }

    /**
     * Returns the top-level ancestor of the last non-complement row, or -1 when every row is a
     * complement. For example, suppose the rows are menu(0, parent -1), line item(1, parent 0) and
     * complement(2, parent 1). The backward scan stops at 1, the climb goes 1→0, and 0 is
     * returned. The menu, pizza and complement add methods use this as the row that new children
     * attach to.
     */
    private fun getLastParentPosition(): Int {
        var tempPosition = listItems.size - 1   //  assume that no other parent has been added after the complement

        // find the last item that is not a complement, -1 if there is none
        while (tempPosition >= 0) {
            if (!MobileItem.isComplement(listItems[tempPosition]))
                break
            tempPosition--
        }

        if (tempPosition == -1)
            return -1

        // climb up to the topmost parent
        var oldPosition = tempPosition
        var newPosition = listItems[tempPosition].parentPosition
        // Follows parentPosition links until reaching a row with no parent.
        while (newPosition != -1) {
            oldPosition = newPosition
            newPosition = listItems[oldPosition].parentPosition
        }

        return oldPosition
    }


    /**
     * Besides refreshing the list, scrolls the OrderActivity list to the bottom and notifies the
     * listener. This runs on every public mutation that reaches it.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        if (actOrders != null) {
            val listView = actOrders!!.binding.listView
            Utils.scrollListViewToBottom(listView)
        }
        toActivity?.transferInt(0)
    }

    /**
     * True when some ancestor within five levels is a complex item. Such rows get no +/− buttons,
     * and getOrder never merges into them.
     */
    private fun isLimitedByAComplex(position: Int): Boolean {
        return getComplexId(position) != null
    }

    /**
     * Walks up from the row's parent and returns the itemId of the first complex ancestor, or
     * null. The walk stops after five hops or when an index is out of range, so a cyclic parent
     * chain cannot loop forever.
     */
    private fun getComplexId(position: Int): String? {
        var tempPosition = listItems[position].parentPosition
        var tryAux = 0
        var complexId: String? = null

        while (tempPosition != -1 && tempPosition < listItems.size) {

            if (++tryAux > 5) break

            val order = listItems[tempPosition]

            if (MobileItem.isComplex(order)) {
                complexId = listItems[tempPosition].itemId
                break
            }

            tempPosition = listItems[tempPosition].parentPosition
        }
        return complexId
    }

    /**
     * Returns the row that a new quantity should go into. If joining is allowed and the last row
     * has the same itemId and price, is not under a complex and its item groups on orders (or is
     * unknown), that row is removed from the list and returned, so the caller can add to its
     * quantity and append it again. Otherwise it returns a fresh MobileOrder with default fields.
     */
    private fun getOrder(itemId: String, price: Double, tryToJoin: Boolean): MobileOrder {
        val order: MobileOrder
        if (listItems.size == 0 || !tryToJoin) {
            order = MobileOrder()
            return order
        } else {
            val lastPosition = listItems.size - 1
            val item = dataProvider.getItem(itemId, act)

            return if (listItems[lastPosition].itemId != null && listItems[lastPosition].itemId == itemId &&
                    listItems[lastPosition].price == price && !isLimitedByAComplex(lastPosition) &&
                    (item == null || item.groupOnOrders)
                    ) {
                order = listItems[listItems.size - 1]
                // Removing the row before returning lets callers append the returned order at the
                // end without producing a duplicate.
                listItems.removeSafely(listItems.size - 1)
                order
            } else {
                order = MobileOrder()
                order
            }
        }
    }

    /**
     * Linear scan for any row whose parentPosition equals position.
     */
    private fun hasChildren(position: Int): Boolean {
        var hasChildren = false

        for (i in 0 until listItems.size) {
            if (listItems[i].parentPosition == position) {
                hasChildren = true
                break
            }
        }
        return hasChildren
    }

    /**
     * Enforces child ≤ parent.quantity × child.ratio for the direct children of _position, and
     * applies the same rule to each trimmed child's own children. whichList 2 moves the excess
     * into listItems2. Any other value either deletes the row with all descendants (mayDelete) or
     * simply clips the children.
     */
    private fun limitChildren(whichList: Int, _position: Int, mayDelete: Boolean) {
        var position = _position
        var i = 0
        var tempQuantity: Double

        val order = listItems[position]

        if (whichList == 2) {
            val listSize = listItems.size
            // Only rows after the parent are scanned, because children always follow their parent
            // in the list.
            while (++position < listSize) {

                val order2 = listItems[position]

                // Example: the parent drops from 3 to 1 and a child with ratio 2 holds 5. The
                // limit is 1 × 2 = 2, so the excess is 3, which goes to listItems2, and the child
                // is clipped to 2.
                if (order2.parentPosition == _position && order2.quantity > order.quantity * order2.ratio) {
                    tempQuantity = order2.quantity - order.quantity * order2.ratio

                    val listSize2 = listItems2!!.size
                    var alreadyInList2 = false
                    i = 0
                    var newSpotPosition = -1
                    while (i < listSize2) {
                        val order3 = listItems2!![i]

                        // Records where the parent's counterpart sits in listItems2, so that a
                        // newly copied child can point at it. The scan breaks on the first id
                        // match for the child, so only a parent found earlier in listItems2 is
                        // recorded.
                        if (order3.id == order.id)
                            newSpotPosition = i

                        if (order3.id == order2.id) {
                            order3.quantity = order3.quantity + tempQuantity
                            alreadyInList2 = true
                            break
                        }
                        ++i
                    }

                    // No counterpart exists yet, so a copy carrying just the excess is added. Its
                    // parentPosition is -1 when the parent's counterpart was not seen.
                    if (!alreadyInList2) {
                        val temporder = order2.copy()
                        temporder.quantity = tempQuantity
                        temporder.parentPosition = newSpotPosition
                        listItems2!!.add(temporder)
                    }

                    order2.quantity = order.quantity * order2.ratio
                    limitChildren(whichList, position, false)
                }
            }
        } else {
            // Deletes the subtree from the end backwards. Descendants are removed before the row
            // itself, and removing later rows first leaves the earlier indices still valid during
            // the walk.
            if (mayDelete) {
                var max = listItems.size - 1
                if (position <= max) {
                    do {
                        val order2 = listItems[max]

                        if (order2.parentPosition == position)
                            limitChildren(whichList, max, true)

                        --max
                    } while (max >= position)
                }
                listItems.removeSafely(position)

            } else {
                // Children are clipped unless complements may exceed their parent. Parents of
                // itemType 4 or 6 always clip their children, whatever the preference says.
                if (!canExceedParent || order.itemType == 4 || order.itemType == 6) {
                    val listSize = listItems.size
                    var position2 = position

                    while (++position2 < listSize) {

                        val order2 = listItems[position2]

                        if (order2.parentPosition == position && order2.quantity > order.quantity * order2.ratio) {

                            order2.quantity = order.quantity * order2.ratio
                            limitChildren(whichList, position2, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds ratio × quantity to each direct child of position, going through increaseQuantity so
     * the children's own limits and children are handled. The scan stops at the next top-level
     * row, which ends the parent's block.
     */
    private fun increaseChildren(position: Int, quantity: Double) {

        var i = position
        val listSize = listItems.size

        while (++i < listSize) {

            val order = listItems[i]

            if (order.parentPosition == position) {
                increaseQuantity(i, order.ratio * quantity)
            } else if (order.parentPosition == -1) {
                break
            }
        }
    }

    /**
     * Raises a row's quantity within limits and then refreshes. With a secondary list, quantity is
     * pulled back from the matching secondary row. Without one, a child of a menu is capped at
     * menu quantity × the composition's lineItems, other children are capped at the parent's
     * quantity unless canExceedParent is set, and top-level rows grow freely. Complex rows also
     * grow their children by the same amount.
     */
    fun increaseQuantity(position: Int, amount: Double) {
        val order = listItems[position]

        // Rows of itemType 4 cannot be increased when the server setting "assigntomenu" is "1".
        // The method returns without refreshing.
        if (order.itemType == 4 && dataProvider.getServerSetting("assigntomenu") == "1") {
            return
        }

        if (listItems2 != null) {
            for (temporder in listItems2!!) {   // get new order
                // The secondary row is matched by the row's id.
                if (temporder.id == order.id) {
                    // Takes at most what the secondary row holds. For example, if the secondary
                    // row has 1 and amount is 2, the row gains 1 and the secondary row drops to 0
                    // and is removed.
                    if (temporder.quantity - amount >= 0) {
                        order.quantity = order.quantity + amount
                        temporder.quantity = temporder.quantity - amount
                    } else {
                        order.quantity = order.quantity + temporder.quantity
                        temporder.quantity = 0.0
                    }

                    if (temporder.quantity == 0.0)
                        // Removing inside the for-each is followed immediately by break, so
                        // iteration never continues over the changed list.
                        listItems2!!.remove(temporder)

                    order.time = System.currentTimeMillis()
                    break
                }
            }

        } else {
            if (order.parentPosition != -1) {
                val parentItem = listItems[order.parentPosition]

                if (MobileItem.isMenu(parentItem) && order.itemId != null && listItems[order.parentPosition].itemId != null) {
                    val menuComposition = dataProvider.getMenuComposition(listItems[order.parentPosition].itemId!!, order.itemId!!, order.lineLevel)
                    val menuQuantity = listItems[order.parentPosition].quantity

                    // Example: the menu quantity is 2 and lineItems is 1, so the cap is 2. A row
                    // at 1 asked for +3 is set to 2. A row at 0.5 asked for +1 goes to 1.5.
                    if (menuComposition != null && order.quantity + amount < menuQuantity * menuComposition.lineItems)
                        order.quantity = order.quantity + amount
                    else if (menuComposition != null)
                        order.quantity = menuComposition.lineItems.toDouble() * menuQuantity
                    else
                        order.quantity = order.quantity + amount

                    if (!MobileItem.isComplex(order))
                        increaseChildren(position, amount)

                    if (menuComposition != null)
                        // Trims the whole line of this menu if the total now exceeds what the menu
                        // allows.
                        checkMenuLineItems(menuComposition)

                } else if (canExceedParent) {
                    order.quantity = order.quantity + amount
                } else {
                    val parentQuantity = listItems[order.parentPosition].quantity

                    if (order.quantity + amount < parentQuantity)
                        order.quantity = order.quantity + amount
                    else
                        order.quantity = parentQuantity
                }
                order.time = System.currentTimeMillis()
            } else {
                order.quantity = order.quantity + amount
            }
        }


        if (MobileItem.isComplex(order))
            increaseChildren(position, amount)

        notifyDataSetChanged()
    }

    /**
     * Lowers a row's quantity and then trims its children. The floor is 0 in void, partial-pay and
     * transfer modes and 0.001 elsewhere. With a secondary list, the removed amount is moved into
     * it. Without one, a row is deleted with its subtree only when it reaches the floor, mayDelete
     * is set and the floor is not 0.
     */
    fun decreaseQuantity(position: Int, amount: Double, mayDelete: Boolean) {

        var amount = amount
        val order = listItems[position]
        val minQuantity = if (mode == Mode.VOID_ORDERS_ACTIVITY || mode == Mode.PARTIAL_PAY_ACTIVITY || mode == Mode.TRANSFER_ACTIVITY) 0.0 else 0.001

        if (order.quantity > minQuantity) {
            if (listItems2 != null) {
                var newPosition = -1

                // Clamps the amount so the row stops exactly at the floor. For example, with
                // quantity 3, amount 5 and floor 0, the amount becomes 3.
                if (order.quantity - amount <= minQuantity)
                    amount = order.quantity - minQuantity

                // Every secondary row with a matching id receives the amount, because the loop
                // does not break on a match.
                for (i in listItems2!!.indices) {
                    val temporder = listItems2!![i]

                    if (temporder.id == order.id) {
                        temporder.quantity = temporder.quantity + amount
                        newPosition = i
                    }
                }
                if (newPosition == -1) {
                    val temporder = order.copy()
                    temporder.quantity = amount
                    listItems2!!.add(temporder)
                }

                order.quantity = order.quantity - amount

                limitChildren(2, position, false)
            } else {
                // Without mayDelete and with a 0.001 floor, a decrease that would reach the floor
                // leaves the quantity unchanged. For example, quantity 1 minus 1 stays 1.
                if (order.quantity - amount > minQuantity)
                    order.quantity = order.quantity - amount
                else if (mayDelete || minQuantity == 0.0)
                    order.quantity = minQuantity


                limitChildren(1, position, false)
            }
        }

        // Only rows that have just been set to 0.001 with mayDelete are removed. Rows that reach 0
        // in the zero-floor modes stay in the list.
        if (order.quantity == minQuantity && mayDelete && minQuantity != 0.0) {
            limitChildren(1, position, true)

        }

        notifyDataSetChanged()
    }

    /**
     * Removes the row's whole quantity by calling decreaseQuantity with mayDelete. Without a
     * secondary list and with askPermission, it first shows a confirmation dialog and removes only
     * on "yes". It returns true as soon as it acts or shows the dialog, and false for a negative
     * position.
     */
    fun discard(position: Int, askPermission: Boolean): Boolean {
        if (position < 0) return false

        if (listItems2 == null && askPermission) {
            val alertDialog = AlertDialog.Builder(act)
                    .setIcon(android.R.drawable.ic_menu_delete)
                    .setTitle(R.string.cancel)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.yes) { dialog, which -> decreaseQuantity(position, listItems[position].quantity, true) }

            // The dialog message depends on the host: ListOrdersActivity uses its actionType,
            // VoidOrdersActivity uses canceldesc, and any other host gets no message.
            if (act.javaClass == ListOrdersActivity::class.java!!) {
                val lAct = act as ListOrdersActivity

                if (lAct.actionType == 1)
                    alertDialog.setMessage(R.string.canceldesc)
                else
                    alertDialog.setMessage(R.string.canceldesc2)
            } else if (act.javaClass == VoidOrdersActivity::class.java!!)
                alertDialog.setMessage(R.string.canceldesc)

            alertDialog.show()
        } else
            decreaseQuantity(position, listItems[position].quantity, true)

        return true
    }

    private fun setPrice(position: Int, price: Double) {
        listItems[position].price = price
    }

    /**
     * Finds the direct child of parentPosition with the given itemId, searching from the parent
     * onward because children follow their parent. It returns -1 when there is none or when
     * parentPosition is negative.
     */
    fun getComplementPosition(parentPosition: Int, complementId: String): Int {
        if (parentPosition < 0) return -1

        val listSize = listItems.size
        var i = parentPosition

        while (i < listSize) {
            val holder = listItems[i]

            if (holder.parentPosition == parentPosition && holder.itemId != null && holder.itemId == complementId)
                return i

            ++i
        }

        return -1
    }

    /**
     * Like getComplementPosition, but the row must also be on the given menu lineLevel. There is
     * no check for a negative parentPosition.
     */
    fun getMenuItemPosition(parentPosition: Int, complementId: String, lineLevel: Int): Int {
        var i = parentPosition
        val listSize = listItems.size
        while (i < listSize) {
            val holder = listItems[i]

            if (holder.parentPosition == parentPosition && holder.itemId != null && holder.itemId == complementId && holder.lineLevel == lineLevel)
                return i

            ++i
        }
        return -1
    }

    /**
     * Same search as getComplementPosition, but it accepts a null itemId, which never matches
     * because rows with a null itemId are skipped.
     */
    fun getItemMenuPosition(parentPosition: Int, itemId: String?): Int {
        var i = parentPosition
        val listSize = listItems.size
        while (i < listSize) {
            val holder = listItems[i]

            if (holder.parentPosition == parentPosition && holder.itemId != null && holder.itemId == itemId)
                return i
            ++i
        }
        return -1
    }

    /**
     * Finds the first child of parentPosition that holds free text (additionalInfo set, itemId
     * null). It scans the whole list, so a free-text row placed before its parent is also found.
     */
    fun getCustomComplementPosition(parentPosition: Int): Int {
        var i = 0
        val listSize = listItems.size
        while (i < listSize) {
            val holder = listItems[i]

            if (holder.parentPosition == parentPosition && holder.additionalInfo != null && holder.itemId == null)
                return i
            ++i
        }
        return -1
    }

    /**
     * -2 is passed through unchanged so callers can forward the "append" marker without indexing
     * the list.
     */
    fun getParentPosition(position: Int): Int {
        return if (position == -2)
            position
        else
            listItems[position].parentPosition
    }

    /**
     * Returns the free text of the first free-text child of parentPosition, or null.
     */
    fun getCustomComplement(parentPosition: Int): String? {
        for (mobileOrder in listItems)
            if (mobileOrder.parentPosition == parentPosition && mobileOrder.additionalInfo != null && mobileOrder.itemId == null)
                return mobileOrder.additionalInfo
        return null
    }

    /**
     * Adds or sets a top-level item and returns its index, or -1 when quantity ≤ 0. With position
     * -2, the quantity is merged into a matching row when possible, and the result always ends up
     * as the last row. With any other position, that row gets the new price and its quantity is
     * moved to quantity through increaseQuantity or decreaseQuantity.
     */
    fun addItem(position: Int, itemId: String, type: Int, quantity: Double, price: Double, tryToJoin: Boolean): Int {
        var position = position

        var j = -1
        if (quantity <= 0) return -1
        if (position == -2) {   // Force position on the bottom of the list
            val item = dataProvider.getItem(itemId, act)
            var itemOrder: MobileOrder? = null

            // Looks for the last top-level row with the same id and price and no children, so
            // grouped items collapse into one line.
            if (item != null && item.groupOnOrders) {
                var i = 0
                var position2 = -1
                val listSize = listItems.size
                while (i < listSize) {
                    if (listItems[i].itemId != null && listItems[i].itemId!!.equals(item.id, ignoreCase = false) && listItems[i].price == price && listItems[i].parentPosition == -1 && !hasChildren(i)) {
                        itemOrder = listItems[i]
                        position2 = i
                    }
                    i++
                }

                j = position2
            }

            val order = getOrder(itemId, price, tryToJoin)
            order.quantity = order.quantity + quantity

            // When the matching row differs from the one returned by getOrder, its quantity is
            // folded into the new row and the old row is removed, keeping a single line. For
            // example, an existing row of 2 plus a new quantity of 1 gives one row of 3 at the
            // bottom.
            if (itemOrder != null && order != itemOrder) {
                order.quantity = order.quantity + itemOrder.quantity
                listItems.removeSafely(j)
            }

            order.itemId = itemId
            order.itemType = type
            order.price = price
            position = listItems.size
            listItems.addSafely(order, position)
        } else {
            setPrice(position, price)

            // Treats quantity as the target. With a current quantity of 2, a target of 5 increases
            // by 3 and a target of 1 decreases by 1. No delete is allowed, so the row stays.
            if (quantity - getRawItem(position).quantity > 0)
                increaseQuantity(position, quantity - getRawItem(position).quantity)
            else
                decreaseQuantity(position, -(quantity - getRawItem(position).quantity), false)
        }
        notifyDataSetChanged()

        return position
    }

    /**
     * Adds a priced-at-zero line item to the menu that is the latest top-level parent. It returns
     * -1 for no parent or quantity ≤ 0, and -2 when the item is not in that menu's composition.
     * The list index of the new row is returned otherwise. After inserting, the line is trimmed to
     * its limit, and the dialog may move to its next page.
     */
    fun addItemMenu(position: Int, item: MobileItem, lineLevel: Int, quantity: Double, parentPosition: Int, changePage: Boolean): Int {
        var position = position
        if (parentPosition == -1 || quantity <= 0)
            return -1

        val menusLastParent = getLastParentPosition()

        val menuComposition = dataProvider.getMenuComposition(listItems[menusLastParent].itemId!!, item.id!!, lineLevel)

        if (menuComposition == null)    // Item is not part of the menu
            return -2

        val order = MobileOrder()
        order.time = System.currentTimeMillis()
        order.quantity = order.quantity + quantity
        order.itemId = item.id
        order.itemType = item.type
        order.price = 0.0
        order.parentPosition = menusLastParent
        order.lineLevel = lineLevel

        // Walks forward from the menu row and stops before the first row that belongs to a later
        // line (higher lineLevel, or the same lineLevel with a higher linePosition) or that is a
        // top-level menu entry. This keeps the menu's rows in composition order.
        if (position == -2) {   // Force position on the bottom of the menu list
            position = menusLastParent + 1

            while (position < listItems.size) {

                var refuseItemPosition = false
                val itemMenuComposition = listItems[position].itemId?.let { dataProvider.getMenuComposition(listItems[menusLastParent].itemId!!, it, listItems[position].lineLevel) }

                if (itemMenuComposition != null && (listItems[position].parentPosition == -1 || listItems[position].itemId == null || listItems[menusLastParent].itemId == null))
                    refuseItemPosition = true
                else if (itemMenuComposition != null && itemMenuComposition.lineLevel > menuComposition.lineLevel)
                    refuseItemPosition = true
                else if (itemMenuComposition != null && itemMenuComposition.lineLevel == menuComposition.lineLevel && itemMenuComposition.linePosition > menuComposition.linePosition)
                    refuseItemPosition = true

                if (refuseItemPosition)
                    break

                position++
            }
        }

        listItems.addSafely(order, position)

        checkMenuLineItems(menuComposition)

        notifyDataSetChanged()

        if (changePage) {
            var completedItems = 0
            val listSize = listItems.size
            // Counts whole units on this lineLevel, skipping index 0. Fractional quantities are
            // truncated, so 0.5 counts as 0.
            for (i in 1 until listSize) {
                val order2 = listItems[i]

                if (order2.lineLevel == menuComposition.lineLevel)
                    completedItems += order2.quantity.toInt()
            }

            // When the line holds at least lineItems units, the host is cast to MenuComboDialog
            // and told to advance. Any other host type would fail this cast.
            if (completedItems >= menuComposition.lineItems)
                (act as MenuComboDialog).goToNextPage()
        }

        return position
    }


    /**
     * Adds a priced-at-zero pizza part under the latest top-level parent, which must have a pizza
     * config. It returns -1 for no parent or quantity ≤ 0. After inserting, the lineLevel is
     * trimmed to maximumItems by checkPizzaItems, and the dialog may advance.
     */
    fun addPizzaItem(position: Int, item: MobileItem, lineLevel: Int, quantity: Double, parentPosition: Int, changePage: Boolean): Int {
        var position = position
        if (parentPosition == -1 || quantity <= 0)
            return -1

        val menusLastParent = getLastParentPosition()

        val itemId = listItems[menusLastParent].itemId
        val pizzaConfig = dataProvider.getPizzaConfig(itemId!!)

        val order = MobileOrder()
        order.time = System.currentTimeMillis()
        order.quantity = order.quantity + quantity
        order.itemId = item.id
        order.itemType = item.type
        order.price = 0.0
        order.parentPosition = menusLastParent
        order.lineLevel = lineLevel

        if (position == -2) {   // Force position on the bottom of the menu list
            position = menusLastParent + 1

            // With position -2, the new row goes after the parent's child rows that are free text
            // or on a lower lineLevel, so pizza rows stay grouped by lineLevel.
            while (position < listItems.size && listItems[position].parentPosition != -1 && (listItems[position].itemId == null || listItems[menusLastParent].itemId == null || listItems[position].lineLevel < lineLevel))
                position++
        }

        listItems.addSafely(order, position)

        checkPizzaItems(pizzaConfig!!, lineLevel)

        notifyDataSetChanged()

        if (changePage) {
            var completedItems = 0
            val listSize = listItems.size
            for (i in 1 until listSize) {
                val order2 = listItems[i]

                if (order2.lineLevel == lineLevel)
                    completedItems += order2.quantity.toInt()
            }

            // Line levels above numberItems advance after exactly one unit. The others advance
            // once they reach maximumItems. For example, with numberItems 2 and maximumItems 3,
            // level 3 needs 1 unit and level 1 needs 3.
            if (lineLevel > pizzaConfig.numberItems && completedItems == 1 || lineLevel <= pizzaConfig.numberItems && completedItems >= pizzaConfig.maximumItems)
                (act as MenuComboDialog).goToNextPage()
        }

        return position
    }

    /**
     * Same flow as addPizzaItem, but it adds a free-text row (additionalInfo, itemType 8, no
     * itemId).
     */
    fun addPizzaComment(position: Int, additionalInfo: String, lineLevel: Int, quantity: Double, parentPosition: Int, changePage: Boolean): Int {
        var position = position
        if (parentPosition == -1 || quantity <= 0)
            return -1

        val menusLastParent = getLastParentPosition()

        val itemId = listItems[menusLastParent].itemId
        val pizzaConfig = dataProvider.getPizzaConfig(itemId!!)

        val order = MobileOrder()
        order.time = System.currentTimeMillis()
        order.quantity = order.quantity + quantity
        order.additionalInfo = additionalInfo
        order.itemType = 8
        order.price = 0.0
        order.parentPosition = menusLastParent
        order.lineLevel = lineLevel

        if (position == -2) {
            position = menusLastParent + 1

            while (position < listItems.size && listItems[position].parentPosition != -1 && (listItems[position].itemId == null || listItems[menusLastParent].itemId == null || listItems[position].lineLevel < lineLevel))
                position++
        }

        listItems.addSafely(order, position)

        checkPizzaItems(pizzaConfig!!, lineLevel)

        notifyDataSetChanged()

        if (changePage) {
            var completedItems = 0
            val listSize = listItems.size
            for (i in 1 until listSize) {
                val order2 = listItems[i]

                if (order2.lineLevel == lineLevel)
                    completedItems += order2.quantity.toInt()
            }

            if (lineLevel > pizzaConfig.numberItems && completedItems == 1 || lineLevel <= pizzaConfig.numberItems && completedItems >= pizzaConfig.maximumItems)
                (act as MenuComboDialog).goToNextPage()
        }

        return position
    }

    /**
     * Finds the contiguous block, scanning back from the end, of rows on this lineLevel whose
     * parent is the composition's menu. If their total exceeds parent quantity × lineItems, the
     * excess is taken from the oldest row in the block, which may delete it. For example, with a
     * parent quantity of 1, lineItems 2 and rows of 1, 1 and 1, the oldest row loses 1.
     */
    private fun checkMenuLineItems(menuComposition: MobileMenuComposition) {
        var choicePosition = -1
        var hasMenu = false
        var totalMenuItemsOnLine = 0.0
        var i = listItems.size - 1

        while (i >= 0) {

            val order = listItems[i]

            if (order.lineLevel == menuComposition.lineLevel && listItems[order.parentPosition].itemId == menuComposition.menuId) {
                totalMenuItemsOnLine += order.quantity
                hasMenu = true

                // Picks the row with the smallest time, so the earliest choice gives way and the
                // newest one stays.
                if (choicePosition == -1 || listItems[choicePosition].time > listItems[i].time) {
                    choicePosition = i
                }
            } else if (hasMenu)
                break

            i--
        }

        if (hasMenu) {
            val parentQuantity = listItems[listItems[choicePosition].parentPosition].quantity

            if (totalMenuItemsOnLine > parentQuantity * menuComposition.lineItems)
                decreaseQuantity(choicePosition, totalMenuItemsOnLine - parentQuantity * menuComposition.lineItems, true)
        }
    }

    /**
     * Same trimming as checkMenuLineItems, using the pizza config's maximumItems. Line levels
     * above numberItems are not limited here.
     */
    private fun checkPizzaItems(pizzaConfig: MobilePizzaConfig, lineLevel: Int) {
        if (lineLevel > pizzaConfig.numberItems)
            return

        var choicePosition = -1
        var hasMenu = false
        var totalMenuItemsOnLine = 0.0
        var i = listItems.size - 1
        while (i >= 0) {

            val order = listItems[i]

            if (order.lineLevel == lineLevel && listItems[order.parentPosition].itemId == pizzaConfig.itemKeyId) {
                totalMenuItemsOnLine += order.quantity
                hasMenu = true

                if (choicePosition == -1 || listItems[choicePosition].time > listItems[i].time) {
                    choicePosition = i
                }
            } else if (hasMenu)
                break

            i--
        }

        if (hasMenu) {
            val parentQuantity = listItems[listItems[choicePosition].parentPosition].quantity

            if (totalMenuItemsOnLine > parentQuantity * pizzaConfig.maximumItems)
                decreaseQuantity(choicePosition, totalMenuItemsOnLine - parentQuantity * pizzaConfig.maximumItems, true)
        }
    }

    /**
     * Adds or sets a complement of itemId under parentPosition and returns a position, or -1 for
     * parentPosition -1 or quantity ≤ 0. When parentPosition is -2, the latest top-level parent is
     * used. If there is no such parent, the complement becomes a top-level row (possibly merged by
     * getOrder). When both parentPosition and position are -2, quantity is added to an existing
     * complement instead of replacing it.
     */
    fun addComplement(position: Int, itemId: String, type: Int, quantity: Double, parentPosition: Int): Int {
        var quantity = quantity
        var position = position
        var parentPosition = parentPosition

        var overwrite = 0
        if (parentPosition == -1 || quantity <= 0)
            return -1

        if (parentPosition == -2) {
            parentPosition = getLastParentPosition()

            if (parentPosition == -1) {
                val order = getOrder(itemId, 0.0, true)
                val aux = listItems.size

                order.quantity = order.quantity + quantity
                order.itemId = itemId
                order.itemType = type
                order.price = 0.0
                order.parentPosition = -1

                listItems.addSafely(order, aux)
                notifyDataSetChanged()

                return aux
            } else {
                parentPosition = getLastParentPosition()
                // overwrite marks the "append" call, where quantity is an increment rather than a
                // target.
                if (position == -2)
                    overwrite = 1
            }
        }

        val listPosition = getComplementPosition(parentPosition, itemId)

        if (listPosition == -1) {
            val order = MobileOrder()

            if (position == -2) {
                // Places the new complement after the parent's run of direct children.
                position = parentPosition + 1

                while (position < listItems.size && listItems[position].parentPosition == parentPosition)
                    ++position

                if (position < listItems.size) {
                    if (MobileItem.isComplex(listItems[position]))
                        order.quantity = listItems[position].quantity - quantity
                }
            }

            order.quantity = order.quantity + quantity
            order.itemId = itemId
            order.itemType = type
            order.price = 0.0
            order.parentPosition = parentPosition

            listItems.addSafely(order, position)
        } else {
            // In overwrite mode the target becomes current + quantity, so the existing complement
            // grows by quantity.
            if (overwrite == 1)
                quantity = quantity + getRawItem(listPosition).quantity

            // With canExceedParent the difference always goes through increaseQuantity, even when
            // it is negative.
            if (canExceedParent || quantity - getRawItem(listPosition).quantity > 0)
                increaseQuantity(listPosition, quantity - getRawItem(listPosition).quantity)
            else
                decreaseQuantity(listPosition, -(quantity - getRawItem(listPosition).quantity), false)
        }
        notifyDataSetChanged()

        return position
    }

    /**
     * Adds or updates a free-text complement under parentPosition, where -2 means the latest
     * top-level parent. It returns -1 for parentPosition -1 or quantity ≤ 0. A non-negative
     * position is used as the row to update instead of the one found by search.
     */
    fun addCustomComplement(position: Int, type: Int, quantity: Double, additionalInfo: String, parentPosition: Int): Int {
        var position = position
        var parentPosition = parentPosition
        var quantity = quantity
        var overwrite = 0
        if (parentPosition == -1 || quantity <= 0)
            return -1

        if (parentPosition == -2) {
            parentPosition = getLastParentPosition()
            if (position == -2)
                overwrite = 1
        }

        var listPosition = getCustomComplementPosition(parentPosition)

        if (position >= 0)
            listPosition = position

        if (listPosition == -1) {
            val order = MobileOrder()

            if (position == -2) {
                // Scans back from the end to the last direct child of the parent, or to the parent
                // itself, and inserts right after it.
                var i = listItems.size - 1

                while (i > parentPosition && listItems[i].parentPosition != parentPosition)
                    --i

                position = i + 1
            }

            order.quantity = order.quantity + quantity
            order.additionalInfo = additionalInfo
            order.itemType = type
            order.price = 0.0
            order.parentPosition = parentPosition

            listItems.addSafely(order, position)
        } else {
            // The same text adjusts the quantity, like addComplement. Different text replaces only
            // the text and leaves the quantity as it is.
            if (listItems[listPosition].additionalInfo != null && listItems[listPosition].additionalInfo == additionalInfo) {

                if (overwrite == 1)
                    quantity = quantity + getRawItem(listPosition).quantity

                if (canExceedParent || quantity - getRawItem(listPosition).quantity > 0)
                    increaseQuantity(listPosition, quantity - getRawItem(listPosition).quantity)
                else
                    decreaseQuantity(listPosition, -(quantity - getRawItem(listPosition).quantity), false)
            } else {
                listItems[listPosition].additionalInfo = additionalInfo
            }
        }
        notifyDataSetChanged()

        return position
    }

    /**
     * Typed access to a row, which getItem returns as Any.
     */
    fun getRawItem(position: Int): MobileOrder {
        return listItems[position]
    }

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    /**
     * Ids are just positions. They change whenever rows are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Builds one row. It reuses a tagged view or inflates the layout for the mode, wires the
     * buttons, fills in price or status, discount, quantity, description and title, and indents by
     * depth. In most modes, component rows and itemType 3 rows come back as an empty null_item
     * view instead.
     */
    override fun getView(_position: Int, _view: View?, parent: ViewGroup): View {
        var position = _position
        var view: View? = _view
        var holder: ViewHolder
        var aux: Int
        var padding = 0
        val order = listItems[position]
        val inflater = act.layoutInflater

        // A recycled null_item view has no tag, so it is replaced by a fresh inflate rather than
        // cast to ViewHolder.
        if (view == null || view.tag == null) {

            when (mode) {
                Mode.ORDERS_ACTIVITY -> view = inflater.inflate(R.layout.orders_listitems, parent, false)
                Mode.SUBTOTAL_ACTIVITY, Mode.CUSTOMER_SUBTOTAL_ACTIVITY, Mode.BOARD_INFO_ACTIVITY -> view = inflater.inflate(R.layout.orders_subtotal_listitems, parent, false)
                Mode.LIST_ORDERS_ACTIVITY, Mode.VOID_ORDERS_ACTIVITY, Mode.PARTIAL_PAY_ACTIVITY, Mode.TRANSFER_ACTIVITY -> view = inflater.inflate(R.layout.orders_large_listitems, parent, false)
                Mode.ACTION_ACTIVITY -> view = inflater.inflate(R.layout.orders_actionreview_listitems, parent, false)
                Mode.MENU_COMBO_DIALOG -> view = inflater.inflate(R.layout.orders_listitems, parent, false)
                else -> {
                    view = inflater.inflate(R.layout.orders_listitems, parent, false)
                }
            }

            holder = ViewHolder(view)
            view!!.tag = holder

        } else
            holder = view.tag as OrdersListAdapter.ViewHolder

        val limited = isLimitedByAComplex(position)
        if (holder.deleteImg != null)
            setUpDeleteButton(holder.deleteImg, position, limited)
        if (holder.increaseQttImg != null)
            setUpIncreaseButton(holder.increaseQttImg, position, limited)
        if (holder.decreaseQttImg != null)
            setUpDecreaseButton(holder.decreaseQttImg, position, limited)


        if (holder.price != null) {
            // On the board info screen, the price slot shows completed or pending status instead
            // of money.
            if (mode == Mode.BOARD_INFO_ACTIVITY) {
                if (showStatus) {
                    if (order.completed) {
                        holder.price.setTextColor(act.resources.getColor(android.R.color.holo_green_light))
                        holder.price.setText(R.string.completed)
                    } else {
                        holder.price.setTextColor(act.resources.getColor(android.R.color.holo_red_dark))
                        holder.price.setText(R.string.pending)
                    }
                } else {
                    holder.price.visibility = View.GONE
                    // separator2 is assumed to exist whenever price does in this layout.
                    holder.separator2!!.visibility = View.GONE
                }

            } else {
                holder.price.text = CurrencySymbolFormatter().getValueWithCurrencySymbol(order.total.toTwoDecimalPlacesString())
            }
        }

        if (holder.discount != null) {
            // A zero discount hides both the discount and its separator.
            if (order.lineDiscount == 0.0) {
                holder.discount.visibility = View.GONE
                holder.separator!!.visibility = View.GONE
            } else {
                holder.discount.text = order.lineDiscount.toString(0, false) + "%"
                holder.discount.visibility = View.VISIBLE
                holder.separator!!.visibility = View.VISIBLE
            }
        }


        holder.counter.text = order.quantity.toString(4, false)

        if (holder.description != null) {

            // The employee name and time are shown only in SUBTOTAL_ACTIVITY mode when
            // "pref_key_showdetails" is on. Otherwise the description is hidden and the title gets
            // vertical padding to fill the row.
            if (PreferenceManager.getDefaultSharedPreferences(act).getBoolean("pref_key_showdetails", true) && mode == Mode.SUBTOTAL_ACTIVITY) {
                // Starts as the employee number as text and is replaced by the user's name when
                // the provider knows that user.
                var empName: String? = order.employee.toString() + ""

                val user = dataProvider.getUser(order.employee)

                if (user != null)
                    empName = user.name


                val date = Date(order.time)
                val format = SimpleDateFormat("HH:mm", Locale.getDefault())

                holder.description.text = empName + " | " + format.format(date)
            } else {
                padding = Utils.getDpSize(act, 10)
                holder.title.setPadding(0, padding, 0, padding)
                holder.description.visibility = View.GONE
            }
        }


        // Title formats: "(id) name" normally, just the name on the customer subtotal screen,
        // "(id)" for an unknown item, and "- text" for free-text rows.
        if (order.itemId != null) {
            val item = dataProvider.getItem(order.itemId!!)

            if (item != null)
                if (mode != Mode.CUSTOMER_SUBTOTAL_ACTIVITY)
                    holder.title.text = "(" + order.itemId + ") " + item.name
                else
                    holder.title.text = item.name
            else
                holder.title.text = "(" + order.itemId + ")"
        } else {

            holder.title.text = "- " + order.additionalInfo!!
        }

        if (mode == Mode.LIST_ORDERS_ACTIVITY)   // To get flash effect on longer itemnames
            // Selecting the TextView lets a marquee scroll long names.
            holder.title.isSelected = true

        // indent the row by its depth in the parent chain
        aux = 0
        // Counts hops to the top-level ancestor, capped at 10. For example, a grandchild has 2
        // hops and gets 20dp of left padding. The position variable is reused here, so it no
        // longer holds the row index after this loop.
        while (position in 0 until listItems.size && listItems[position].parentPosition != -1 && aux <= 9) {
            position = listItems[position].parentPosition
            ++aux
        }

        // A chain reaching 10 hops, such as a cycle, gets no indent instead of a very large one.
        if (aux == 10)
            aux = 0

        padding = Utils.getDpSize(act, aux * 10)

        view!!.setPadding(padding, 0, 0, 0)

        // Component rows and itemType 3 rows are hidden in all modes except orders, list orders,
        // menu combo and action. They get an inflated empty layout that carries no tag.
        if ((order.isComponent(order, listItems) || order.itemType == 3) && mode != Mode.ORDERS_ACTIVITY && mode != Mode.LIST_ORDERS_ACTIVITY && mode != Mode.MENU_COMBO_DIALOG && mode != Mode.ACTION_ACTIVITY) {
            view = inflater.inflate(R.layout.null_item, null)

            return view
        }


        return view
    }

    /**
     * Rows under a complex item lose the + button. Other rows add one unit per tap.
     */
    private fun setUpIncreaseButton(itemManipulationIncreaseButton: ImageView, itemPosition: Int, isLimitedByAComplex: Boolean) {
        if (isLimitedByAComplex) {
            itemManipulationIncreaseButton.visibility = View.GONE
        } else {
            itemManipulationIncreaseButton.visibility = View.VISIBLE
            itemManipulationIncreaseButton.setOnClickListener { increaseQuantity(itemPosition, 1.0) }
        }
    }

    /**
     * Rows under a complex item lose the − button. In void mode with reasons enabled, a reason
     * must be chosen before one unit is removed.
     */
    private fun setUpDecreaseButton(itemManipulationDecreaseButton: ImageView, itemPosition: Int, isLimitedByAComplex: Boolean) {
        if (isLimitedByAComplex) {
            itemManipulationDecreaseButton.visibility = View.GONE
        } else {
            itemManipulationDecreaseButton.visibility = View.VISIBLE

            when {
                mode == Mode.VOID_ORDERS_ACTIVITY && cancellationReasonsAreEnabled -> {
                    itemManipulationDecreaseButton.setOnClickListener {
                        showCancellationReasonsDialog(
                                itemManipulationAction = { decreaseQuantity(itemPosition, 1.0, false) },
                                itemPosition = itemPosition
                        )
                    }
                }
                else -> {
                    itemManipulationDecreaseButton.setOnClickListener { decreaseQuantity(itemPosition, 1.0, false) }
                }
            }
        }
    }

    /**
     * The delete button behaves differently by mode. Void mode discards without confirmation,
     * possibly after a reason dialog, and its visibility is left as is. Partial-pay and transfer
     * hide the button under a complex item and swap the icon. Other modes show it and discard
     * after a confirmation dialog.
     */
    private fun setUpDeleteButton(deleteButton: ImageView, itemPosition: Int, isLimitedByAComplex: Boolean) {
        when (mode) {
            Mode.VOID_ORDERS_ACTIVITY -> setUpVoidItemManipulationDeleteButton(deleteButton, itemPosition)
            Mode.PARTIAL_PAY_ACTIVITY -> {
                if (isLimitedByAComplex) deleteButton.visibility = View.GONE
                else setUpPartialPayItemManipulationDeleteButton(deleteButton, itemPosition)
            }
            Mode.TRANSFER_ACTIVITY -> {
                if (isLimitedByAComplex) deleteButton.visibility = View.GONE
                else setUpTransferItemManipulationDeleteButton(deleteButton, itemPosition)
            }
            else -> {
                deleteButton.visibility = View.VISIBLE
                deleteButton.setOnClickListener { discard(itemPosition, true) }
            }
        }
    }

    private fun setUpVoidItemManipulationDeleteButton(deleteButton: ImageView, itemPosition: Int) {
        when {
            cancellationReasonsAreEnabled -> {
                deleteButton.setOnClickListener {
                    showCancellationReasonsDialog(
                            itemManipulationAction = { discard(itemPosition, false) },
                            itemPosition = itemPosition
                    )
                }
            }
            else -> {
                deleteButton.setOnClickListener { discard(itemPosition, false) }
            }
        }
    }

    /**
     * Shows a single-choice dialog of reasons. On confirm, the action runs and the reason is
     * recorded only if one is selected. The action runs first so that the secondary row the reason
     * attaches to already exists. Nothing is shown when cancellationReasons is null.
     */
    private fun showCancellationReasonsDialog(itemManipulationAction: () -> Unit, itemPosition: Int) {
        val dialogConfirmationListener: () -> Unit = {
            if (cancellationReasonsChoiceDialog.selectedItemPosition != -1) {
                itemManipulationAction()
                addSelectedCancellationReasonToOrder(itemPosition)
            }
        }

        cancellationReasons?.let {
            val cancellationReasonsListViewAdapter = CancellationReasonsListViewAdapter(it)
            val dialogTitle = act.getString(R.string.cancellation_reason_dialog_title)
            val dialogMessage = act.getString(R.string.cancellation_reason_dialog_subtitle)
            // Stored in the lateinit field because addSelectedCancellationReasonToOrder reads the
            // selection from it. That method runs only from this dialog's confirm listener, after
            // this assignment.
            cancellationReasonsChoiceDialog = ItemSelectionDialog(
                    title = dialogTitle,
                    subtitle = dialogMessage,
                    listViewAdapter = cancellationReasonsListViewAdapter,
                    positiveButtonAction = dialogConfirmationListener
            )
            cancellationReasonsChoiceDialog.show()
        }
    }

    /**
     * Attaches the selected reason to the secondary row whose id matches the voided row. It does
     * nothing without reasons, without a non-empty secondary list, with an out-of-range position
     * or with no selection. An existing reason is never overwritten, so the first reason chosen
     * for a row stays.
     */
    private fun addSelectedCancellationReasonToOrder(itemPosition: Int) {
        val selectedReasonPosition = cancellationReasonsChoiceDialog.selectedItemPosition
        val listItems2IsNullOrEmpty = listItems2.isNullOrEmpty()
        val itemPositionIsInvalid = itemPosition < 0 || itemPosition >= listItems.size
        val reasonPositionIsInvalid = selectedReasonPosition == -1
        val canAddButDoNotHaveEnoughArguments = !cancellationReasonsAreEnabled || listItems2IsNullOrEmpty || itemPositionIsInvalid || reasonPositionIsInvalid

        if (!canAddButDoNotHaveEnoughArguments) {
            val canAddAndHasEnoughArguments = cancellationReasonsAreEnabled && !listItems2IsNullOrEmpty && !itemPositionIsInvalid && !reasonPositionIsInvalid
            if (canAddAndHasEnoughArguments) {
                val order: MobileOrder? = listItems2?.firstOrNull { it.id == listItems[itemPosition].id }
                order?.let {
                    val itemAlreadyHasCancellationReason = it.cancellationReason != null
                    if (!itemAlreadyHasCancellationReason) {
                        order.cancellationReason = cancellationReasons!![selectedReasonPosition]
                    }
                }
            }
        }
    }

    /**
     * Reasons count as enabled only when the list is non-null and non-empty.
     */
    private val cancellationReasonsAreEnabled: Boolean
        get() = !cancellationReasons.isNullOrEmpty()

    /**
     * In transfer mode, the delete button shows a swap icon and moves the row's whole quantity
     * without asking for confirmation.
     */
    private fun setUpTransferItemManipulationDeleteButton(deleteButton: ImageView, itemPosition: Int) {
        deleteButton.setImageResource(R.drawable.ic_swap_horiz_black_36dp)
        deleteButton.setOnClickListener { discard(itemPosition, false) }
    }

    /**
     * In partial-pay mode, the delete button shows a black-tinted payment icon. discard asks for
     * confirmation only when there is no secondary list.
     */
    private fun setUpPartialPayItemManipulationDeleteButton(deleteButton: ImageView, itemPosition: Int) {
        val partialPayIcon = ResourcesCompat.getDrawable(act.resources, R.drawable.ic_local_atm, null)
        partialPayIcon?.let {
            partialPayIcon.setTint(act, android.R.color.black)
            deleteButton.setImageDrawable(partialPayIcon)
        }
        deleteButton.setOnClickListener { discard(itemPosition, true) }
    }

}
