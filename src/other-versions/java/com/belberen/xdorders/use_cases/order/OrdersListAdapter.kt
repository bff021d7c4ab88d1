package com.belberen.xdorders.use_cases.order

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.entities.addSafely
import com.belberen.xdorders.entities.removeSafely
import com.belberen.xdorders.use_cases.list_orders.ListOrdersActivity
import com.belberen.xdorders.use_cases.menu_combo.MenuComboDialog
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.ACTION_ACTIVITY
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.BOARD_INFO_ACTIVITY
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.CUSTOMER_SUBTOTAL_ACTIVITY
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.LIST_ORDERS_ACTIVITY
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.MENU_COMBO_DIALOG
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.ORDERS_ACTIVITY
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.PARTIAL_PAY_ACTIVITY
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.SUBTOTAL_ACTIVITY
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.TRANSFER_ACTIVITY
import com.belberen.xdorders.use_cases.order.OrdersListAdapter.Mode.VOID_ORDERS_ACTIVITY
import com.belberen.xdorders.use_cases.void_orders.VoidOrdersActivity
import com.belberen.xdorders.utils.Application

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileMenuComposition
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobilePizzaConfig
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.utils.setTint
import pt.xd.xdmapi.utils.toString

class OrdersListAdapter : BaseAdapter {
    private val act: Activity
    private val prefs: SharedPreferences
    private val dataProvider: OfflineDataProvider
    private val canExceedParent: Boolean
    private val mode: Int

    /**
     * OrdersListAdapter Modes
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
     * The OrderActivity, when the adapter's activity is one
     */
    private var actOrders: OrderActivity? = null

    /**
     * List of orders to compare with when transfering
     */
    private var listItems2: ArrayList<MobileOrder>? = null

    /**
     * Sends an integer to an activity
     */
    private var interfac: SendDataFromAsyncTaskToActivity? = null

    /**
     * List of all currently shown orders
     */
    var listItems: ArrayList<MobileOrder>

    /**
     * Whether the status is shown or not
     */
    var showStatus = true

    /**
     * Gets the root parent of the last order that isn't a complement
     * @return its position or -1 if there isn't any
     */
    private fun getLastParentPosition(): Int {
        // Scans from the end, skips rows that MobileItem.isComplement accepts, then climbs to that
        // row's root. Example: [menu(p=-1), line(p=0), complement(p=1)] returns 0. An empty list,
        // or a list made only of complements, returns -1.
        for (i in listItems.size - 1 downTo 0) {
            if (!MobileItem.isComplement(listItems[i])) {
                var pos = i
                while (listItems[pos].parentPosition != -1) {
                    pos = listItems[pos].parentPosition
                }
                return pos
            }
        }
        return -1
    }

    /**
     * Adapter constructor
     * @param act activity
     * @param listItems list of orders shown in the adapter
     * @param mode OrdersListAdapter Mode
     */
    constructor(act: Activity, listItems: ArrayList<MobileOrder>, mode: Int) : super() {
        this.listItems = listItems
        this.act = act
        dataProvider = OfflineDataProvider(act)
        prefs = PreferenceManager.getDefaultSharedPreferences(act)
        canExceedParent =
            prefs.getBoolean("pref_key_complementscanexceed", false)
        this.mode = mode
        // Exact class match, so a subclass of OrderActivity does not get auto-scroll.
        if (act.javaClass == OrderActivity::class.java) {
            actOrders = act as OrderActivity
        }
    }

    /**
     * Adapter constructor
     * @param act activity
     * @param listItems list of orders shown in the adapter
     * @param listItems2 list of orders to compare with when transfering
     * @param mode OrdersListAdapter Mode
     */
    constructor(
        act: Activity,
        listItems: ArrayList<MobileOrder>,
        listItems2: ArrayList<MobileOrder>,
        mode: Int
    ) : this(act, listItems, mode) {
        this.listItems2 = listItems2
    }

    /**
     * Adapter constructor
     * @param act activity
     * @param listItems list of orders shown in the adapter
     * @param listItems2 list of orders to compare with when transfering
     * @param interfac sends an integer to an activity
     * @param mode OrdersListAdapter Mode
     */
    constructor(
        act: Activity,
        listItems: ArrayList<MobileOrder>,
        listItems2: ArrayList<MobileOrder>,
        interfac: SendDataFromAsyncTaskToActivity,
        mode: Int
    ) : this(act, listItems, listItems2, mode) {
        this.interfac = interfac
    }

    /**
     * When the adapter changes, scroll listView to bottom
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Keeps the newest line in view after every change in OrderActivity.
        if (actOrders != null) {
            val listView: ListView = actOrders!!.binding.listView
            Utils.scrollListViewToBottom(listView)
        }
        // Sends 0 to the listener on every data change.
        interfac?.transferInt(0)
    }

    /**
     * Whether an orderLine is limited by a complex
     * @param position of the order
     * @return whether it is limited by a complex or not [true/false]
     */
    private fun isLimitedByAComplex(position: Int): Boolean {
        return getComplexId(position) != null
    }

    /**
     * Gets the complex itemKey that limits an orderLine
     * @param position order position in the list
     * @return ComplexItemKey of the complex that limits our orderLine or null if there isn't any
     */
    private fun getComplexId(position: Int): String? {
        var itemPos: Int = listItems[position].parentPosition
        // Looks at most five ancestors up for a complex. A complex further up than that does not
        // limit the line.
        for (i in 0..4) {
            // Stops at a root (-1) or at a parentPosition past the end of the list, so a stale
            // index cannot throw here.
            if (itemPos == -1 || itemPos >= listItems.size) {
                break
            } else {
                if (MobileItem.isComplex(listItems.get(itemPos))) {
                    return listItems.get(itemPos).itemId
                }
            }
            itemPos = listItems[itemPos].parentPosition
        }
        return null
    }

    /**
     * Gets the last order to join with or a new order
     *
     * @param itemId order itemId
     * @param price       order price
     * @param tryToJoin   if true, tries to put the order on a previous item if the itemIds are the same, else it will create a new order
     * @return - the last order, removed from the listItems arrayList, or a new order
     */
    private fun getOrder(itemId: String, price: Double, tryToJoin: Boolean): MobileOrder {
        // The order returned from here has been removed from listItems when it was joined. The
        // caller must add it back or it is lost.
        if (listItems.size == 0 || !tryToJoin) {
            return MobileOrder()
        }
        val pos = listItems.size - 1
        val item: MobileItem? = dataProvider.getItem(itemId, act)

        // Tries to get the last order if it has the same itemId and price
        return if (listItems.get(pos).itemId != null && listItems.get(pos).itemId == itemId
            && listItems.get(pos).price == price && !isLimitedByAComplex(pos)
            // We check if this item can be joined
            && (
                    item == null
                            || item.groupOnOrders
                    )
        ) {
            val order = listItems[listItems.size - 1]
            removeSafely(listItems, listItems.size - 1)
            order
        } else {
            MobileOrder()
        }
    }

    /**
     * Verifies if an order has a child
     * @param posParent the position of the order
     * @return if the order has a child [true/false}]
     */
    private fun hasChildren(posParent: Int): Boolean {
        val listSize = listItems.size
        for (i in 0 until listSize) {
            if (listItems[i].parentPosition == posParent) {
                return true
            }
        }
        return false
    }

    /**
     * Limits the quantity of all the children items of an order to the quantity of the order (if "mustDelete" then this method deletes the order and its children)
     * @param listToRemove whether it should remove orders from the list on the adapter or from the listItems2 (used for transfering)
     * @param posParent the position of the parent order
     * @param mustDelete whether the orders should be deleted
     */
    private fun limitChildren(listToRemove: Int, posParent: Int, mustDelete: Boolean) {
        val parent: MobileOrder = listItems[posParent]
        if (listToRemove == 2) {
            val listSize = listItems.size
            for (i in posParent + 1 until listSize) {
                val order: MobileOrder = listItems[i]
                if (order.parentPosition == posParent) {
                    if (order.quantity > parent.quantity * order.ratio) {
                        // This is the excess that moves back to listItems2 instead of being
                        // dropped. Example: child 3, parent 2, ratio 1 gives 1 moved and the child
                        // set to 2. The trigger and the new value both use
                        // parent.quantity * ratio.
                        val qttToRemove = order.quantity - parent.quantity * order.ratio
                        var qttFound = false
                        var order2Id = -1
                        val listSize2 = listItems2!!.size
                        // order2Id records where the parent sits in listItems2 so a re-created
                        // child can point at it. It stays -1 when the parent is not there, or when
                        // the child is met first and the loop breaks.
                        for (j in 0 until listSize2) {
                            val listOrder2: MobileOrder = listItems2!![j]
                            if (listOrder2.id == parent.id) {
                                order2Id = j
                            }
                            if (listOrder2.id == order.id) {
                                listOrder2.quantity += qttToRemove
                                qttFound = true
                                break
                            }
                        }
                        // The order wasn't found so we are going to add the order to the listItems2
                        if (!qttFound) {
                            val listOrder2: MobileOrder = order.copy()
                            listOrder2.quantity = qttToRemove
                            listOrder2.parentPosition = order2Id
                            listItems2!!.add(listOrder2)
                        }
                        order.quantity = parent.quantity * order.ratio
                        // Capping this child can leave its own children above the new cap, so the
                        // cap is applied recursively.
                        limitChildren(listToRemove, i, false)
                    }
                }
            }
        } else {
            if (mustDelete) {
                // Also deletes this parent's children
                for (i in listItems.size - 1 downTo posParent) {
                    if (listItems[i].parentPosition == posParent) {
                        limitChildren(listToRemove, i, true)
                    }
                    if (i == posParent) {
                        break
                    }
                }
                removeSafely(listItems, posParent)
            } else if (!canExceedParent || parent.itemType == 4 || parent.itemType == 6) {
                val listSize = listItems.size
                for (i in posParent + 1 until listSize) {
                    val order: MobileOrder = listItems[i]
                    if (order.parentPosition == posParent) {
                        if (order.quantity > parent.quantity * order.ratio) {
                            // The cap is parent quantity times the child's ratio. Example: parent
                            // 2, ratio 1.5 gives at most 3.
                            order.quantity = parent.quantity * order.ratio
                            limitChildren(listToRemove, i, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Increases the quantity of all of the children items of an order by the quantity specified
     * @param posParent the position of the parent order
     * @param quantity to increase
     */
    private fun increaseChildren(posParent: Int, quantity: Double) {
        val listSize = listItems.size
        for (i in posParent + 1 until listSize) {
            val order = listItems[i]
            if (order.parentPosition == posParent) {
                increaseQuantity(i, quantity * order.ratio)
            } else if (order.parentPosition == -1) {
                break
            }
        }
    }

    /**
     * Increases the quantity of an orderItem in the list
     * @param position of the order in the listItems or if transfering, the orderItem original position
     * @param quantity to increase
     */
    fun increaseQuantity(position: Int, quantity: Double) {
        val parent = listItems[position] // orderItem

        // If in transfer mode
        if (listItems2 != null) {
            // In transfer mode, position doubles as the id of the source line in listItems2, not
            // as an index into that list.
            val originalPos = findOrderFromId(listItems2, position)
            if (originalPos != null) {
                // Never moves more than the source still holds. Example: source 2, request 3 gives
                // +2 here, the source drops to 0 and is removed.
                if (originalPos.quantity - quantity >= 0) {
                    parent.quantity += quantity
                    originalPos.quantity -= quantity
                } else {
                    parent.quantity += originalPos.quantity
                    originalPos.quantity = 0.0
                }
                if (originalPos.quantity == 0.0) {
                    listItems2!!.remove(originalPos)
                }
                parent.time = System.currentTimeMillis()
            }
        } else {
            // Has parent and is not a orderItem
            if (parent.parentPosition != -1) {
                if (MobileItem.isMenu(listItems[parent.parentPosition]) && parent.itemId != null && listItems[parent.parentPosition].itemId != null
                ) {
                    // Line composition of the orderItem
                    val menuComposition: MobileMenuComposition? = dataProvider.getMenuComposition(
                        listItems[parent.parentPosition].itemId!!, parent.itemId!!, parent.lineLevel
                    )
                    val qttOrigin: Double =
                        listItems[parent.parentPosition].quantity
                    if (menuComposition != null) {
                        // A menu line is capped at lineItems times the menu quantity. Example:
                        // lineItems 2, menu quantity 3 gives at most 6.
                        if (parent.quantity + quantity < menuComposition.lineItems * qttOrigin) {
                            parent.quantity += quantity
                        } else {
                            parent.quantity = menuComposition.lineItems * qttOrigin
                        }
                    } else {
                        parent.quantity += quantity
                    }
                    // Children are raised by the requested amount, even when this line was clamped
                    // to the menu cap above.
                    increaseChildren(position, quantity)
                    if (menuComposition != null) {
                        // Re-checks the total of the whole menu line, since several items can
                        // share one line level.
                        checkMenuLineItems(menuComposition)
                    }
                } else {
                    // Increases the quantity if the parent can have more than 1 of the same order
                    if (canExceedParent) {
                        parent.quantity += quantity
                    } else {
                        // Else it limits the maximum quantity to the parent's quantity
                        val qttOrigin: Double =
                            listItems[parent.parentPosition].quantity
                        // Without the exceed preference, a complement never goes above its
                        // parent's quantity.
                        if (parent.quantity + quantity < qttOrigin) {
                            parent.quantity += quantity
                        } else {
                            parent.quantity = qttOrigin
                        }
                    }
                }
                parent.time = System.currentTimeMillis()
            } else {
                parent.quantity += quantity
            }
        }
        // A complex carries its children along by the same amount, times each child's ratio.
        if (MobileItem.isComplex(parent)) {
            increaseChildren(position, quantity)
        }
        notifyDataSetChanged()
    }

    private fun findOrderFromId(
        listOrders: ArrayList<MobileOrder>?,
        orderId: Int,
    ): MobileOrder? {
        for (x in listOrders!!) {
            if (x.id == orderId) {
                return x
            }
        }
        return null
    }

    /**
     * Decreases the quantity of an orderLine in the list
     * @param position of the order in the listItems or if transfering, the orderItem original position
     * @param quantity to decrease
     * @param mustDelete whether the order should be deleted
     */
    fun decreaseQuantity(position: Int, quantity: Double, mustDelete: Boolean) {
        var quantity = quantity
        val parent = listItems[position]
        // Void, partial pay and transfer may go down to 0. Other modes keep a 0.001 floor, so the
        // line stays until it is explicitly deleted.
        val precision = when (mode) {
            VOID_ORDERS_ACTIVITY, PARTIAL_PAY_ACTIVITY, TRANSFER_ACTIVITY -> 0.0
            else -> 0.001
        }
        if (parent.quantity > precision) {
            // If in transfer mode
            if (listItems2 != null) {
                if (parent.quantity - quantity <= precision) {
                    // Caps the move so the line never goes below the floor. Example: parent 2,
                    // request 5, precision 0 moves 2.
                    quantity = parent.quantity - precision
                }
                // Every listItems2 entry with the same id is credited. A copy holding only the
                // moved amount is added when none matches.
                var hasOrder = false
                val listItems2Size = listItems2!!.size
                for (j in 0 until listItems2Size) {
                    val orderToAdd = listItems2!![j]
                    if (orderToAdd.id == parent.id) {
                        orderToAdd.quantity += quantity
                        hasOrder = true
                    }
                }
                if (!hasOrder) {
                    val secParent: MobileOrder = parent.copy()
                    secParent.quantity = quantity
                    listItems2!!.add(secParent)
                }
                parent.quantity -= quantity
                // Limits all the children orderLines of the parent orderLine quantity
                limitChildren(2, position, false)
            } else {
                // If the quantity is higher than the precision then decrease
                if (parent.quantity - quantity > precision) {
                    parent.quantity -= quantity
                } else {
                    // Otherwise, if "mustDelete" or there is no precision, limit it to the precision
                    if (mustDelete || precision == 0.0) {
                        parent.quantity = precision
                    }
                }
                limitChildren(1, position, false)
            }
        }
        // Rows are removed only in modes with a nonzero floor. In void, partial pay and transfer
        // modes a line that reaches 0 stays in the list.
        if (parent.quantity == precision && mustDelete && precision != 0.0) {
            // Deletes the orderLine and its children
            limitChildren(1, position, true)
        }
        notifyDataSetChanged()
    }

    /**
     * Discards an order
     * @param position of the order in the list
     * @param confirm whether it needs permission to discard
     * @return True if was able to delete the order, else False
     */
    fun discard(position: Int, confirm: Boolean): Boolean {
        // A negative position is rejected before it is used to index listItems.
        if (position < 0) {
            return false
        }
        // Asks for confirmation only outside transfer mode. Confirmed or not, the whole quantity
        // is removed with mustDelete set.
        if (listItems2 == null && confirm) {
            val dialog = AlertDialog.Builder(act)
                .setIcon(android.R.drawable.ic_menu_delete).setTitle(R.string.cancel)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(
                    R.string.yes,
                    DialogInterface.OnClickListener { dialog, which -> decreaseQuantity(position, listItems[position].quantity, true) })
            // The class is compared exactly, so subclasses of these activities get a dialog with
            // no message.
            if (act.javaClass == ListOrdersActivity::class.java) {
                if ((act as ListOrdersActivity).actionType == 1) {
                    dialog.setMessage(R.string.canceldesc)
                } else {
                    dialog.setMessage(R.string.canceldesc2)
                }
            } else if (act.javaClass == VoidOrdersActivity::class.java) {
                dialog.setMessage(R.string.canceldesc)
            }
            dialog.show()
        } else {
            decreaseQuantity(position, listItems[position].quantity, true)
        }
        return true
    }

    /**
     * Sets the price of an orderLine to a new value
     * @param price new price
     */
    private fun setPrice(position: Int, price: Double) {
        listItems[position].price = price
    }

    /**
     * Gets a specific complement position
     * @param parentPosition the parentPosition of the complement to search
     * @param complementId the orderItemId of the complement to search
     * @return the position of the complement or -1 if doesn't exist
     */
    fun getComplementPosition(parentPosition: Int, complementId: String): Int {
        if (parentPosition < 0) {
            return -1
        }
        // The search starts at the parent itself, because children are always placed after their
        // parent.
        for (j in parentPosition until listItems.size) {
            val next = listItems[j]
            if (next.parentPosition == parentPosition) {
                if (next.itemId != null && next.itemId == complementId) {
                    return j
                }
            }
        }
        return -1
    }

    fun getMenuItemPosition(parentPosition: Int, complementId: String, lineLevel: Int): Int {
        for (j in parentPosition until listItems.size) {
            val next = listItems[j]
            if (next.parentPosition == parentPosition) {
                if (next.itemId != null && next.itemId == complementId && next.lineLevel == lineLevel) {
                    return j
                }
            }
        }
        return -1
    }

    fun getItemMenuPosition(parentPosition: Int, itemId: String?): Int {
        for (j in parentPosition until listItems.size) {
            val next = listItems[j]
            if (next.parentPosition == parentPosition) {
                if (next.itemId != null && next.itemId == itemId) {
                    return j
                }
            }
        }
        return -1
    }

    /**
     * Gets the first custom complement position of an order
     * @param posParent the position of the parent
     * @return the position of the custom complement or -1 if doesn't exist
     */
    fun getCustomComplementPosition(posParent: Int): Int {
        var external = 0
        val listSize = listItems.size
        // Scans the whole list, not only the rows after posParent. A custom complement is a row
        // with additionalInfo and no itemId.
        loop@ while (external < listSize) {
            val next = listItems[external]
            if (next.parentPosition == posParent) {
                if (next.additionalInfo != null && next.itemId == null) {
                    // As soon as we found a custom complement we return its position
                    return external
                }
            }
            external++
        }
        return -1
    }

    /**
     * Gets an orderItemParent
     * @param posParent order position in the adapter
     * @return the parent position of the order, or posParent if it is -2
     */
    fun getParentPosition(posParent: Int): Int {
        // -2 ("new order") passes through unchanged instead of being used as an index.
        return if (posParent != -2) listItems[posParent].parentPosition else posParent
    }

    /**
     * Gets the first custom complement description of an order
     * @param posParent the position of the parent
     * @return the NameOfTheComplement or null if doesn't exist
     */
    fun getCustomComplement(posParent: Int): String? {
        for (aux in listItems) {
            if (aux.parentPosition == posParent) {
                if (aux.additionalInfo != null && aux.itemId == null) {
                    // As soon as we found the custom complement we return its description
                    return aux.additionalInfo
                }
            }
        }
        return null
    }

    /**
     * Adds to order or creates a new order to the adapter (changes their price/quantity or creates a new order)
     *
     * @param position  the position of the order or -2 if intend is to create a new order
     * @param itemId  the orderItemId of the new order
     * @param itemType      the itemType of the new order
     * @param quantity  order quantity
     * @param price order price
     * @param tryToJoin Whether it should try to join the new order quantity to another order (if the same orderLine) or create a new order
     * @return - the index of the position changed or -1 if the quantity requested wasn't positive
     */
    fun addItem(
        position: Int, itemId: String, itemType: Int, quantity: Double, price: Double,
        tryToJoin: Boolean,
    ): Int {
        // If we are trying to add 0 quantity we return -1
        if (quantity <= 0) {
            return -1
        }
        var order: MobileOrder
        var parentPosition = position
        if (position == -2) {
            val item: MobileItem? = dataProvider.getItem(itemId, act)
            var tempPos = -1
            // If intent is to create a new order, join if can groupOrders and they have the same price and itemId
            var tempOrd: MobileOrder? = null
            // Looks for a root line with the same item and price and no children. If several
            // match, the last one wins.
            if (item != null && item.groupOnOrders) {
                for (i in 0 until listItems.size) {
                    if (listItems[i].itemId != null && listItems[i].itemId.equals(item.id)
                        && listItems[i].price == price
                        && listItems[i].parentPosition == -1 && !hasChildren(i)
                    ) {
                        //Aux is now the order with the same itemID
                        tempOrd = listItems[i]
                        tempPos = i
                    }
                }
            }
            order = getOrder(itemId, price, tryToJoin)
            order.quantity += quantity
            // Folds the found line into this one and removes it, so the grouped item ends up as a
            // single row at the end.
            if (tempOrd != null && order != tempOrd) {
                order.quantity += tempOrd.quantity
                removeSafely(listItems, tempPos)
            }
            order.itemId = itemId
            order.itemType = itemType
            order.price = price
            // A new or joined order is always appended, and its index becomes the return value.
            parentPosition = listItems.size
            addSafely(listItems, order, parentPosition)
        } else {
            setPrice(position, price)
            // For an existing row, quantity is the target value, not a delta. Example: current 3
            // and target 5 increase by 2; target 1 decreases by 2.
            if (quantity - getRawItem(position).quantity > 0) {
                increaseQuantity(position, quantity - getRawItem(position).quantity)
            } else {
                decreaseQuantity(
                    position,
                    -(quantity - getRawItem(position).quantity),
                    false
                )
            }
        }
        notifyDataSetChanged()
        return parentPosition
    }

    /**
     * Adds a MobileItem with itemType Menu, Pizza or EComplement to the adapter and adjusts the quantity if needed
     * @param position the position of the new order or -2 if intend is to create a new order
     * @param item The MobileItem object (should have itemType Menu, Pizza or EComplement)
     * @param lineLevel The line of this menu being processed
     * @param quantity of the new order
     * @param parentPosition the position of the parent
     * @param goToNextPage When true, if this line has enough quantity we go to the next page
     * @return - returns the position of the item or
     * -1 if the quantity requested wasn't available or the parentPosition wasn't valid
     * -2 if it didn't find a menuComposition
     */
    fun addItemMenu(
        position: Int,
        item: MobileItem,
        lineLevel: Int,
        quantity: Double,
        parentPosition: Int,
        goToNextPage: Boolean,
    ): Int {
        // -1 and non-positive quantities are refused. Any other parentPosition is ignored, and the
        // parent is taken from getLastParentPosition.
        if (parentPosition == -1 ||
            quantity <= 0
        ) {
            return -1
        }
        val parentPos = getLastParentPosition()

        // Example of the code below:
        //last parent menu: 0 (olascombo)
        //line level: 1 (or more for menu-menu)
        //menuComposition itemKey (starter)
        //menuComposition itemKey (main)

        // Gets the first menu in 0 or the last menu (before the item)
        val menuComposition: MobileMenuComposition? =
            dataProvider.getMenuComposition(
                listItems[parentPos].itemId!!, item.id!!,
                lineLevel
            )
        if (menuComposition == null) {
            return -2
        }
        // parent (menu or line) of the item
        val toInsert = MobileOrder()
        toInsert.time = System.currentTimeMillis()
        toInsert.quantity += quantity
        toInsert.itemId = item.id
        toInsert.itemType = item.type
        toInsert.price = 0.0
        toInsert.parentPosition = parentPos // (1:main), parent: (0:olascombo)
        toInsert.lineLevel = lineLevel
        // Inserts before the first line of this menu with a higher level, or with the same level
        // and a later linePosition, or before the next root row. This keeps menu lines in
        // composition order.
        val orderItemPosParent: Int = if (position == -2) {
            // Finds the first line of the menu that must come after the item
            var i = parentPos + 1
            while (i < listItems.size) {
                val menuCompositionPrevI: MobileMenuComposition? =
                    dataProvider.getMenuComposition(
                        listItems[parentPos].itemId!!, listItems[i].itemId!!,
                        listItems[i].lineLevel
                    )
                if (menuCompositionPrevI != null) {
                    if (listItems[i].parentPosition != -1) {
                        if (listItems[i]
                                .itemId != null && listItems[parentPos]
                                .itemId != null
                        ) {
                            // If line level (of item i is higher)
                            if (menuCompositionPrevI.lineLevel > menuComposition.lineLevel) {
                                break

                                // If we are at the same line as the funct line
                            } else if (menuCompositionPrevI.lineLevel == menuComposition.lineLevel) {
                                // If line position (of item i is higher)
                                if (menuCompositionPrevI.linePosition > menuComposition.linePosition) {
                                    break
                                }
                            }
                        }
                    } else {
                        break
                    }
                }
                i++
            }
            i
        } else {
            // Adds the item at the "position"
            position
        }

        // Adds item
        addSafely(listItems, toInsert, orderItemPosParent)
        // Trims the line if this insert pushed it over the composition's lineItems limit.
        checkMenuLineItems(menuComposition)
        notifyDataSetChanged()
        if (goToNextPage) {
            //Go to next page if needed
            var quantityLine = 0
            // Starts at index 1, skipping row 0. Quantities are truncated to whole numbers before
            // summing.
            for (i in 1 until listItems.size) {
                if (listItems[i].lineLevel == menuComposition.lineLevel) {
                    quantityLine += listItems[i].quantity.toInt()
                }
            }
            // Moves on once the line holds lineItems units. Casts the activity to MenuComboDialog.
            if (quantityLine >= menuComposition.lineItems) {
                (act as MenuComboDialog).goToNextPage()
            }
        }
        return orderItemPosParent
    }

    fun addPizzaItem(
        position: Int,
        item: MobileItem,
        pizzaLevel: Int,
        quantity: Double,
        parentPosition: Int,
        goToNextPage: Boolean,
    ): Int {
        if (parentPosition == -1 ||
            quantity <= 0
        ) {
            return -1
        }

        // Example of the code below:
        //last parent menu: 0 (olascombo)
        //pizzaLevel: 1
        //pizzaItem (marguerita)
        // pizzaItem (molho barbecue)

        val parentPos = getLastParentPosition()
        // Gets the first menu in 0 or the last menu (before the item)
        val pizzaConfig =
            dataProvider.getPizzaConfig(listItems[parentPos].itemId!!)

        val toInsert = MobileOrder()
        toInsert.time = System.currentTimeMillis()
        toInsert.quantity += quantity
        toInsert.itemId = item.id
        toInsert.itemType = item.type
        toInsert.price = 0.0
        toInsert.parentPosition = parentPos // (1:main), parent: (0:olascombo)
        toInsert.lineLevel = pizzaLevel
        val orderItemPosParent: Int = if (position == -2) {
            // Skips the lines of the parent that come before this level
            var i = parentPos + 1
            // Skips the parent's children with a lower level, and rows that have no itemId, so the
            // new row lands at the start of its level.
            while (i < listItems.size && listItems[i].parentPosition != -1 && (listItems[i].itemId == null || listItems[parentPos].itemId == null
                        || listItems[i].lineLevel < pizzaLevel)
            ) {
                i++
            }
            i
        } else {
            // Adds the item at the "position"
            position
        }

        // Adds item
        addSafely(listItems, toInsert, orderItemPosParent)
        // A missing pizza config throws here.
        checkPizzaItems(pizzaConfig!!, pizzaLevel)
        notifyDataSetChanged()
        if (goToNextPage) {
            //Go to next page if needed
            var quantityLine = 0
            for (i in 1 until listItems.size) {
                if (listItems[i].lineLevel == pizzaLevel) {
                    quantityLine += listItems[i].quantity.toInt()
                }
            }
            // Levels above numberItems move on after a single unit. Levels within numberItems move
            // on once maximumItems is reached.
            if ((pizzaLevel > pizzaConfig.numberItems && quantityLine == 1) || pizzaLevel <= pizzaConfig.numberItems && quantityLine >= pizzaConfig.maximumItems) {
                (act as MenuComboDialog).goToNextPage()
            }
        }
        return orderItemPosParent
    }

    fun addPizzaComment(
        position: Int,
        additionalInfo: String,
        pizzaLevel: Int,
        quantity: Double,
        parentPosition: Int,
        goToNextPage: Boolean,
    ): Int {
        if (parentPosition == -1 ||
            quantity <= 0
        ) {
            return -1
        }

        // Example of the code below:
        //last parent menu: 0 (olascombo)
        //pizzaLevel: 1
        //pizzaItem (marguerita)
        // pizzaItem (molho barbecue)

        val parentPos = getLastParentPosition()
        // Gets the first menu in 0 or the last menu (before the item)
        val pizzaConfig =
            dataProvider.getPizzaConfig(listItems[parentPos].itemId!!)

        val toInsert = MobileOrder()
        toInsert.time = System.currentTimeMillis()
        toInsert.quantity += quantity
        toInsert.additionalInfo = additionalInfo
        // Pizza comments are stored as itemType 8 with the text in additionalInfo and no itemId.
        toInsert.itemType = 8
        toInsert.price = 0.0
        toInsert.parentPosition = parentPos // (1:main), parent: (0:olascombo)
        toInsert.lineLevel = pizzaLevel
        val orderItemPosParent: Int = if (position == -2) {
            // Skips the lines of the parent that come before this level
            var i = parentPos + 1
            while (i < listItems.size && listItems[i].parentPosition != -1 && (listItems[i].itemId == null || listItems[parentPos].itemId == null
                        || listItems[i].lineLevel < pizzaLevel)
            ) {
                i++
            }
            i
        } else {
            // Adds the item at the "position"
            position
        }

        // Adds item
        addSafely(listItems, toInsert, orderItemPosParent)
        checkPizzaItems(pizzaConfig!!, pizzaLevel)
        notifyDataSetChanged()
        if (goToNextPage) {
            //Go to next page if needed
            var quantityLine = 0
            for (i in 1 until listItems.size) {
                if (listItems[i].lineLevel == pizzaLevel) {
                    quantityLine += listItems[i].quantity.toInt()
                }
            }
            if ((pizzaLevel > pizzaConfig.numberItems && quantityLine == 1) || pizzaLevel <= pizzaConfig.numberItems && quantityLine >= pizzaConfig.maximumItems) {
                (act as MenuComboDialog).goToNextPage()
            }
        }
        return orderItemPosParent
    }

    /**
     * Checks if the parentPosition of the menu has exceeded the quantity you can set to that orderLine
     * @param menuComp MobileMenuComposition
     */
    private fun checkMenuLineItems(menuComp: MobileMenuComposition) {
        var lastLayerPos = -1
        var total = 0.0
        var found = false
        for (i in listItems.size - 1 downTo 0) {
            val order = listItems[i]
            // Sums the last contiguous block of rows at this line level whose parent is this menu.
            // Scanning stops at the first row outside that block once one is found.
            if (order.lineLevel == menuComp.lineLevel && listItems[order.parentPosition].itemId == menuComp.menuId) {
                total += order.quantity
                // Keeps the oldest row by time, so an overflow trims the earliest choice rather
                // than the newest.
                if (lastLayerPos == -1 || listItems[lastLayerPos].time > listItems[i].time) {
                    lastLayerPos = i
                }
                found = true
            } else if (found) {
                break
            }
        }
        if (found) {
            // Limit is menu quantity times lineItems. Example: menu 2, lineItems 1, total 3
            // removes 1 from the oldest row.
            val limit = listItems[listItems[lastLayerPos].parentPosition].quantity *
                    menuComp.lineItems
            if (total > limit) {
                decreaseQuantity(lastLayerPos, total - limit, true)
            }
        }
    }

    private fun checkPizzaItems(pizzaConfig: MobilePizzaConfig, pizzaLevel: Int) {
        // Levels above numberItems have no quantity limit.
        if (pizzaLevel > pizzaConfig.numberItems) {
            return
        }
        var lastLayerPos = -1
        var total = 0.0
        var found = false
        for (i in listItems.size - 1 downTo 0) {
            val order = listItems[i]
            if (order.lineLevel == pizzaLevel && listItems[order.parentPosition].itemId == pizzaConfig.itemKeyId) {
                total += order.quantity
                if (lastLayerPos == -1 || listItems[lastLayerPos].time > listItems[i].time) {
                    lastLayerPos = i
                }
                found = true
            } else if (found) {
                break
            }
        }
        if (found) {
            // Limit is pizza quantity times maximumItems. Any excess is taken from the oldest row
            // at this level.
            val limit = listItems[listItems[lastLayerPos].parentPosition].quantity *
                    pizzaConfig.maximumItems
            if (total > limit) {
                decreaseQuantity(lastLayerPos, total - limit, true)
            }
        }
    }

    /**
     * Adds to complement, increases it or creates a new complement to the adapter
     *
     * @param position  the position of the new order, or -2 if intend is to create a new order
     * @param itemId  itemKey of the complement
     * @param itemType      the itemType of the complement
     * @param quantity  quantity to add to the complement
     * @param parentPosition the position of the parent or -2 if the parentPosition is the last order in the adapter
     * @return - the index of the position changed or -1 if the quantity requested wasn't available or the parentPosition wasn't valid
     */
    fun addComplement(
        position: Int,
        itemId: String,
        itemType: Int,
        quantity: Double,
        parentPosition: Int,
    ): Int {
        var position = position
        var parentPosition = parentPosition
        var quantity = quantity
        // If we are trying to add 0 quantity we return -1
        if (parentPosition == -1 || quantity <= 0) {
            return -1
        }
        // If intent is to add to last order
        var findExistingComplement = false
        // -2 targets the last root order. When position is also -2, an existing complement is
        // added to rather than set.
        if (parentPosition == -2) {
            parentPosition = getLastParentPosition()
            if (position == -2) {
                findExistingComplement = true
            }

            // If there is no last parent order
            if (parentPosition == -1) {
                // Tries to join orderItem with last orderItem
                val temp = getOrder(itemId, 0.0, true)
                val tempPos = listItems.size
                temp.quantity += quantity
                temp.itemId = itemId
                temp.itemType = itemType
                temp.price = 0.0
                temp.parentPosition = -1
                addSafely(listItems, temp, tempPos)

                notifyDataSetChanged()
                return tempPos
            }
        }
        // Gets existing complement position
        val complPosition = getComplementPosition(parentPosition, itemId)
        //Check if we should aggregate
        if (findExistingComplement && complPosition != -1) {
            quantity += getRawItem(complPosition).quantity
        }
        if (complPosition == -1) {
            //If it doesn't exist, we create the complement
            val toInsert = MobileOrder()
            // "-2" means intend to add new complement to the end of the complements
            if (position == -2) {
                // New complements go after the parent's other complements.
                var i = parentPosition + 1
                while (i < listItems.size && listItems[i].parentPosition == parentPosition) {
                    i++
                }
                // When the next row is a complex, the new row starts at the complex quantity minus
                // the request, and then the request is added. The new quantity therefore equals
                // the complex quantity.
                if (i < listItems.size && MobileItem.isComplex(listItems[i])) {
                    // If next is a complex complement then we set the new complement quantity to the quantity of the complex minus requested quantity
                    toInsert.quantity = listItems[i].quantity - quantity
                }
                // Adds the complement to the end of the other complements of the parent
                position = i
            }
            toInsert.quantity += quantity
            toInsert.itemId = itemId
            toInsert.itemType = itemType
            toInsert.price = 0.0
            toInsert.parentPosition = parentPosition
            addSafely(listItems, toInsert, position)
        } else {
            //If it exists, we change its quantity
            if (!canExceedParent && !(quantity - getRawItem(complPosition).quantity > 0)) {
                decreaseQuantity(complPosition, -(quantity - getRawItem(complPosition).quantity), false)
            } else {
                increaseQuantity(complPosition, quantity - getRawItem(complPosition).quantity)
            }
        }
        notifyDataSetChanged()
        // For an existing complement the returned value is the position passed in, which may be
        // -2.
        return position
    }

    /**
     * Adds a custom complement to the adapter
     * @param position    the position of the custom complement or -2 if intend is to create a new item
     * @param itemType    the itemType of the custom complement order
     * @param quantity    custom complement quantity to add
     * @param additionalInfo    additionalInfo of the custom complement order
     * @param parentPosition    the position of the order parent
     * @return - the index of the position changed or -1 if the quantity requested wasn't available or the parentPosition wasn't valid
     */
    fun addCustomComplement(
        position: Int,
        itemType: Int,
        quantity: Double,
        additionalInfo: String,
        parentPosition: Int,
    ): Int {
        var position = position
        var parentPosition = parentPosition
        var quantity = quantity
        // If we are trying to add 0 quantity we return -1
        if (parentPosition == -1 ||
            quantity <= 0
        ) {
            return -1
        }

        // If intent is to add to last order
        var aggregate = false
        if (parentPosition == -2) {
            parentPosition = getLastParentPosition()
            aggregate = position == -2
        }

        // Gets existing custom complement position
        val customPosition = if (position >= 0) position else getCustomComplementPosition(parentPosition)
        if (customPosition == -1) {
            // If the custom complement isn´t found and there isn't a custom complement yet...
            val toInsert = MobileOrder()

            // "-2" means intend to add new complement to the end of the complements
            if (position == -2) {
                // Walks back to the parent's last child; the new row goes right after it, or right
                // after the parent when it has no children.
                var i = listItems.size - 1
                while (i > parentPosition) {
                    if (listItems[i].parentPosition == parentPosition) {
                        break
                    }
                    i--
                }

                // Adds the complement to the end of the other complements of the parent
                position = i + 1
            }
            toInsert.quantity += quantity
            toInsert.additionalInfo = additionalInfo
            toInsert.itemType = itemType
            toInsert.price = 0.0
            toInsert.parentPosition = parentPosition
            addSafely(listItems, toInsert, position)
        } else {
            // If the custom complement exists and description is equal
            if (listItems[customPosition].additionalInfo != null &&
                listItems[customPosition].additionalInfo == additionalInfo
            ) {
                //Check if we should aggregate
                if (aggregate) {
                    quantity += getRawItem(customPosition).quantity
                }
                if (!canExceedParent && !(quantity - getRawItem(customPosition).quantity > 0)) {
                    decreaseQuantity(customPosition, -(quantity - getRawItem(customPosition).quantity), false)
                } else {
                    increaseQuantity(customPosition, quantity - getRawItem(customPosition).quantity)
                }
            } else {
                // If the custom complement exists but description isn´t equal, then just change the description
                listItems[customPosition].additionalInfo = additionalInfo
            }
        }
        notifyDataSetChanged()
        // For updates this returns the position passed in, which may be -2.
        return position
    }

    /**
     * Get an order for non-compressed list (the real one).
     * To preserve indexes. (Ex.: Mobile indexes in advanced transfer and indexes in OnEditButton_pressed)
     *
     * @param position - position on the listView of the order
     * @return - order on the list
     */
    fun getRawItem(position: Int): MobileOrder {
        return listItems[position]
    }

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(pos: Int): Any {
        return listItems.get(pos);
    }

    override fun getItemId(pos: Int): Long {
        // Ids are positions, so they change whenever rows are inserted or removed.
        return pos.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val complexId: String?
        val orderItem: MobileItem?
        val listOrder: MobileOrder = listItems[position]
        val inflater: LayoutInflater = act.layoutInflater
        val holder: ViewHolder
        // A recycled view without a holder tag is treated as unusable and inflated again.
        if (convertView == null || convertView.tag == null) {
            // Rows selection
            convertView = when (mode) {
                ORDERS_ACTIVITY, MENU_COMBO_DIALOG -> inflater.inflate(
                    R.layout.orders_listitems,
                    parent, false
                )

                SUBTOTAL_ACTIVITY, CUSTOMER_SUBTOTAL_ACTIVITY, BOARD_INFO_ACTIVITY -> inflater.inflate(
                    R.layout.orders_subtotal_listitems, parent, false
                )

                LIST_ORDERS_ACTIVITY, VOID_ORDERS_ACTIVITY, PARTIAL_PAY_ACTIVITY, TRANSFER_ACTIVITY ->
                    inflater.inflate(
                        R.layout.orders_large_listitems, parent, false
                    )

                ACTION_ACTIVITY -> inflater.inflate(
                    R.layout.orders_actionreview_listitems,
                    parent, false
                )

                else -> inflater.inflate(R.layout.orders_listitems, parent, false)
            }
            holder = ViewHolder(convertView)
            // The tag lets later calls reuse the holder instead of looking up each child view
            // again.
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        complexId = getComplexId(position)
        val complexLimit = complexId != null
        if (holder.deleteImg != null) {
            // Listeners are bound on every call because a recycled row may have shown another
            // position.
            holder.deleteImg!!.setOnClickListener({ v -> discard(position, true) }
            )
            if (mode == PARTIAL_PAY_ACTIVITY) {
                val drawable = act.getResources().getDrawable(R.drawable.ic_local_atm)
                setTint(drawable, act, android.R.color.black)
                holder.deleteImg!!.setImageDrawable(drawable)
            }
            if (mode == TRANSFER_ACTIVITY) {
                holder.deleteImg!!.setImageResource(R.drawable.ic_swap_horiz_black_36dp)
            }
            // In partial pay and transfer modes, lines under a complex cannot be acted on one by
            // one.
            if ((mode == PARTIAL_PAY_ACTIVITY || mode == TRANSFER_ACTIVITY) && complexLimit) {
                holder.deleteImg!!.setVisibility(View.GONE)
            } else {
                holder.deleteImg!!.setVisibility(View.VISIBLE)
            }
        }
        if (holder.increaseQttImg != null) {
            // Lines under a complex cannot change quantity on their own; the complex drives them.
            if (!complexLimit) {
                holder.increaseQttImg!!.setVisibility(View.VISIBLE)
                holder.increaseQttImg!!.setOnClickListener({ v -> increaseQuantity(position, 1.0) })
            } else {
                holder.increaseQttImg!!.setVisibility(View.GONE)
            }
        }

        // Decrease
        if (holder.decreaseQttImg != null) {
            if (!complexLimit) {
                holder.decreaseQttImg!!.setVisibility(View.VISIBLE)
                holder.decreaseQttImg!!.setOnClickListener({ v -> decreaseQuantity(position, 1.0, false) })
            } else {
                holder.decreaseQttImg!!.setVisibility(View.GONE)
            }
        }
        // Price
        if (holder.price != null) {
            if (mode == BOARD_INFO_ACTIVITY) {
                if (showStatus) {
                    if (listOrder.completed) {
                        holder.price!!.setTextColor(act.getResources().getColor(android.R.color.holo_green_light))
                        holder.price!!.setText(R.string.completed)
                    } else {
                        holder.price!!.setTextColor(act.getResources().getColor(android.R.color.holo_red_dark))
                        holder.price!!.setText(R.string.pending)
                    }
                } else {
                    holder.price!!.setVisibility(View.GONE)
                    holder.separator2!!.setVisibility(View.GONE)
                }
            } else {
                // Two decimals, followed by the currency from the mobile settings.
                holder.price!!.setText(
                    listOrder.total.toString(2, true) + Application.getMobileSettings(
                        act
                    ).currencyInfo.currency
                )
            }
        }
        // Discount
        if (holder.discount != null) {
            if (listOrder.lineDiscount != 0.0) {
                holder.discount!!.setText(listOrder.lineDiscount.toString(0, false) + "%")
                holder.discount!!.setVisibility(View.VISIBLE)
                holder.separator!!.setVisibility(View.VISIBLE)
            } else {
                holder.discount!!.setVisibility(View.GONE)
                holder.separator!!.setVisibility(View.GONE)
            }
        }
        // Counter
        if (holder.counter != null) {
            // Up to four decimals, so fractional quantities such as the 0.001 floor are visible.
            holder.counter.setText(listOrder.quantity.toString(4, false))
        }
        // Description
        if (holder.description != null) {
            val preferencesShowDetails =
                PreferenceManager.getDefaultSharedPreferences(act).getBoolean(
                    "pref_key_showdetails", true
                )
            if (preferencesShowDetails && mode == SUBTOTAL_ACTIVITY) {
                // Falls back to the employee id when the user is unknown.
                var employeeName = "" + listOrder.employee
                val employee: MobileUser? = dataProvider.getUser(listOrder.employee)
                if (employee != null) {
                    employeeName = employee.name
                }
                val dt = Date(listOrder.time)
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                employeeName += " | " + sdf.format(dt)
                holder.description!!.setText(employeeName)
            } else {
                // Hiding the description leaves the title alone, so it gets 10dp above and below
                // instead.
                val marginPlus = Utils.getDpSize(act, 10)
                holder.title.setPadding(0, marginPlus, 0, marginPlus)
                holder.description!!.setVisibility(View.GONE)
            }
        }
        // Name
        if (listOrder.itemId != null) {
            orderItem = dataProvider.getItem(
                listOrder.itemId!!
            )
            if (orderItem != null) {
                if (mode != CUSTOMER_SUBTOTAL_ACTIVITY) {
                    holder.title.setText("(" + listOrder.itemId + ") " + orderItem.name)
                } else {
                    holder.title.setText(orderItem.name)
                }
            } else {
                holder.title.setText("(" + listOrder.itemId + ")")
            }
        } else {
            // Rows with no itemId are custom complements, so additionalInfo must be set.
            holder.title.setText("- " + listOrder.additionalInfo!!)
        }
        if (mode == LIST_ORDERS_ACTIVITY) {
            holder.title.setSelected(true)
        }
        // Padding
        var parent = position
        var size = 0
        // The walk up the parentPosition chain is capped at 10 hops, so a chain that loops back on
        // itself cannot spin forever.
        while (parent >= 0 && parent < listItems.size) {
            if (listItems[parent].parentPosition == -1 || size > 9) {
                break
            }
            parent = listItems[parent].parentPosition
            size++
        }
        // A count of 10 means the cap was hit rather than a real depth, so that row gets no
        // indentation. Normal rows are indented 10dp per level: a line whose parent's parent is a
        // root gets 20dp.
        if (size == 10) {
            size = 0
        }
        convertView!!.setPadding(Utils.getDpSize(act, size * 10), 0, 0, 0)
        if ((listOrder.isComponent(listOrder, listItems) || listOrder.itemType == 3)
            && mode != ORDERS_ACTIVITY && mode != LIST_ORDERS_ACTIVITY &&
            mode != MENU_COMBO_DIALOG && mode != ACTION_ACTIVITY
        ) {
            // Component rows and itemType 3 rows are hidden in every mode except orders, list
            // orders, menu combo and action. An empty layout is returned in their place, so the
            // recycled row built above is not handed back to the list for those positions.
            return inflater.inflate(R.layout.null_item, null)
        }
        return convertView
    }

    /**
     * A class simply to keep an reference to the xml layouts for speeding up performance
     *
     */
    class ViewHolder(view: View) {
        val title: TextView
        val counter: TextView
        val price: TextView?
        val discount: TextView?
        val description: TextView?
        val separator: View?
        val separator2: View?
        val deleteImg: ImageView?
        val decreaseQttImg: ImageView?
        val increaseQttImg: ImageView?

        init {
            title = view.findViewById<View>(R.id.name) as TextView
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
}
