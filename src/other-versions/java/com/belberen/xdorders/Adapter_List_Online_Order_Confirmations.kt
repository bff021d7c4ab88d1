/*
 * Shows OnlineOrderConfirmationInfo entries in an expandable list, with one group row per
 * confirmation and a single child row under it. getGroupView binds a listitems_actions row through
 * a ViewHolder kept in the view's tag. That row shows the number of detail lines, the whole
 * minutes since the order and a tinted inbox icon. getChildView binds listitems_children_action
 * for the same entry and hides everything except one button. The button passes the confirmation as
 * a Serializable extra to Activity_Online_Order_Confirmations.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belberen.xdorders.utils.Application

import java.io.Serializable

import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.utils.setImageAndTintColor

class Adapter_List_Online_Order_Confirmations (private val act:Activity,private val listItems:ArrayList<OnlineOrderConfirmationInfo>):BaseExpandableListAdapter()  {
    private val dataProvider=OfflineDataProvider(act)
    private val application= Application.Get(act)
    private val mtc: MobileTranslateConfigLang = Application.getMobileSettings(act).translateSettings
    /**
     * Holds the row's child views so recycled rows skip findViewById; getGroupView stores it in
     * the row's tag.
     */
    class ViewHolder(v: View) {
        val parent: LinearLayout = v.findViewById(R.id.parent) as LinearLayout
        var Text1: TextView? = v.findViewById(R.id.txt1) as TextView
        var Text2: TextView? = v.findViewById(R.id.txt2) as TextView
        var Text3: TextView? = v.findViewById(R.id.txt3) as TextView
        var Text4: TextView? = v.findViewById(R.id.txt4) as TextView
        var Icon: ImageView? = v.findViewById(R.id.icon) as ImageView

    }

    /**
     * getChildView reads the confirmation by groupPosition, so no child object or id is exposed.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val item=listItems[groupPosition]


        var cView=convertView
        // A recycled child view is reused unchanged; visibility and the click listener are set
        // again on every bind.
        if (cView == null) {
            val inflater1 = act.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            cView = inflater1.inflate(R.layout.listitems_children_action, null)
        }

        val confirmation=listItems[groupPosition]

        val b1=cView!!.findViewById(R.id.button1) as Button
        val b2=cView.findViewById(pt.xd.xdmapi.R.id.button2) as Button

        val textView = cView.findViewById(R.id.errordesc) as TextView


        val v2=cView.findViewById<View>(R.id.parent)
        v2.setBackgroundColor(Color.WHITE)



        //actions
        b1.visibility=View.GONE
        // In this panel b2 is the only visible control; b1 and the text view are hidden.
        textView.visibility=View.GONE
        b2.visibility=View.VISIBLE
        b2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {

                // The confirmation for this group goes under the CONFIRMATION key as a
                // Serializable extra.
                act.startActivity(Intent(act, Activity_Online_Order_Confirmations::class.java)
                        .putExtra(Activity_Online_Order_Confirmations.CONFIRMATION,confirmation as Serializable))
            }
        })



        return cView

    }

    /**
     * Each confirmation has exactly one child, the action panel.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        return listItems[groupPosition]
    }

    override fun getGroupCount(): Int {
        return listItems.size
    }

    /**
     * Group ids are the board id widened to Long.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return listItems[groupPosition].boardId.toLong()
    }


    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var cView :View
        val holder: ViewHolder

        // A recycled view without a ViewHolder tag is inflated again, because the else branch
        // casts that tag.
        if (convertView==null || convertView.tag==null ) {
            val inflater = act.layoutInflater
            cView = inflater.inflate(R.layout.listitems_actions, parent, false)
            holder = ViewHolder(cView)
            cView.tag=holder
        } else {
            cView = convertView
            holder = cView.tag as ViewHolder
        }

        val item=listItems[groupPosition]!!


        // Exactly one detail line uses the singular string. Any other count, including 0, uses the
        // plural, so 3 gives "3 " followed by the lowercased plural.
        if(item.details.size==1){
            holder.Text1!!.text = item.details.size.toString() + " " + act.getString(R.string.item).toLowerCase()
        }else {
            holder.Text1!!.text=item.details.size.toString() + " " + act.getString(R.string.items).toLowerCase()

        }
        // The subtraction treats orderDateUnix as milliseconds and reduces the difference to whole
        // minutes. For example, 330000 ms gives 330000/1000/60 = 5, and integer division drops the
        // remainder.
        holder.Text2!!. text = "há " + (System.currentTimeMillis()-item.orderDateUnix)/1000/60 + " minutos atrás"



        // Text3 and Text4 are hidden on every bind, so no row shows them.
        holder.Text3!!.visibility=View.GONE
        holder.Text4!!.visibility=View.GONE
        // A positive boardId of 12 formats as originalPhrase followed by ": 12".
        if (item.boardId>0){
            holder.Text3!!.text=mtc.originalPhrase +": " +item.boardId
        }



        // Color.parseColor throws IllegalArgumentException if backgroundColor3 is not a parseable
        // color.
        holder.Icon!!.setImageAndTintColor(act,R.drawable.ic_inbox, Color.parseColor(application.backgroundColor3))




        return cView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Child rows are not selectable; interaction goes only through the button.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }




}
