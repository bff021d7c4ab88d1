/*
 * Binds a list of InboxBE messages to an expandable list in which each message is one group row
 * with exactly one child row. getGroupView fills a new or recycled listitems_actions row through a
 * ViewHolder kept in the view's tag. That row shows the title, the time, a table or sender label,
 * a tinted icon and a background that depends on messageStatus. getChildView fills
 * listitems_children_action for the same item by groupPosition. The child shows the full message
 * text and, when the message has a tableId, a button that opens Activity_Board_Info.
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

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.setImageAndTintColor
import pt.xd.xdmapi.utils.Utils

class Adapter_List_Messages(private val act:Activity,private val listItems:ArrayList<InboxBE>):BaseExpandableListAdapter()  {
    /**
     * Used only by getGroupView to turn a sender id into a user name.
     */
    private val dataProvider=OfflineDataProvider(act)
    private val application=Application.Get(act)
    /**
     * Supplies originalPhrase, the prefix shown before a table id in the group row.
     */
    private val mtc: MobileTranslateConfigLang = Application.getMobileSettings(act).translateSettings
    /**
     * Caches the row's child views so recycled rows skip repeated findViewById calls; getGroupView
     * stores it in the row's tag.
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
     * getChildView reads the InboxBE for groupPosition directly, so getChild returns null and
     * getChildId returns 0 for every child.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val item=listItems[groupPosition] as InboxBE

        var cView=convertView
        // Only a null convertView is inflated; a recycled view is reused as is, so every field
        // below is set again on each bind.
        if (cView == null) {
            val inflater1 = act.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            cView = inflater1.inflate(R.layout.listitems_children_action, null)
        }

        val item2=listItems[groupPosition]

        val b1=cView!!.findViewById(R.id.button1) as Button
        val b2=cView.findViewById(pt.xd.xdmapi.R.id.button2) as Button


        val v2=cView.findViewById<View>(R.id.parent)
        v2.setBackgroundColor(Color.WHITE)





        //actions
        b1.visibility=View.GONE

        // Visibility is set in both branches because a recycled child view may still show the
        // button from another message.
        if (item2.tableId>0) {
            b2.visibility=View.VISIBLE

            b2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Opens board details for the message's tableId and asks for the WITH_STATUS
                    // request type.
                    act.startActivity(Intent(act, Activity_Board_Info::class.java)
                            .putExtra(Activity_Board_Info.BOARD_ID, item2.tableId)
                            .putExtra(Activity_Board_Info.REQUEST_TYPE, GetBoardInfoMessage.RequestType.WITH_STATUS))


                }
            })




        }else{
            b2.visibility=View.GONE
        }


        val textView = cView.findViewById(R.id.errordesc) as TextView
        textView.visibility=View.VISIBLE
        textView.text=item.message
        // Sets 10 dp of padding on every side, converted to pixels for the screen density.
        textView.setPadding(Utils.GetDpSize(act, 10),  Utils.GetDpSize(act, 10),Utils.GetDpSize(act, 10),Utils.GetDpSize(act, 10))


        return cView

    }

    /**
     * Every message has exactly one child row, the panel with the action button and the message
     * text.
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

    override fun getGroupId(groupPosition: Int): Long {
        return listItems[groupPosition].id
    }


    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var cView :View
        val holder: ViewHolder

        // A recycled view without a ViewHolder tag is inflated again, because the cast in the else
        // branch needs that tag.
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


            // A null title falls back to the generic message string.
            if(item.title==null){
                holder.Text1!!.setText(R.string.message)
            }else {
                holder.Text1!!.setText(item.title)
            }
        holder.Text2!!.setText(item.timeString)



        // Tables take priority, so tableId 7 shows originalPhrase followed by ": 7". Otherwise a
        // positive sender first shows the numeric id, which is replaced by the user's name when
        // the lookup succeeds; a failed or null lookup leaves the id. With neither, the label is
        // cleared so a recycled row keeps no old text.
        if (item.tableId>0){
            holder.Text3!!.setText(mtc.originalPhrase +": " +item.tableId)
        }else if(item.sender>0){
            holder.Text3!!.text=item.sender.toString()
            try {
                holder.Text3!!.setText(dataProvider.getUser(item.sender)!!.name)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }else{
            holder.Text3!!.text=null
        }


        // Color.parseColor throws IllegalArgumentException if backgroundColor3 is not a valid
        // color string.
        holder.Icon!!.setImageAndTintColor(act,R.drawable.ic_message, Color.parseColor(application.backgroundColor3))



        // messageStatus 1 gets a light grey background and any other value gets white, set
        // explicitly so recycled rows are reset.
        if(item.messageStatus == 1)
            holder.parent.setBackgroundColor(Color.parseColor("#EEEEEE"))
        else
            holder.parent.setBackgroundColor(Color.WHITE)

        return cView
    }

    /**
     * Group ids come from InboxBE.id but are declared unstable, so the list does not rely on them
     * across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Child rows cannot be selected; their only interaction is through the button.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }




}
