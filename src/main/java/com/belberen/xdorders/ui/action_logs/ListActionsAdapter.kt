/*
 * Builds an expandable list of MobileAction records with one group per action. The group row shows
 * the action type label, time, table, a tinted icon and the employee. Each group has exactly one
 * child row, which holds the action's text, a resend button and a button that opens ActionActivity
 * for that action. One OfflineDataProvider, created with the adapter, serves both the
 * employee-name lookups and the resend updates.
 */
package com.belberen.xdorders.ui.action_logs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.entities.image
import com.belberen.xdorders.domain.entities.getString
import com.belberen.xdorders.domain.entities.tryToDeliverAll
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.MobileConstants
import com.belberen.xdorders.presentation.ui.action_logs.ActionActivity
import pt.xd.xdmapi.entities.MobileAction

class ListActionsAdapter(
    private val act: Activity,
    private val listItems: ArrayList<MobileAction>
) : BaseExpandableListAdapter() {
    private val dataProvider: OfflineDataProvider
    private val application: Application

    init {
        dataProvider = OfflineDataProvider(act)
        application = Application.get(act)
    }

    override fun getGroupCount(): Int {
        return listItems.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return listItems[groupPosition]
    }

    /**
     * The action id serves as the group id, though hasStableIds reports false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return listItems[groupPosition].id.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var convertView = convertView
        val holder: ViewHolder
        // A recycled view without a tag has no holder, so it is inflated again instead of being
        // cast.
        if (convertView == null || convertView.tag == null) {
            convertView = act.layoutInflater.inflate(
                R.layout.actions_listitems, parent, false
            )
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else holder = convertView.tag as ViewHolder

        // Set Item's Name and Description
        val action = listItems[groupPosition]
        holder.text1.text = MobileConstants.parseAction(act, action.type)
        holder.text2.text = action.timeString
        // For example, a phrase "Table" and table 12 would read "Table 12".
        holder.text3.text = Application.getMobileSettings(act).translateSettings.originalPhrase + " " + action.table

        //Set Action Icon
        val image = act.resources.getDrawable(action.image)
        // SRC_IN keeps the icon's shape but paints it entirely in background colour 3.
        image.setColorFilter(Color.parseColor(application.backgroundColor3), PorterDuff.Mode.SRC_IN)
        holder.icon.setImageDrawable(image)
        // The employee id is written first as a fallback for when the name lookup fails.
        holder.text4.text = action.employeeId.toString()
        try {
            // A missing user makes !! throw; the catch then leaves the id on screen.
            holder.text4.text = dataProvider.getUser(action.employeeId)!!.name
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return convertView
    }

    /**
     * There is always one child, the detail row, whatever the action.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    /**
     * No child object is returned; getChildView reads the group's action directly.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val action = listItems[groupPosition]
        var convertView = convertView
        // Recycled child views are reused whatever their tag; new ones are inflated without a
        // parent.
        if (convertView == null) convertView =
            (act.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.children_action_listitems, null
            )
        val btResend = convertView!!.findViewById<Button>(R.id.button1)
        // Visibility is set on both branches because a recycled row may have been hidden for
        // another action.
        if (action.shouldNotBeResent()) btResend.visibility = View.GONE else {
            btResend.visibility = View.VISIBLE
            // Uses the same reset sequence as ActionDialogActivity's resend button, but leaves the
            // list unrefreshed and the screen open.
            btResend.setOnClickListener(
                View.OnClickListener {
                    dataProvider.updateActionTime(action.id, System.currentTimeMillis())
                    dataProvider.updateActionEmployee(action.id, Application.employee)
                    dataProvider.updateActionError(action.id, null)
                    val sync = 1.toShort()
                    dataProvider.updateActionStatus(action.id, sync)
                    MobileAction.tryToDeliverAll(act)
                }
            )
        }
        val btTry = convertView.findViewById<Button>(R.id.button2)
        // The receiving activity reads the action through the "ACTION_ID" extra.
        btTry.setOnClickListener(
            View.OnClickListener {
                act.startActivity(
                    Intent(act, ActionActivity::class.java)
                        .putExtra("ACTION_ID", action.id)
                )
            }
        )
        val errordesc = convertView.findViewById<TextView>(R.id.errordesc)
        // Forced visible each time because the layout may start with it hidden.
        errordesc.visibility = View.VISIBLE
        errordesc.text = action.getString(act)
        return convertView
    }

    /**
     * Rows are not selectable; only their buttons react to taps.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    /**
     * Caches the group row's view lookups so recycled rows skip findViewById.
     */
    class ViewHolder(view: View) {
        var text1: TextView
        var text2: TextView
        var text3: TextView
        var text4: TextView
        var icon: ImageView

        init {
            text1 = view.findViewById(R.id.txt1)
            text2 = view.findViewById(R.id.txt2)
            text3 = view.findViewById(R.id.txt3)
            text4 = view.findViewById(R.id.txt4)
            icon = view.findViewById(R.id.icon)
        }
    }
}
