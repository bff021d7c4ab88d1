/*
 * Builds the rows of one action's log entry. Row 0 is a detail card for the MobileAction, and
 * every later row is handed to an OrdersListAdapter built over that action's orders. The
 * constructor fixes the row count once: one row for the card plus one per order, so positions 1 to
 * n map to order indexes 0 to n-1. The card is inflated fresh on every call and never reuses
 * convertView, while order rows pass convertView on to the orders adapter. User names come from an
 * OfflineDataProvider lookup, with the raw employee id as the fallback.
 */
package com.belberen.xdorders.presentation.ui.action_logs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.entities.image
import com.belberen.xdorders.domain.entities.getString
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import pt.xd.xdmapi.entities.MobileAction

/**
 * Adapter to make the [MobileAction] that is in the list of actions, a new "item" in a (action) log list,
 * followed by the orders of that action
 *
 * @param act Activity used to inflate the views and to read the settings
 * @param action [MobileAction] to be shown
 */
class ActionAdapter(private val act: Activity, private val action: MobileAction) : BaseAdapter() {

    /**
     * Used only in getView, to turn the action's employee id into a user name.
     */
    private val dataProvider: OfflineDataProvider = OfflineDataProvider(act)

    /**
     * Starts at 1 for the card row, and init adds the order count, so an action with 3 orders
     * gives 4 rows.
     */
    private var size: Int = 1

    /**
     * Set only when the action has at least one order. Otherwise size stays 1, getView never
     * reaches the branch that hands rows to this adapter, and the unset property is never read.
     */
    private lateinit var ordersAdapter: OrdersListAdapter

    init {
        val orders = action.orders
        // A null order list and an empty one are treated the same way: no orders adapter is
        // created and no order rows are added.
        if (orders != null && orders.size != 0) {
            ordersAdapter = OrdersListAdapter(act, orders, OrdersListAdapter.Mode.ACTION_ACTIVITY)
            size += orders.size
        }
    }

    override fun getCount(): Int = size

    /**
     * Rows have no item object behind them, so callers get null at every position.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        when (position) {
            0 -> {
                val inflater = act.layoutInflater
                // The view is inflated with attachToRoot false so the list can attach it itself.
                // convertView is ignored here, so a recycled order row never stands in for the
                // card.
                val view = inflater.inflate(R.layout.action_listitems, parent, false)
                val viewHolder = ViewHolder(view)

                // ID
                viewHolder.idField!!.text = " " + action.id

                // TABLE
                viewHolder.tableLabel!!.text = Application.getMobileSettings(act).translateSettings.originalPhrase + ":"
                viewHolder.tableField!!.text = " " + action.table

                // ACTION
                viewHolder.actionField!!.text = " " + MobileConstants.parseAction(act, action.type)

                // USER
                try {
                    // The result of getUser is force-unwrapped, so a missing user throws and the
                    // catch shows only the id. With a found user, employee 7 shows " (7) "
                    // followed by the name; without one, it shows " 7".
                    viewHolder.userField!!.text =
                            " (" + action.employeeId + ") " + dataProvider.getUser(
                        action.employeeId
                    )!!.name
                } catch (e: Exception) {
                    viewHolder.userField!!.text = " " + action.employeeId
                    e.printStackTrace()
                }

                //TIME
                if (action.time != 0L)
                    // A time of 0 counts as unset, so the field keeps whatever text the layout
                    // gives it.
                    viewHolder.timeField!!.text = " " + action.timeString

                //CUSTOMER
                if (action.customerData != null) {
                    // The name wins over the VAT number. If the action has neither, or no customer
                    // data at all, the label and field are both hidden.
                    if (action.customerData!!.name != null)
                        viewHolder.customerField!!.text = " " + action.customerData!!.name!!
                    else if (action.customerData!!.vatNumber != null)
                        viewHolder.customerField!!.text = " " + action.customerData!!.vatNumber!!
                    else {
                        viewHolder.customerField!!.visibility = View.GONE
                        viewHolder.customerLabel!!.visibility = View.GONE
                    }

                } else {
                    viewHolder.customerField!!.visibility = View.GONE
                    viewHolder.customerLabel!!.visibility = View.GONE
                }

                //PEOPLE
                if (action.personsNumber != 0) {
                    // A persons number of zero hides the label and its field together.
                    viewHolder.personsField!!.text = " " + action.personsNumber
                } else {
                    viewHolder.personsField!!.visibility = View.GONE
                    viewHolder.peopleLabel!!.visibility = View.GONE
                }

                //RESULT
                viewHolder.resultField!!.text = action.getString(act)
                // The result text is always filled in, but its label only appears when there is an
                // error or the status equals 4.
                if (action.error != null || action.status == 4) {
                    viewHolder.resultLabel!!.visibility = View.VISIBLE
                } else {
                    viewHolder.resultLabel!!.visibility = View.GONE
                }

                //ICON
                viewHolder.icon!!.setImageResource(action.image)
                return view
            }
            else -> {
                // The index shifts down by one because row 0 is the card, so position 1 shows
                // order 0.
                return ordersAdapter.getView(position - 1, convertView, parent)
            }
        }
    }

    /**
     * Holds every field and label of an action item, to be filled with the texts from [MobileAction]
     *
     * @constructor Initialize every field with our corresponding one in an ACTION_ITEM
     * @param view View to take each ID from
     */
    class ViewHolder(view: View) {
        /**
         * Each lookup is cast to a non-null type, so an id missing from the layout throws while
         * the holder is being built, even though the properties are declared nullable.
         */
        var icon: ImageView? = view.findViewById<View>(R.id.icon) as ImageView

        //fields
        var idField: TextView? = view.findViewById<View>(R.id.idField) as TextView
        var tableField: TextView? = view.findViewById<View>(R.id.tableField) as TextView
        var actionField: TextView? = view.findViewById<View>(R.id.actionField) as TextView
        var userField: TextView? = view.findViewById<View>(R.id.userField) as TextView
        var timeField: TextView? = view.findViewById<View>(R.id.timeField) as TextView
        var customerField: TextView? = view.findViewById<View>(R.id.customerField) as TextView
        var personsField: TextView? = view.findViewById<View>(R.id.personsField) as TextView
        var resultField: TextView? = view.findViewById<View>(R.id.resultField) as TextView

        //labels
        var idLabel: TextView? = view.findViewById<View>(R.id.idLabel) as TextView
        var tableLabel: TextView? = view.findViewById<View>(R.id.tableLabel) as TextView
        var actionLabel: TextView? = view.findViewById<View>(R.id.actionLabel) as TextView
        var userLabel: TextView? = view.findViewById<View>(R.id.userLabel) as TextView
        var timeLabel: TextView? = view.findViewById<View>(R.id.timeLabel) as TextView
        var customerLabel: TextView? = view.findViewById<View>(R.id.customerLabel) as TextView
        var peopleLabel: TextView? = view.findViewById<View>(R.id.peopleLabel) as TextView
        var resultLabel: TextView? = view.findViewById<View>(R.id.resultLabel) as TextView
    }

}
