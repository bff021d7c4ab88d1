/*
 * Shows one MobileAction as a detail row, followed by one row for each order attached to it. The
 * constructor counts the rows. It builds an Adapter_List_Orders in activity_Action mode when the
 * action has a non-empty order list. getView draws position 0 itself from the action's fields. It
 * hands every later position, shifted down by one, to the nested adapter, and passes the list's
 * convertView through unchanged.
 */
package com.belberen.xdorders

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belberen.xdorders.entities.getImage
import com.belberen.xdorders.entities.getString
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.MobileConstants

import pt.xd.xdmapi.entities.MobileAction

class Adapter_Action(private val act:Activity, private val action: MobileAction): BaseAdapter(){

    /**
     * Starts at 1 for the action row and grows by the order count, so an action with 3 orders
     * gives 4 rows.
     */
    private var size = 1

    private val dataProvider = OfflineDataProvider(act)

    /**
     * Set only when orders exist. Otherwise size stays 1, so getView never reaches the branch that
     * reads it.
     */
    private lateinit var adapter_orders: Adapter_List_Orders

    init {
        val orders = action.orders
        if(orders != null && orders.size != 0) {
            adapter_orders = Adapter_List_Orders(act, orders,Adapter_List_Orders.Mode.activity_Action)
            size+= orders.size
        }
    }

    override fun getCount() = size

    /**
     * No backing objects are exposed, so callers get null for every position.
     */
    override fun getItem(position: Int) = null

    override fun getItemId(position: Int) = position.toLong()

    // Row 0 shows the action itself, the following rows show its orders
    override fun getView(position: Int, convertView2: View?, parent: ViewGroup): View{

        if (position == 0) {

            val row: View

            val holder: ViewHolder

            val vi = act.layoutInflater

            // The action row is inflated fresh on each call and never taken from convertView, so
            // it carries no tag or holder for reuse.
            row = vi.inflate(R.layout.listitems_action, parent, false)

            holder = ViewHolder(row)
            holder.idField!!.text = " "+action.id
            // The label is the translation settings' phrase with a colon appended.
            holder.tableLabel!!.text = Application.getMobileSettings(act).translateSettings.getOriginalPhrase() + ":"
            holder.tableField!!.text = " "+action.table
            holder.actionField!!.text = " "+MobileConstants.parseAction(act,action.type)
            try{
                // When getUser returns null, the !! throws, and the catch falls back to showing
                // only the employee id instead of "(id) name".
                holder.userField!!.text=" ("+action.employeeId+") "+dataProvider.getUser(action.employeeId)!!.name
            }catch (e:Exception){
                holder.userField!!.text=" "+action.employeeId
                e.printStackTrace()
            }

            // A time of 0 leaves the field as the layout defines it.
            if(action.time!=0L)
                holder.timeField!!.text = " "+action.getTimeString()


            // The customer name is preferred, then the VAT number. With neither, or with no
            // customer data at all, the field and its label are hidden.
            if(action.customerData!=null) {
                if(action.customerData!!.name!=null)
                    holder.customerField!!.text = " "+action.customerData!!.name!!
                else if (action.customerData!!.vatNumber!=null)
                    holder.customerField!!.text = " "+action.customerData!!.vatNumber!!
                else{
                    holder.customerField!!.visibility=View.GONE
                    holder.customerLabel!!.visibility=View.GONE
                }
            }else{
                holder.customerField!!.visibility=View.GONE
                holder.customerLabel!!.visibility=View.GONE
            }

            // A person count of zero hides both the field and its label.
            if(action.personsNumber!=0)
                holder.personsField!!.text = " "+action.personsNumber
            else{
                holder.personsField!!.visibility=View.GONE
                holder.personsLabel!!.visibility=View.GONE
            }

            holder.resultField!!.text = action.getString(act)

            // The label is hidden only when there is no error and the status is not 4. The result
            // text is set above in every case.
            if(action.error==null && action.status!=4)
                holder.resultLabel!!.visibility=View.GONE
            else
                holder.resultLabel!!.visibility=View.VISIBLE

            holder.icon!!.setImageResource(action.getImage())

            return row
        }
        else{
            // Positions 1..n map to orders 0..n-1, so position 3 shows the order at index 2.
            return adapter_orders.getView(position-1,convertView2,parent)
        }
    }

    /**
     * Looks up every field and label of the action layout once. Each unchecked cast throws if its
     * id is absent from that layout.
     */
    class ViewHolder (row:View){

        var icon: ImageView? = row.findViewById<View>(R.id.icon) as ImageView

        var idField: TextView? = row.findViewById<View>(R.id.idField) as TextView

        var tableField: TextView? = row.findViewById<View>(R.id.tableField) as TextView

        var actionField: TextView? = row.findViewById<View>(R.id.actionField) as TextView

        var userField: TextView? = row.findViewById<View>(R.id.userField) as TextView

        var timeField: TextView? = row.findViewById<View>(R.id.timeField) as TextView

        var customerField: TextView? = row.findViewById<View>(R.id.customerField) as TextView

        var personsField: TextView? = row.findViewById<View>(R.id.personsField) as TextView

        var resultField: TextView? = row.findViewById<View>(R.id.resultField) as TextView

        var idLabel: TextView? = row.findViewById<View>(R.id.idLabel) as TextView

        var tableLabel:TextView? = row.findViewById<View>(R.id.tableLabel) as TextView

        var actionLabel: TextView? = row.findViewById<View>(R.id.actionLabel) as TextView

        var userLabel: TextView? = row.findViewById<View>(R.id.userLabel) as TextView

        var timeLabel: TextView? = row.findViewById<View>(R.id.timeLabel) as TextView

        var customerLabel: TextView? = row.findViewById<View>(R.id.customerLabel) as TextView

        var personsLabel: TextView? = row.findViewById<View>(R.id.personsLabel) as TextView

        var resultLabel: TextView? = row.findViewById<View>(R.id.resultLabel) as TextView
    }

}
