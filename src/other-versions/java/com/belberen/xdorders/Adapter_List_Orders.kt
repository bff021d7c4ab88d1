/*
 * Shows order lines (MobileOrder rows) in a ListView and edits their quantities, keeping a tree in
 * which each row's parentPosition is the index of its parent row in the same list, so complements,
 * menu lines and pizza parts follow their parent. Quantity changes go through increaseQuantity and
 * decreaseQuantity, which cap children against parents through limitChildren and increaseChildren.
 * When a second list is given, they move the difference into or out of that list instead of
 * creating or destroying quantity. The add methods insert rows at a computed index, re-check line
 * limits and finish by calling notifyDataSetChanged, which scrolls the orders list to the bottom
 * and signals the optional callback. getView picks a layout by mode, wires the plus, minus and
 * delete buttons back to these methods, and indents each row by its depth in the tree.
 */
package com.belberen.xdorders

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belberen.xdorders.entities.addSafely
import com.belberen.xdorders.entities.removeSafely
import com.belberen.xdorders.utils.Application
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileMenuComposition
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobilePizzaConfig
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.utils.setTint
import pt.xd.xdmapi.utils.toString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Edits ListItems in place, so the caller's list reflects every change; mode takes one of the Mode
 * values and selects both the row layout and the floor used when decreasing quantities.
 */
class Adapter_List_Orders(
    private val act: Activity,
    var ListItems: ArrayList<MobileOrder>,
    private val mode: Int
) : BaseAdapter() {

    /**
     * When set, quantity taken from a ListItems row is added to the row with the same id here, and
     * increases draw from here. When null, the quantity methods use the single-list rules instead:
     * menu line caps, parent caps, and deletion with confirmation.
     */
    private var listItems2: ArrayList<MobileOrder>? = null

    private val dataProvider = OfflineDataProvider(act)
    private val application = Application.Get(act)

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    /**
     * Read once at construction, so a later change of the preference only applies to adapters
     * created afterwards.
     */
    private val canExceedParent = prefs.getBoolean("pref_key_complementscanexceed", false) //if complements can have a larger quantity than their parent.

    /**
     * Only set by the five-argument constructor; it receives transferInt(0) after each
     * notifyDataSetChanged.
     */
    private var interfac: SendDataFromAsyncTaskToActivity? = null

    /**
     * Set only when the host's exact class is Activity_Orders; it is used to scroll that screen's
     * list after changes.
     */
    private var actOrders: Activity_Orders? = null
    /**
     * Only read in Activity_Board_Info mode: true turns the price field into a completed or
     * pending label, false hides the price field and its separator.
     */
    var showStatus = true

    /**
     * getView and decreaseQuantity compare mode against these values; any value not listed falls
     * back to the plain listitems_orders layout.
     */
    object Mode {
        val Activity_SubTotal = 1
        val Activity_List_Orders = 2
        val Activity_Action = 3
        val Activity_Void_Orders = 4
        val Activity_Partial_Pay = 5
        val Activity_Transfer = 6
        val Activity_Customer_SubTotal = 7
        val Dialog_Menu_Combo = 8
        val Activity_Board_Info = 9
    }

    init {
        // Compares the exact runtime class, so a subclass of Activity_Orders would not be
        // recognised.
        if (act.javaClass == Activity_Orders::class.java)
            this.actOrders = act as Activity_Orders
    }

    constructor(
        act: Activity,
        listitems: ArrayList<MobileOrder>,
        listitems2: ArrayList<MobileOrder>,
        mode: Int
    ) : this(act, listitems, mode) {
        this.listItems2 = listitems2
    }

    constructor(
        act: Activity,
        listitems: ArrayList<MobileOrder>,
        listitems2: ArrayList<MobileOrder>,
        interfac: SendDataFromAsyncTaskToActivity,
        mode: Int
    ) : this(act, listitems, listitems2, mode) {
        this.interfac = interfac
    }

    /**
     * Finds the last row that is not a complement, then follows parentPosition links upward until
     * a row with NO_PARENT, giving the root of the newest tree. Example: row 2 is a complement,
     * row 1 is not and has parent 0, and row 0 has NO_PARENT, so the result is 0. With no such row
     * it yields NOT_FOUND.
     */
    private val lastParentPosition: Int
        get() {
            var parentPosition = MobileOrder.NOT_FOUND
            var i = ListItems.size
            while (--i >= 0) {
                val item = ListItems[i]
                if (!MobileItem.isComplement(item)) {
                    parentPosition = i
                    break
                }
            }

            if (parentPosition != MobileOrder.NOT_FOUND) {
                var position = ListItems[parentPosition].parentPosition
                // Ends only on reaching a row with NO_PARENT, so the parent links must not form a
                // cycle.
                while (true) {
                    if (position == MobileOrder.NO_PARENT) {
                        return parentPosition
                    } else {
                        parentPosition = position
                        position = ListItems[parentPosition].parentPosition
                    }
                }
            }
            return parentPosition
        }

    /**
     * Title and Counter use hard casts and so must exist in every row layout; the other views use
     * safe casts and stay null in layouts that lack them, which is why getView checks each one.
     */
    class ViewHolder(v: View) {

        val Title: TextView = v.findViewById<View>(R.id.name) as TextView
        val Counter: TextView = v.findViewById<View>(R.id.counter) as TextView
        val Price: TextView? = v.findViewById<View>(R.id.price) as? TextView
        val Discount: TextView? = v.findViewById<View>(R.id.discount) as? TextView
        val Description: TextView? = v.findViewById<View>(R.id.description) as? TextView
        val Separator: View? = v.findViewById<View>(R.id.separator)
        val Separator2: View? = v.findViewById<View>(R.id.separator2)

        val DeleteImg: ImageView? = v.findViewById<View>(R.id.delete) as? ImageView
        val MoreQttImg: ImageView? = v.findViewById<View>(R.id.more) as? ImageView
        val LessQttImg: ImageView? = v.findViewById<View>(R.id.less) as? ImageView


    }

    /**
     * Scrolls to the bottom only when hosted by Activity_Orders and that screen has R.id.listView,
     * so newly appended rows come into view.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        if (actOrders != null)
            if (actOrders!!.findViewById<View>(R.id.listView) != null)
                Utils.ScrollListViewToBottom(
                    actOrders!!.findViewById<View>(R.id.listView) as ListView
                )
        if (interfac != null) interfac!!.transferInt(0)
    }

    /**
     * Rows under a complex ancestor hide their plus and minus buttons, and in partial pay and
     * transfer modes also their delete button.
     */
    fun IsLimitedByAComplex(position: Int): Boolean {
        return GetComplexId(position) != null
    }

    /**
     * Walks up the parent chain at most five steps and returns the itemId of the first complex
     * ancestor; the row itself is not tested. Example: row 3 has parent 2, row 2 has parent 0, and
     * row 0 is complex, so the result is row 0's itemId. The loop also stops on NO_PARENT or an
     * index past the end.
     */
    fun GetComplexId(position: Int): String? {
        var position = position
        var counter = 0
        var parent = ListItems[position].parentPosition
        while (parent != MobileOrder.NO_PARENT && parent < ListItems.size && ++counter <= 5) {
            if (MobileItem.isComplex(ListItems[parent])) return ListItems[parent].itemId
            position = parent
            parent = ListItems[position].parentPosition
        }

        return null
    }

    /**
     * Joins with the last row when trytojoin is set and that row has the same itemId and price,
     * sits under no complex, and its catalog item is missing or allows grouping. The joined row is
     * removed from the list and returned, so the caller must append it again or it is lost;
     * otherwise a new empty MobileOrder is returned.
     */
    private fun getOrder(itemid: String, price: Double, trytojoin: Boolean): MobileOrder {
        val order: MobileOrder

        if (ListItems.size == 0 || !trytojoin) {
            order = MobileOrder()
        } else {
            val i = ListItems.size - 1
            val item = dataProvider.getItem(itemid, act)
            if (ListItems[i].itemId != null &&
                ListItems[i].itemId == itemid &&
                ListItems[i].price == price &&
                !IsLimitedByAComplex(i) &&
                (item == null || item.groupOnOrders)
            ) {
                order = ListItems[ListItems.size - 1]
                ListItems.removeSafely(ListItems.size - 1)
            } else {
                order = MobileOrder()
            }
        }

        return order
    }

    /**
     * Linear scan over the whole list for any row whose parentPosition equals position.
     */
    private fun hasChildren(position: Int): Boolean {
        for (i in 0 until ListItems.size)
            if (ListItems[i].parentPosition == position) return true
        return false
    }

    /**
     * For whichList 2, each direct child above the parent's quantity has its excess moved into
     * listItems2 and is then capped, recursing downward. For any other value with mayDelete, the
     * row and all its descendants are removed. Without mayDelete, children are capped at parent
     * quantity times ratio, unless complements may exceed the parent; itemType 4 and 6 parents are
     * capped even then.
     */
    private fun limitChildren(whichList: Int, mainItem: Int, mayDelete: Boolean) {
        val order = ListItems[mainItem]

        // Example: parent quantity 2 and child quantity 5 with ratio 1 give qttToPass = 5 - 2*1 =
        // 3; the child's row in listItems2 gains 3, or a clone holding 3 is added, and the child
        // drops to 2.
        if (whichList == 2) {
            if (mainItem + 1 <= ListItems.size - 1)
                for (i in mainItem + 1..ListItems.size - 1) {
                    if (ListItems[i].parentPosition == mainItem && ListItems[i].quantity > order.quantity) {
                        //the item is a child of the maxitem
                        var qttToPass =
                            ListItems[i].quantity - order.quantity * ListItems[i].ratio
                        var found = MobileOrder.NO_PARENT

                        var parent = -1
                        // parent records the listItems2 index of the parent's id if it is seen
                        // before the child's match, and stays -1 otherwise. It becomes the clone's
                        // parentPosition, so that link refers to indices in listItems2.
                        for (k in 0 until listItems2!!.size) {
                            if (listItems2!![k].id == order.id) parent = k
                            if (listItems2!![k].id == ListItems[i].id) {
                                listItems2!![k].quantity += qttToPass
                                found = k
                                break
                            }
                        }
                        if (found == MobileOrder.NO_PARENT) {
                            // The clone keeps every field of the child except the quantity and
                            // parent link set below.
                            val order = ListItems[i].clone()
                            order.quantity = qttToPass
                            order.parentPosition = parent
                            listItems2!!.add(order)
                        }

                        // Caps the child at parent quantity times ratio, then recurses so
                        // grandchildren are checked against the child's new value.
                        ListItems[i].quantity = order.quantity * ListItems[i].ratio
                        limitChildren(whichList, i, false)
                    }
                    if (i == ListItems.size - 1) break
                }
        } else {
            if (mayDelete) {
                // Visits rows from the end down to mainItem, so removing a later descendant does
                // not shift indices still to be visited; children are removed before mainItem
                // itself.
                for (i in ListItems.size - 1 downTo mainItem) {
                    if (ListItems[i].parentPosition == mainItem) limitChildren(
                        whichList,
                        i,
                        true
                    )
                    if (i == mainItem) break
                }
                ListItems.removeSafely(mainItem)

            } else {
                if (!canExceedParent || order.itemType == 4 || order.itemType == 6) {
                    if (mainItem + 1 <= ListItems.size - 1)
                        for (i in mainItem + 1..ListItems.size - 1) {
                            if (ListItems[i].parentPosition == mainItem && ListItems[i].quantity > order.quantity) {
                                //the item is a child of the maxitem
                                ListItems[i].quantity = order.quantity * ListItems[i].ratio
                                limitChildren(whichList, i, false)
                            }
                            if (i == ListItems.size - 1) break
                        }
                }
            }
        }
    }

    /**
     * Raises each direct child by number times its ratio through increaseQuantity, which can
     * recurse further. The scan stops at the first root row, since that starts the next tree;
     * deeper descendants in between are skipped, not treated as a stop.
     */
    private fun increaseChildren(position: Int, number: Double) {
        for (i in position + 1 until ListItems.size) {
            if (ListItems[i].parentPosition == position) {
                //the item is a child of the maxitem
                increaseQuantity(i, number * ListItems[i].ratio)
            } else if (ListItems[i].parentPosition == MobileOrder.NO_PARENT) break
        }
    }

    /**
     * Takes one of three routes. With listItems2, the increase is limited by what the matching row
     * there holds. For a line under a menu, it is capped at menu quantity times lineItems. For
     * other children, it is capped at the parent's quantity unless complements may exceed it.
     * Complex rows then pass the same increase to their children, and the list is redrawn.
     */
    fun increaseQuantity(position: Int, number: Double) {
        val order = ListItems[position]

        // Example: order quantity 1, listItems2 row quantity 2 and number 5: only 2 can be drawn,
        // so the order becomes 3 and the other row reaches 0. With no matching row, nothing is
        // moved.
        if (listItems2 != null) {
            // Matches the id of rows in listItems2 against order.id.
            val item = listItems2!!.find { it.id == order.id }

            if (item != null) {
                if (item.quantity - number >= 0) {
                    order.quantity += number
                    item.quantity -= number
                } else {
                    order.quantity += item.quantity
                    item.quantity = 0.0
                }

                // An emptied row is removed, so it no longer appears as available quantity.
                if (item.quantity == 0.0) listItems2!!.remove(item)

                order.time = System.currentTimeMillis()
            }
        } else {
            // Menu line: the row's parent is a menu and both ids are known, so the menu
            // composition for this line level gives the limit.
            if (order.parentPosition != MobileOrder.NO_PARENT && MobileItem.isMenu(
                    ListItems[order.parentPosition]
                )
                && order.itemId != null && ListItems[order.parentPosition].itemId != null
            ) {
                val lineItem = dataProvider.getMenuComposition(
                    ListItems[order.parentPosition].itemId!!,
                    order.itemId!!,
                    order.lineLevel
                )

                val menuQty = ListItems[order.parentPosition].quantity

                if (lineItem != null) {
                    // Example: menu quantity 2 and lineItems 3 give a limit of 6, so a row at 5
                    // raised by 2 becomes 6; with no composition found, the increase is not
                    // capped.
                    if (order.quantity + number < menuQty * lineItem.lineItems) {
                        order.quantity += number
                    } else {
                        order.quantity = menuQty * lineItem.lineItems
                    }
                } else {
                    order.quantity += number
                }

                increaseChildren(position, number)

                // Re-checks the whole line level, because other rows at the same level share the
                // limit; any excess is taken from the oldest row.
                if (lineItem != null) checkMenuLineItems(lineItem)

                order.time = System.currentTimeMillis()
            } else if (order.parentPosition != MobileOrder.NO_PARENT) {
                // Plain child: capped at the parent's quantity with no ratio applied, unless
                // complements may exceed the parent.
                if (canExceedParent) {
                    order.quantity += number
                } else {
                    val maxQty = ListItems[order.parentPosition].quantity
                    if (order.quantity + number < maxQty) {
                        order.quantity += number
                    } else {
                        order.quantity = maxQty
                    }
                }

                order.time = System.currentTimeMillis()
            } else {
                // Root rows have no cap, and unlike the other routes their time is not refreshed.
                order.quantity += number
            }
        }

        // A complex row's children follow every increase, in each of the three routes.
        if (MobileItem.isComplex(order)) increaseChildren(position, number)

        this.notifyDataSetChanged()
    }

    /**
     * Lowers a row by number but never below the mode's floor. With listItems2, the removed amount
     * is moved there and children are trimmed into it too. Otherwise children are capped, and a
     * row reaching a non-zero floor with mayDelete is removed along with its descendants.
     */
    fun decreaseQuantity(position: Int, number: Double, mayDelete: Boolean) {
        var number = number
        val order = ListItems[position]

        //Quantities at or below this value count as empty; void, partial pay and transfer use 0.
        val minValue = if (mode == Mode.Activity_Partial_Pay || mode == Mode.Activity_Transfer || mode == Mode.Activity_Void_Orders)
            0.0
        else
            0.001

        // Rows already at or below the floor are not lowered, though the deletion check below
        // still applies.
        if (order.quantity > minValue) {
            if (listItems2 != null) {
                var found = MobileOrder.NOT_FOUND
                // Clamps the amount so the row stops at the floor. Example: quantity 3 and number
                // 5 in transfer mode (floor 0) give number 3, so the row ends at 0 and listItems2
                // gains 3.
                if (order.quantity - number <= minValue) number = order.quantity - minValue
                // No break here, so every listItems2 row with this id gains the amount, and found
                // ends as the last match.
                for (i in 0 until listItems2!!.size) {
                    if (listItems2!![i].id == order.id) {
                        listItems2!![i].quantity += number
                        found = i
                    }
                }
                // With no match, a clone holding the removed amount is appended, so the quantity
                // is moved rather than lost.
                if (found == MobileOrder.NOT_FOUND) {
                    val order = ListItems[position].clone()
                    order.quantity = number
                    listItems2!!.add(order)
                }

                ListItems[position].quantity -= number
                // Children above the parent's new quantity are trimmed into listItems2 as well.
                limitChildren(2, position, false)

            } else {
                // Subtracts only if the result stays above the floor; otherwise the row drops to
                // the floor only when mayDelete is set or the floor is 0. Example: subtotal mode,
                // quantity 1, minus 1 without mayDelete: 0 is not above 0.001, so the quantity
                // stays 1.
                if (ListItems[position].quantity - number > minValue) {
                    ListItems[position].quantity -= number
                } else {
                    if (mayDelete || minValue == 0.0)
                        ListItems[position].quantity = minValue
                }
                limitChildren(1, position, false)
            }
        }
        if (ListItems[position].quantity == minValue && mayDelete && minValue != 0.0) {
            //Remove the emptied item and its children, except in modes that keep empty lines
            limitChildren(1, position, true)
        }

        this.notifyDataSetChanged()
    }

    /**
     * Returns false only for a negative position and true otherwise, even if the dialog is later
     * cancelled. Without listItems2 and with askPermission, the removal waits for the dialog's
     * Yes; otherwise the row's whole quantity is removed or moved at once.
     */
    fun discard(position: Int, askPermission: Boolean): Boolean {
        if (position < 0) return false

        if (listItems2 == null && askPermission) {
            val adb = AlertDialog.Builder(this.act)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setTitle(R.string.cancel)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        decreaseQuantity(
                            position,
                            ListItems[position].quantity,
                            true
                        )
                    }
                })

            // The message depends on the exact host class and action type; any other host gets a
            // dialog with a title but no message.
            if (this.act.javaClass == Activity_List_Orders::class.java) {
                if ((this.act as Activity_List_Orders).actionType == 1)
                    adb.setMessage(R.string.canceldesc)
                else
                    adb.setMessage(R.string.canceldesc2)
            } else if (this.act.javaClass == Activity_Void_Orders::class.java) {
                adb.setMessage(R.string.canceldesc)
            }

            adb.show()
        } else {
            decreaseQuantity(
                position,
                ListItems[position].quantity,
                true
            )
        }

        return true
    }

    /**
     * Does not redraw; callers such as addItem call notifyDataSetChanged afterwards.
     */
    fun setPrice(position: Int, price: Double) {
        ListItems[position].price = price
    }

    /**
     * Scans from the parent's index onward and returns the first direct child with this itemId, or
     * NOT_FOUND for a negative parent or no match.
     */
    fun getComplementPosition(parentposition: Int, complementid: String): Int {
        if (parentposition < 0) return MobileOrder.NOT_FOUND
        for (i in parentposition..ListItems.size - 1) {
            if (ListItems[i].parentPosition == parentposition && ListItems[i].itemId != null && ListItems[i].itemId == complementid)
                return i
        }
        return MobileOrder.NOT_FOUND
    }

    /**
     * Same scan as getComplementPosition, but the match must also be on the given line level, so
     * one item can appear once per menu level.
     */
    fun getMenuItemPosition(
        parentposition: Int,
        complementid: String,
        linelevel: Int
    ): Int {
        for (i in parentposition..ListItems.size - 1) {
            if (ListItems[i].parentPosition == parentposition && ListItems[i].itemId != null && ListItems[i].itemId == complementid && ListItems[i].lineLevel == linelevel)
                return i
        }
        return MobileOrder.NOT_FOUND
    }

    /**
     * Rows without an itemId are skipped, so a null itemid never matches and gives NOT_FOUND.
     */
    fun getItemMenuPosition(parentposition: Int, itemid: String?): Int {
        for (i in parentposition..ListItems.size - 1) {
            if (ListItems[i].parentPosition == parentposition && ListItems[i].itemId != null && ListItems[i].itemId == itemid)
                return i
        }
        return MobileOrder.NOT_FOUND
    }

    /*
     *  Returns the position of the first custom complement (no item id, with additional info) of the given parent.
     */
    fun getCustomComplementPosition(parentposition: Int): Int {
        // Unlike the other position lookups, this scan starts at index 0 rather than at the
        // parent's index.
        var i = 0
        while (i < ListItems.size) {
            if (ListItems[i].parentPosition == parentposition && ListItems[i].additionalInfo != null && ListItems[i].itemId == null)
                return i
            i++
        }
        return MobileOrder.NOT_FOUND
    }

    /**
     * -2 is returned unchanged, since across this class -2 means that no position was chosen.
     */
    fun getParentPosition(position: Int): Int {
        return if (position != -2) ListItems[position].parentPosition else position
    }

    /*
     *  This Function looks from the begin. It looks for all parentPosition and return the value when it finds the first.
     */
    fun getCustomComplement(parentposition: Int): String? {
        // Uses the same match as getCustomComplementPosition but returns the row's text instead of
        // its index.
        for (item in ListItems) if (item.parentPosition == parentposition && item.additionalInfo != null && item.itemId == null)
            return item.additionalInfo
        return null
    }

    /**
     * With position -2, appends a root row, joining or grouping it with an earlier row of the same
     * item where allowed. With a real position, number is the target quantity: the price is set
     * and the row is raised or lowered to it. Returns the row index, or NOT_FOUND when number is 0
     * or less.
     */
    fun addItem(
        position: Int,
        itemid: String,
        type: Int,
        number: Double,
        price: Double,
        trytojoin: Boolean
    ): Int {
        var position = position
        if (number <= 0) return MobileOrder.NOT_FOUND

        if (position == -2) {
            // Finds the last root row of the same item that has no children; when the catalog item
            // allows grouping, that row's quantity is folded into the new row and the old row is
            // removed. Example: row 0 holds X with quantity 2, and adding 1 X gives one row with 3
            // at the end.
            var groupedOrder: MobileOrder? = null
            var groupedPosition = -1
            val item = dataProvider.getItem(itemid, act)
            if (item != null && item.groupOnOrders)
                if (ListItems.size - 1 >= 0)
                    for (i in 0..ListItems.size - 1)
                        if (ListItems[i].itemId != null &&
                            ListItems[i].itemId!!.equals(
                                item.id,
                                ignoreCase = false
                            ) &&
                            ListItems[i].parentPosition == MobileOrder.NO_PARENT && !hasChildren(
                                i
                            )
                        ) {
                            groupedOrder = ListItems[i]
                            groupedPosition = i
                        }
            val order = getOrder(itemid, price, trytojoin)
            order.quantity += number
            // When getOrder returned the grouped row itself, it has already been taken out of the
            // list, so nothing is folded. Any other grouped row lies before the removed last row,
            // so groupedPosition is still valid.
            if (groupedOrder != null && order != groupedOrder) {
                order.quantity += groupedOrder.quantity
                ListItems.removeSafely(groupedPosition)
            }
            order.itemId = itemid
            order.itemType = type
            order.price = price
            // Taken after any removals, so the row lands at the end.
            position = ListItems.size
            ListItems.addSafely(order, position)
        } else {
            setPrice(position, price)
            // Example: current 2 and target 5 raise the row by 3; a target of 1 lowers it by 1
            // without deleting it.
            if (number - getRawItem(position).quantity > 0)
                increaseQuantity(position, number - getRawItem(position).quantity)
            else
                decreaseQuantity(position, -(number - getRawItem(position).quantity), false)
        }

        this.notifyDataSetChanged()
        return position
    }

    /**
     * Adds a menu line item under the root of the newest tree; parentposition only serves to
     * reject NO_PARENT. Returns -2 when the item is not part of that menu at this line level.
     * After insertion, the line's total is trimmed to its limit, and with changePage the dialog
     * advances once the level is full.
     */
    fun addItemMenu(
        position: Int,
        item: MobileItem,
        linelevel: Int,
        numitems: Double,
        parentposition: Int,
        changePage: Boolean
    ): Int {
        var position = position
        var counter: Int
        if (parentposition == MobileOrder.NO_PARENT || numitems <= 0) return MobileOrder.NOT_FOUND

        val parent = lastParentPosition
        val lineItem = dataProvider.getMenuComposition(
            ListItems[parent].itemId!!,
            item.id!!,
            linelevel
        ) ?: return -2

        val order = MobileOrder()
        order.time = System.currentTimeMillis()
        order.quantity += numitems
        order.itemId = item.id
        order.itemType = item.type
        order.price = 0.0
        order.parentPosition = parent
        order.lineLevel = linelevel

        // The scan stops at the next root row, or before the first line with a higher level or a
        // later position on the same level, so lines stay ordered. Example: lines at level 1
        // position 1 and level 2 position 1; a new level 1 position 2 line goes between them.
        if (position == -2) {
            position = parent + 1
            while (position < ListItems.size) {
                if (ListItems[position].parentPosition == MobileOrder.NO_PARENT) break

                if (ListItems[position].itemId != null && ListItems[parent].itemId != null) {
                    // This lookup runs only for rows that have an item id.
                    val order_lineitem = dataProvider.getMenuComposition(
                        ListItems[parent].itemId!!,
                        ListItems[position].itemId!!,
                        ListItems[position].lineLevel
                    )
                    // Assumes every line row under the menu has a composition entry; a missing
                    // entry fails here.
                    if (order_lineitem!!.lineLevel > lineItem.lineLevel || order_lineitem.lineLevel == lineItem.lineLevel && order_lineitem.linePosition > lineItem.linePosition)
                        break
                }
                position += 1
            }
        }
        ListItems.addSafely(order, position)
        checkMenuLineItems(lineItem)
        this.notifyDataSetChanged()

        if (changePage) {
            // Counts whole units at this line level from index 1 across the whole list. act must
            // be a Dialog_Menu_Combo whenever changePage is true, because of the cast.
            counter = 0
            for (i in 1 until ListItems.size) {
                if (ListItems[i].lineLevel == lineItem.lineLevel) counter += ListItems[i].quantity.toInt()
            }
            if (counter >= lineItem.lineItems) (act as Dialog_Menu_Combo)
                .goToNextPage()
        }

        return position
    }

    /**
     * Like addItemMenu, but the limits come from the pizza configuration of the newest tree's
     * root. The new row is inserted before the first child at this level or deeper, so it goes in
     * front of existing rows of its own level.
     */
    fun addPizzaItem(
        position: Int,
        item: MobileItem,
        linelevel: Int,
        numitems: Double,
        parentposition: Int,
        changePage: Boolean
    ): Int {
        var position = position
        var counter: Int
        if (parentposition == MobileOrder.NO_PARENT || numitems <= 0) return MobileOrder.NOT_FOUND

        val parent = lastParentPosition
        val config = dataProvider.getPizzaConfig(ListItems[parent].itemId!!)

        val order = MobileOrder()
        order.time = System.currentTimeMillis()
        order.quantity += numitems
        order.itemId = item.id
        order.itemType = item.type
        order.price = 0.0
        order.parentPosition = parent
        order.lineLevel = linelevel

        if (position == -2) {
            position = parent + 1
            while (position < ListItems.size) {
                if (ListItems[position].parentPosition == MobileOrder.NO_PARENT) break

                if (ListItems[position].itemId != null && ListItems[parent].itemId != null) {
                    if (ListItems[position].lineLevel >= linelevel) break
                }
                position += 1
            }
        }
        ListItems.addSafely(order, position)
        checkPizzaItems(config!!, linelevel)
        this.notifyDataSetChanged()

        if (changePage) { //Go to next page on partial combo.
            counter = 0
            for (i in 1 until ListItems.size) {
                if (ListItems[i].lineLevel == linelevel) counter += ListItems[i].quantity.toInt()
            }
            // Levels above numberItems advance after a single unit, the others once maximumItems
            // is reached. Example: numberItems 2 and maximumItems 3: level 1 advances at 3 units,
            // level 3 at exactly 1.
            if (linelevel > config.numberItems && counter == 1 || linelevel <= config.numberItems && counter >= config.maximumItems)
                (act as Dialog_Menu_Combo).goToNextPage()
        }

        return position
    }

    /**
     * Same placement and limits as addPizzaItem, but the row carries free text and itemType 8
     * instead of an itemId, so getView shows it as "- text".
     */
    fun addPizzaComment(
        position: Int,
        additionalInfo: String,
        linelevel: Int,
        numitems: Double,
        parentposition: Int,
        changePage: Boolean
    ): Int {
        var position = position
        var counter: Int
        if (parentposition == MobileOrder.NO_PARENT || numitems <= 0) return MobileOrder.NOT_FOUND

        val parent = lastParentPosition
        val config = dataProvider.getPizzaConfig(ListItems[parent].itemId!!)

        val order = MobileOrder()
        order.time = System.currentTimeMillis()
        order.quantity += numitems
        order.additionalInfo = additionalInfo
        order.itemType = 8
        order.price = 0.0
        order.parentPosition = parent
        order.lineLevel = linelevel

        if (position == -2) {
            position = parent + 1
            while (position < ListItems.size) {
                if (ListItems[position].parentPosition == MobileOrder.NO_PARENT) break

                // Only rows with an itemId can stop the scan, so the new comment is placed after
                // earlier comments of the same tree.
                if (ListItems[position].itemId != null && ListItems[parent].itemId != null) {
                    if (ListItems[position].lineLevel >= linelevel) break
                }
                position += 1
            }
        }
        ListItems.addSafely(order, position)
        checkPizzaItems(config!!, linelevel)
        this.notifyDataSetChanged()

        if (changePage) { //Go to next page on partial combo.
            counter = 0
            for (i in 1 until ListItems.size) {
                if (ListItems[i].lineLevel == linelevel) counter += ListItems[i].quantity.toInt()
            }
            if (linelevel > config.numberItems && counter == 1 || linelevel <= config.numberItems && counter >= config.maximumItems)
                (act as Dialog_Menu_Combo).goToNextPage()
        }

        return position
    }

    /**
     * Walks backward and sums the contiguous block of rows at this line level whose parent is this
     * menu, stopping at the first other row after a match. If the sum exceeds menu quantity times
     * lineItems, the excess is taken from the oldest row. Example: menu quantity 1, lineItems 2,
     * and rows of 1 (older) and 2 give 3 > 2, so the older row loses 1 and is deleted.
     */
    private fun checkMenuLineItems(lineItem: MobileMenuComposition) {
        var total = 0.0
        var set = false
        var first = -1
        for (i in ListItems.size - 1 downTo 0) {
            if (ListItems[i].lineLevel == lineItem.lineLevel && ListItems[ListItems[i].parentPosition].itemId == lineItem.menuId) {
                total += ListItems[i].quantity
                if (first == -1 || ListItems[first].time > ListItems[i].time) first = i
                set = true
            } else if (set) break
        }

        if (set) if (total > ListItems[ListItems[first].parentPosition].quantity * lineItem.lineItems)
            decreaseQuantity(
                first,
                total - ListItems[ListItems[first].parentPosition].quantity * lineItem.lineItems,
                true
            )
    }

    /**
     * Same trimming as checkMenuLineItems, with the limit being parent quantity times
     * maximumItems; levels above numberItems are never trimmed.
     */
    private fun checkPizzaItems(config: MobilePizzaConfig, lineLevel: Int) {
        if (lineLevel > config.numberItems) return //Can has unlimited items on this level.
        var total = 0.0
        var set = false
        var first = -1
        for (i in ListItems.size - 1 downTo 0) {
            if (ListItems[i].lineLevel == lineLevel && ListItems[ListItems[i].parentPosition].itemId == config.itemKeyId) {
                total += ListItems[i].quantity
                if (first == -1 || ListItems[first].time > ListItems[i].time) first = i
                set = true
            } else if (set) break
        }

        if (set) if (total > ListItems[ListItems[first].parentPosition].quantity * config.maximumItems)
            decreaseQuantity(
                first,
                total - ListItems[ListItems[first].parentPosition].quantity * config.maximumItems,
                true
            )
    }

    /**
     * With parentposition -2, the complement attaches to the newest tree's root; when there is
     * none, it becomes a root row of its own. An existing complement of the same item is moved to
     * the given number as a target quantity. When an existing complement is updated, the given
     * position is returned unchanged, which may be -2.
     */
    fun addComplement(
        position: Int,
        itemid: String,
        type: Int,
        number: Double,
        parentposition: Int
    ): Int {
        var number = number
        var position = position
        var parentposition = parentposition
        if (parentposition == MobileOrder.NO_PARENT || number <= 0) return MobileOrder.NOT_FOUND

        //Both positions unset: the quantity is added to an existing complement
        val replaceValues = position == -2 && parentposition == -2


        if (parentposition == -2) {
            if (lastParentPosition == MobileOrder.NO_PARENT) {
                val order = getOrder(itemid, 0.0, true)
                position = ListItems.size
                order.quantity += number
                order.itemId = itemid
                order.itemType = type
                order.price = 0.0
                order.parentPosition = MobileOrder.NO_PARENT
                ListItems.addSafely(order, position)
                this.notifyDataSetChanged()
                return position
            }
            parentposition = lastParentPosition
        }

        val duplicate = getComplementPosition(parentposition, itemid)
        if (duplicate == MobileOrder.NOT_FOUND) {
            val order = MobileOrder()
            // Inserts after the parent's run of direct children. If the next row is complex, the
            // new quantity starts at that row's quantity. Example: next complex row at 2 and
            // number 1 give 2 - 1 + 1 = 2.
            if (position == -2) {
                position = parentposition + 1
                while (position < ListItems.size && ListItems[position].parentPosition == parentposition) position += 1
                if (position < ListItems.size && MobileItem.isComplex(ListItems[position]))
                    order.quantity =
                        ListItems[position].quantity - number
            }
            order.quantity += number
            order.itemId = itemid
            order.itemType = type
            order.price = 0.0
            order.parentPosition = parentposition
            ListItems.addSafely(order, position)

        } else {
            // When both positions were -2, number is added on top of the current quantity.
            // Example: current 2 and number 3 give a target of 5, so the row is raised by 3.
            if (replaceValues)
                number += getRawItem(duplicate).quantity
            // Lowering goes through decreaseQuantity only when complements may not exceed the
            // parent; otherwise the difference always goes to increaseQuantity, even when it is
            // negative.
            if (!canExceedParent && number - getRawItem(duplicate).quantity <= 0)
                decreaseQuantity(
                    duplicate,
                    -(number - getRawItem(duplicate).quantity),
                    false
                )
            else
                increaseQuantity(duplicate, number - getRawItem(duplicate).quantity)
        }
        this.notifyDataSetChanged()

        return position
    }

    /**
     * Same flow as addComplement for free-text complements, returning NO_PARENT on invalid input.
     * A position of 0 or more targets that row directly; otherwise the parent's first custom
     * complement is used. If its text differs, only the text is replaced and the quantity is left
     * as it was.
     */
    fun addCustomComplement(
        position: Int,
        itemType: Int,
        number: Double,
        additionalInfo: String,
        parentposition: Int
    ): Int {
        var number = number
        var position = position
        var parentposition = parentposition
        if (parentposition == MobileOrder.NO_PARENT || number <= 0) return MobileOrder.NO_PARENT

        //Both positions unset: the quantity is added to an existing complement
        val replaceValues = position == -2 && parentposition == -2


        if (parentposition == -2) {
            parentposition = lastParentPosition
        }
        val duplicate =
            if (position >= 0) position else getCustomComplementPosition(parentposition)
        if (duplicate == MobileOrder.NOT_FOUND) {
            val order = MobileOrder()
            if (position == -2) {
                // Scans back from the end to the parent's last direct child, or to the parent
                // itself, and inserts after it. Example: parent 0 with children at 1 and 2, and a
                // root at 3, gives position 3.
                var i = ListItems.size - 1
                while (i > parentposition && ListItems[i].parentPosition != parentposition) i--
                position = i + 1
            }
            order.quantity += number
            order.additionalInfo = additionalInfo
            order.itemType = itemType
            order.price = 0.0
            order.parentPosition = parentposition
            ListItems.addSafely(order, position)

        } else {
            if (ListItems[duplicate].additionalInfo != null && ListItems[duplicate].additionalInfo == additionalInfo) {
                if (replaceValues)
                    number += getRawItem(duplicate).quantity
                if (!canExceedParent && number - getRawItem(duplicate).quantity <= 0)
                    decreaseQuantity(
                        duplicate,
                        -(number - getRawItem(duplicate).quantity),
                        false
                    )
                else
                    increaseQuantity(duplicate, number - getRawItem(duplicate).quantity)
            } else
                ListItems[duplicate].additionalInfo = additionalInfo
        }
        this.notifyDataSetChanged()

        return position
    }

    /**
     * Typed access to a row, where getItem returns Any.
     */
    fun getRawItem(position: Int): MobileOrder {
        return ListItems[position]
    }

    override fun getCount(): Int {
        return ListItems.size
    }

    override fun getItem(i: Int): Any {
        return ListItems[i]
    }

    /**
     * The id is the row index, so ids change whenever rows are inserted or removed.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Binds one row. The layout is chosen by mode, and since mode never changes, recycled rows
     * always match it. The delete and quantity buttons are rebound to this position on every bind.
     * The row is then filled with price or status, discount, quantity, details and title, and
     * indented by its depth.
     */
    override fun getView(position: Int, row: View?, parent: ViewGroup): View {
        var row = row
        val mobileOrder = ListItems[position]

        val holder: ViewHolder

        // A recycled row without a holder tag is treated like a missing one and inflated afresh.
        if (row == null || row.tag == null) {
            val inflater = act.layoutInflater
            if (mode == Mode.Activity_SubTotal || mode == Mode.Activity_Customer_SubTotal || mode == Mode.Activity_Board_Info)
                row = inflater.inflate(R.layout.listitems_orders_subtotal, parent, false)
            else if (mode == Mode.Activity_List_Orders || mode == Mode.Activity_Void_Orders || mode == Mode.Activity_Partial_Pay || mode == Mode.Activity_Transfer)
                row = inflater.inflate(R.layout.listitems_orders_large, parent, false)
            else if (mode == Mode.Activity_Action)
                row = inflater.inflate(R.layout.listitems_orders_actionreview, parent, false)
            else if (mode == Mode.Dialog_Menu_Combo)
                row = inflater.inflate(R.layout.listitems_orders, parent, false)
            else
                row = inflater.inflate(R.layout.listitems_orders, parent, false)

            holder = ViewHolder(row!!)
            row.tag = holder
        } else {
            holder = row.tag as ViewHolder
        }

        val isLimitedByComplex = IsLimitedByAComplex(position)

        if (holder.DeleteImg != null) {
            val itemPosition = position
            holder.DeleteImg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    discard(itemPosition, true)
                }
            })
            if (mode == Mode.Activity_Partial_Pay) {
                val icon = act.resources.getDrawable(R.drawable.ic_local_atm)
                icon.setTint(act, android.R.color.black)
                holder.DeleteImg.setImageDrawable(icon)
            }
            if (mode == Mode.Activity_Transfer) {
                holder.DeleteImg.setImageResource(R.drawable.ic_swap_horiz_black_36dp)
            }
            // Outside partial pay and transfer, the delete button stays visible even for rows
            // under a complex.
            if ((mode == Mode.Activity_Partial_Pay || mode == Mode.Activity_Transfer) && isLimitedByComplex)
                holder.DeleteImg.visibility = View.GONE
            else
                holder.DeleteImg.visibility = View.VISIBLE
        }
        if (holder.MoreQttImg != null) {
            if (isLimitedByComplex) {
                holder.MoreQttImg.visibility = View.GONE
            } else {
                holder.MoreQttImg.visibility = View.VISIBLE
                val itemPosition = position
                holder.MoreQttImg.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        increaseQuantity(itemPosition, 1.0)
                    }
                })
            }
        }
        if (holder.LessQttImg != null) {
            if (isLimitedByComplex) {
                holder.LessQttImg.visibility = View.GONE
            } else {
                holder.LessQttImg.visibility = View.VISIBLE
                val itemPosition = position
                holder.LessQttImg.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        decreaseQuantity(itemPosition, 1.0, false)
                    }
                })
            }
        }
        if (holder.Price != null) {
            if (mode == Mode.Activity_Board_Info) {
                // In board mode, the price field shows completion status instead of an amount.
                if (showStatus) {
                    if (mobileOrder.completed) {
                        holder.Price.setTextColor(act.getColor(android.R.color.holo_green_light))
                        holder.Price.setText(R.string.completed)
                    } else {
                        holder.Price.setTextColor(act.getColor(android.R.color.holo_red_dark))
                        holder.Price.setText(R.string.pending)
                    }
                }else{
                    holder.Price.visibility = View.GONE
                    holder.Separator2!!.visibility = View.GONE
                }
            }else {
                // Shows the line total with two decimals, followed by the configured currency
                // symbol.
                holder.Price.text = mobileOrder.total.toString(2, true) +
                        Application.getMobileSettings(act).currencyInfo.currency
            }
        }
        if (holder.Discount != null) {
            // The discount is shown as a whole-number percentage, and hidden along with its
            // separator when it is zero.
            if (mobileOrder.lineDiscount != 0.0) {
                holder.Discount.text =
                    mobileOrder.lineDiscount.toString(0, false) + "%"
                holder.Discount.visibility = View.VISIBLE
                holder.Separator!!.visibility = View.VISIBLE
            } else {
                holder.Discount.visibility = View.GONE
                holder.Separator!!.visibility = View.GONE
            }
        }
        // Quantities show up to four decimals, since fractional amounts such as the 0.001 floor
        // can occur.
        holder.Counter.text = mobileOrder.quantity.toString(4, false)
        if (holder.Description != null) {
            // Details appear only in subtotal mode with the preference on (default true): the
            // employee's name, or its raw value when no user is found, and the time as HH:mm.
            // Otherwise the description is hidden and the title gets 10dp of vertical padding.
            if (PreferenceManager.getDefaultSharedPreferences(act)
                    .getBoolean("pref_key_showdetails", true) && mode == Mode.Activity_SubTotal
            ) {

                var employee: String? = "" + mobileOrder.employee
                val user = dataProvider.getUser(mobileOrder.employee)
                if (user != null)
                    employee = user.name

                val date = Date(mobileOrder.time)
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())

                holder.Description.text = employee + " | " + sdf.format(date)
            } else {
                val margin = Utils.GetDpSize(act, 10)
                if (holder.Title != null) holder.Title.setPadding(0, margin, 0, margin)
                holder.Description.visibility = View.GONE
            }
        }
        if (holder.Title != null) {
            // The title is "(id) name", just the name in customer subtotal mode, "(id)" when the
            // catalog lacks the item, and "- text" for rows without an itemId.
            if (mobileOrder.itemId != null) {
                val item = dataProvider.getItem(mobileOrder.itemId!!)
                if (item != null) {
                    if (mode != Mode.Activity_Customer_SubTotal) holder.Title.text =
                        "(" + mobileOrder.itemId + ") " + item.name
                    else
                        holder.Title.text = item.name
                } else {
                    holder.Title.text = "(" + mobileOrder.itemId + ")"
                }
            } else {
                holder.Title.text = "- " + mobileOrder.additionalInfo!!
            }

            if (mode == Mode.Activity_List_Orders) {
                holder.Title.isSelected = true
            }
        }

        // Depth is the number of parent hops, counted up to 10, and each level adds 10dp of left
        // padding. A depth of 10 or more resets to 0. Example: a child of a root row has depth 1
        // and gets 10dp.
        var margin = 0
        var parent = position
        while (parent >= 0 && parent < ListItems.size && ListItems[parent].parentPosition != MobileOrder.NO_PARENT && margin <= 9) {
            parent = ListItems[parent].parentPosition
            margin++
        }
        if (margin == 10) margin = 0
        row!!.setPadding(Utils.GetDpSize(act, margin * 10), 0, 0, 0)

        return row
    }
}
