/*
 * Shows online order confirmations in an expandable list, one group row per confirmation and
 * exactly one child row under each. The group row shows the confirmation's item count, the minutes
 * since it was ordered, and an inbox icon tinted with the application's third background colour.
 * The child row shows only a cancel button, which opens OnlineOrderConfirmationActivity with that
 * group's confirmation passed as the "CONFIRMATION" extra. Group views keep a ViewHolder in their
 * tag so that recycled rows skip repeated view lookups.
 */
package com.belberen.xdorders.ui.online_order_confirmations

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.ActionsListitemsBinding
import com.belberen.xdorders.databinding.ChildrenActionListitemsBinding
import com.belberen.xdorders.domain.utils.Application

import java.util.Locale

import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.utils.setImageAndTintColor

/**
 * The activity inflates the rows and starts the confirmation screen; listItems is read by
 * position, so group positions index straight into it.
 */
class OnlineOrderConfirmationsListAdapter(private val act: Activity, private val listItems: ArrayList<OnlineOrderConfirmationInfo>) :
    BaseExpandableListAdapter() {

    private val application = Application.get(act)
    private val mtc = Application.getMobileSettings(act).translateSettings

    /**
     * Caches the group row's views; a new holder is built only when a row is inflated, and is
     * stored in that row's tag.
     */
    class ViewHolder(view: View) {

        val parent: LinearLayout = view.findViewById<View>(R.id.parent) as LinearLayout
        var text1: TextView? = view.findViewById<View>(R.id.txt1) as TextView
        var text2: TextView? = view.findViewById<View>(R.id.txt2) as TextView
        var text3: TextView? = view.findViewById<View>(R.id.txt3) as TextView
        var text4: TextView? = view.findViewById<View>(R.id.txt4) as TextView
        var icon: ImageView? = view.findViewById<View>(R.id.icon) as ImageView

    }

    override fun getGroupCount(): Int {
        return listItems.size
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    /**
     * Children carry no data object and all share id 0; getChildView reads the confirmation from
     * the group position instead.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        return listItems[groupPosition]
    }

    /**
     * The group id is the confirmation's boardId, so two confirmations for the same board share an
     * id; hasStableIds reports false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return listItems[groupPosition].boardId.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

        val holder: ViewHolder

        var convertViewloc = convertView

        // A recycled view without a tag has no holder, so it is treated like a missing view and
        // inflated again.
        if (convertViewloc == null || convertViewloc.tag == null) {

            val layoutInflater = act.layoutInflater
            val binding = ActionsListitemsBinding.inflate(layoutInflater)
            convertViewloc = binding.root
            holder = ViewHolder(convertViewloc)
            (convertViewloc as LinearLayout).tag = holder
        } else {
            holder = convertViewloc.tag as ViewHolder
        }

        val confirmationInfo = listItems[groupPosition]

        // Only a count of exactly 1 takes the singular word, so 0 gives "0 items" and 3 gives "3
        // items", both lowercased in the default locale.
        if (confirmationInfo.details.size == 1) {
            holder.text1!!.setText(confirmationInfo.details.size.toString() + " " + act.getString(R.string.item).lowercase(Locale.getDefault()))
        } else {
            holder.text1!!.setText(confirmationInfo.details.size.toString() + " " + act.getString(R.string.items).lowercase(Locale.getDefault()))
        }

        // minutes elapsed since the order was placed
        val rem = (System.currentTimeMillis() - confirmationInfo.orderDateUnix) / 1000 / 60
        // The subtraction treats orderDateUnix as milliseconds, and integer division drops
        // remainders: 150,000 ms ago gives 150 s, then 2 minutes.
        holder.text2!!.text = "há $rem minutos atrás"

        holder.text3!!.visibility = View.GONE
        holder.text4!!.visibility = View.GONE

        if (confirmationInfo.boardId > 0) {
            holder.text3!!.text = mtc.originalPhrase + ": " + confirmationInfo.boardId
        }

        holder.icon!!.setImageAndTintColor(act, pt.xd.xdmapi.R.drawable.ic_inbox, Color.parseColor(application.backgroundColor3))

        return convertViewloc
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {

        val sentConfirmationInfo = listItems[groupPosition]

        var convertViewloc = convertView

        // Child rows keep no holder, so their views are looked up again on every bind, whether the
        // row is new or recycled.
        if (convertViewloc == null) {
            val layoutInflater = act.layoutInflater
            val binding = ChildrenActionListitemsBinding.inflate(layoutInflater)
            convertViewloc = binding.root
        }
        val btOk = convertViewloc.findViewById<Button>(R.id.button1)
        val btCancel = convertViewloc.findViewById<Button>(R.id.button2)
        val errorDesc = convertViewloc.findViewById<TextView>(R.id.errordesc)
        val linParent = convertViewloc.findViewById<View>(R.id.parent)
        linParent.setBackgroundColor(Color.WHITE)

        btOk.visibility = View.GONE
        errorDesc.visibility = View.GONE
        // Only the cancel button is visible; the OK button and the error text are hidden on every
        // bind, so recycled rows are reset too.
        btCancel.visibility = View.VISIBLE

        // The listener is replaced on each bind and captures this group's confirmation, so a
        // recycled child row never opens an earlier group's confirmation.
        btCancel.setOnClickListener { act.startActivity(Intent(act, OnlineOrderConfirmationActivity::class.java).putExtra("CONFIRMATION", sentConfirmationInfo)) }

        return convertViewloc
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

}
