/*
 * Lists MobileAction records in an expandable list, with one group row per action and exactly one
 * child row under each. The group row shows the action type, its time, the table, an icon tinted
 * with the app's third background color, and the employee's name looked up through
 * OfflineDataProvider. The child row has a resend button, hidden when shouldntBeResent is true,
 * which resets the stored action and calls MobileAction.tryToDeliverAll. It also has a details
 * button that opens ActionActivity, and a text describing the action. The adapter reads listItems
 * directly, so whoever changes that list must call notifyDataSetChanged.
 */
package com.belberen.xdorders.use_cases.action_logs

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
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.entities.getImage
import com.belberen.xdorders.entities.getString
import com.belberen.xdorders.entities.tryToDeliverAll
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.MobileConstants
import pt.xd.xdmapi.entities.MobileAction

class ListActionsAdapter(private val act: Activity, private val listItems: ArrayList<MobileAction>) :
    BaseExpandableListAdapter() {
    /**
     * One provider is built per adapter and shared by the name lookups in group rows and the
     * updates run by resend buttons.
     */
    private val dataProvider = OfflineDataProvider(act)
    private val application = Application.get(act)
    override fun getGroupCount(): Int {
        return listItems.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return listItems[groupPosition]
    }

    /**
     * Group ids are the stored action ids, but hasStableIds returns false, so the list does not
     * rely on them across data changes.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return listItems[groupPosition].id
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        val holder: ViewHolder
        var vi = convertView
        // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
        // inflated and tagged, so its findViewById calls run once per inflated row.
        if (vi != null && vi.tag != null) {
            holder = vi.tag as ViewHolder
        } else {
            vi = act.layoutInflater.inflate(R.layout.actions_listitems, parent, false)
            holder = ViewHolder(vi)
            vi.tag = holder
        }
        val action = listItems[groupPosition]
        holder.text1.text = MobileConstants.parseAction(act, action.type)
        holder.text2.text = action.timeString
        holder.text3.text =
            Application.getMobileSettings(act).translateSettings.originalPhrase + " " + action.table

        val wrap: Drawable = act.resources.getDrawable(action.getImage())
        // SRC_IN keeps the icon's shape but paints it entirely in backgroundColor3.
        wrap.setColorFilter(Color.parseColor(application.backgroundColor3), PorterDuff.Mode.SRC_IN)
        holder.icon.setImageDrawable(wrap)
        // Show the employee id first, replaced by the user's name when it can be resolved
        holder.text4.text = action.employeeId.toString()
        // If getUser returns null, the !! throws and the catch below leaves the employee id shown
        // instead of a name.
        try {
            holder.text4.text = dataProvider.getUser(action.employeeId)!!.name
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return vi
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        val mAction = listItems[groupPosition]
        var v = convertView
        // Child rows are reused when given, and inflated without a parent otherwise.
        if (convertView == null) {
            val vi = act.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v = vi.inflate(R.layout.children_action_listitems, null)
        }
        val button = v!!.findViewById<Button>(R.id.button1)
        if (mAction.shouldntBeResent()) {
            button.visibility = View.GONE
        } else {
            button.visibility = View.VISIBLE
            // The four updates run before tryToDeliverAll, so the delivery attempt sees the action
            // with the current time, the current employee and a cleared error.
            button.setOnClickListener {
                dataProvider.updateActionTime(mAction.id, System.currentTimeMillis())
                dataProvider.updateActionEmployee(mAction.id, Application.getEmployee())
                dataProvider.updateActionError(mAction.id, null)
                dataProvider.updateActionStatus(mAction.id, 1.toShort())
                MobileAction.tryToDeliverAll(act)
            }
        }
        val button2 = v.findViewById<Button>(R.id.button2)
        button2.setOnClickListener {
            val intent = Intent(act, ActionActivity::class.java)
            intent.putExtra("ACTION_ID", mAction.id)
            act.startActivity(intent)
        }
        val errordesc = v.findViewById<TextView>(R.id.errordesc)
        // The description is shown for every action, whether or not the resend button is visible.
        errordesc.visibility = View.VISIBLE
        errordesc.text = mAction.getString(act)
        return v
    }

    /**
     * No child object exists, because the single child row is built straight from the group's
     * action in getChildView.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * Every group has exactly one child, so expanding an action always reveals the one detail row.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    class ViewHolder(convertView: View) {
        var text1: TextView = convertView.findViewById(R.id.txt1)
        var text2: TextView = convertView.findViewById(R.id.txt2)
        var text3: TextView = convertView.findViewById(R.id.txt3)
        var text4: TextView = convertView.findViewById(R.id.txt4)
        var icon: ImageView = convertView.findViewById(R.id.icon)

    }

}
