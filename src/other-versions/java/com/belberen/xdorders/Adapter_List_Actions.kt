/*
 * Shows MobileAction records as an expandable list in which every action is a group row with
 * exactly one child panel. The group row shows the parsed type, time, a translated phrase with the
 * table number, a tinted icon and the employee name. The child panel offers a resend button, a
 * button that opens Activity_Action, and the action's description. Employee lookups and resend
 * updates both go through one OfflineDataProvider.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.belberen.xdorders.entities.TryToDeliverAll
import com.belberen.xdorders.entities.image
import com.belberen.xdorders.entities.getString
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.MobileConstants

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileUser

class Adapter_List_Actions(private val act: Activity,
                                    private val listItems: ArrayList<MobileAction>) : BaseExpandableListAdapter() {
    /**
     * This provider is shared by the group rows for employee lookups and by the resend clicks for
     * the action updates.
     */
    private val dataProvider:OfflineDataProvider = OfflineDataProvider(act)
    private val application: Application = Application.Get(act)

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun getGroup(groupPosition: Int):Any {
        return listItems[groupPosition]
    }

    override fun getGroupCount():Int {
        return listItems.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Group ids come from the action id, even though hasStableIds reports false.
        return listItems[groupPosition].id
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

        val view:View
        val holder:ViewHolder

        if (convertView!=null && convertView.tag!=null)
        {
            view=convertView
            holder=convertView.tag as ViewHolder
        }else
        {
            view = act.layoutInflater.inflate(R.layout.listitems_actions, parent, false)
            holder=ViewHolder(view)
            view.tag=holder
        }

        val ac=listItems[groupPosition]

        holder.text1.text=MobileConstants.parseAction(act, ac.type)
        holder.text2.text= ac.timeString
        // The phrase and table number are joined by a space, so table 12 shows as the phrase
        // followed by " 12".
        holder.text3.text= Application.getMobileSettings(act).translateSettings.originalPhrase + " " + ac.table.toString()

        val drawable = act.resources.getDrawable(ac.image)
        // SRC_IN keeps the icon's shape but paints it in the application's third background
        // colour.
        drawable.setColorFilter(Color.parseColor(application.backgroundColor3), PorterDuff.Mode.SRC_IN)
        holder.icon.setImageDrawable(drawable)

        //Employee
        holder.text4.text= ac.employeeId.toString()
        try
        {
            val u:MobileUser= dataProvider.getUser(ac.employeeId)!!
            holder.text4.text = u.name
        }
        catch (e: Exception) { e.printStackTrace() }
        return view
    }//end of getGroupView

    override fun getChild(groupPosition: Int, childPosition: Int):Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    /**
     * Every group has exactly one child, the panel built in getChildView.
     */
    override fun getChildrenCount(groupPosition: Int):Int {
        return 1
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {

        val ac=listItems[groupPosition]
        // Child panels keep no holder, so their views are looked up on every bind, and a new panel
        // is inflated without a parent.
        var view = convertView
        if (view == null) {
            val infalInflater = act.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = infalInflater.inflate(R.layout.listitems_children_action, null)
         }

        //resend
        val btnResend=view!!.findViewById<Button>(R.id.button1)
        // A recycled panel can carry the previous action's button state, so visibility is set in
        // both branches.
        if (ac.shouldntBeResent())
            btnResend.visibility=View.GONE
        else {
            btnResend.visibility=View.VISIBLE
            // The click writes the current time, the current employee, a cleared error and status
            // 1 for this action, and only then calls MobileAction.TryToDeliverAll.
            btnResend.setOnClickListener {
                dataProvider.updateActionTime(ac.id, System.currentTimeMillis())
                dataProvider.updateActionEmployee(ac.id, Application.employee)
                dataProvider.updateActionError(ac.id,null)
                dataProvider.updateActionStatus(ac.id, 1)
                MobileAction.TryToDeliverAll(act)
            }
        }
        //view
        val btnViewAction=view.findViewById<Button>(R.id.button2)
        btnViewAction.setOnClickListener {
            val intent =Intent(act, Activity_Action::class.java)
            intent.putExtra(Activity_Action.PARAMETER_ACTION_ID, ac.id)
            act.startActivity(intent)
        }
        //error description
        val txtDesc=view.findViewById<TextView>(R.id.errordesc)
        // Visibility is set on every bind, so the description shows even on a recycled panel.
        txtDesc.visibility = View.VISIBLE
        txtDesc.text=ac.getString(act)
        return view
    }//End of getChildView

    class ViewHolder(row: View) {
        var text1:TextView=row.findViewById(R.id.txt1) as TextView
        var text2:TextView=row.findViewById(R.id.txt2) as TextView
        var text3:TextView=row.findViewById(R.id.txt3) as TextView
        var text4:TextView=row.findViewById(R.id.txt4) as TextView
        var icon:ImageView=row.findViewById(R.id.icon) as ImageView

    }//End of ViewHolder class
}//End of Adapter_List_Actions
