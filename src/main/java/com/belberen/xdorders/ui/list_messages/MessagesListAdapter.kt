/*
 * Shows inbox messages as an expandable list in which every InboxBE in listItems is one group and
 * each group has exactly one child. getGroupView draws a summary row with title, time, a board or
 * sender label, an icon and a read-state background. getChildView draws the expanded detail with
 * the full message text and, for messages tied to a board, a button that opens BoardInfoActivity.
 * The constructor reads translation settings and builds an OfflineDataProvider once. Both view
 * methods look up the group by position in the same listItems list, so that list and the widget's
 * positions must stay in step.
 */
package com.belberen.xdorders.ui.list_messages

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
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.ChildrenActionListitemsBinding
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.ui.board_info.BoardInfoActivity

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.utils.Utils
import pt.xd.xdmapi.utils.setImageAndTintColor

/**
 * listItems is kept by reference, so changes the caller makes to that list show up once the list
 * widget is told to refresh.
 */
class MessagesListAdapter(
    private val act: Activity,
    private val listItems: ArrayList<InboxBE>
) : BaseExpandableListAdapter() {
    /**
     * Used only by getGroupView to turn a sender id into a user name.
     */
    private val dataProvider: OfflineDataProvider = OfflineDataProvider(act)
    /**
     * Supplies the label printed before a board number in group rows; set once in init from the
     * mobile settings.
     */
    private val mtc: MobileTranslateConfigLang
    /**
     * Holds backgroundColor3, which is parsed on every group bind to tint the message icon.
     */
    private val application = Application.get(act)

    init {
        val mobileSettings = Application.getMobileSettings(act)
        this.mtc = mobileSettings.translateSettings
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    /**
     * Children carry no data object of their own; getChildView reads the group's InboxBE instead.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    /**
     * Every child reports id 0 regardless of its position.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView3: View?,
        parent: ViewGroup
    ): View? {
        val be = listItems[groupPosition]
        var convertView = convertView3
        // A new child is inflated only when no view is recycled; a recycled view already has this
        // layout, so only its contents are reset below.
        if (convertView == null) {
            val binding =
                ChildrenActionListitemsBinding.inflate(act.layoutInflater)
            convertView = binding.root
        }
        val resendButton = convertView!!.findViewById<Button>(R.id.button1)
        val boardButton = convertView.findViewById<Button>(R.id.button2)
        val parentView = convertView.findViewById<View>(R.id.parent)
        // -0x1 is 0xFFFFFFFF, opaque white, set on every bind so a recycled child never keeps
        // another background.
        parentView.setBackgroundColor(-0x1)
        // The resend button is hidden on every bind, whatever the message.
        resendButton.visibility = View.GONE
        // A tableId above zero ties the message to a board; zero or negative hides the button,
        // which also clears the visibility left by a recycled view.
        if (be.tableId > 0) {
            boardButton.visibility = View.VISIBLE
            // The listener captures be for this group and is replaced on each bind, so a reused
            // view opens the board of the group it now shows.
            boardButton.setOnClickListener { v ->
                act.startActivity(
                    Intent(act, BoardInfoActivity::class.java)
                        .putExtra(
                            "BOARDID",
                            be.tableId
                        )
                        .putExtra("REQUESTTYPE", GetBoardInfoMessage.RequestType.WITH_STATUS)
                )
            }
        } else boardButton.visibility = View.GONE
        val view = convertView.findViewById<TextView>(R.id.errordesc)
        view.visibility = View.VISIBLE
        view.text = be.message
        // The same Utils.getDpSize value of 10 is applied to all four sides on every bind.
        view.setPadding(
            Utils.getDpSize(act, 10),
            Utils.getDpSize(act, 10),
            Utils.getDpSize(act, 10),
            Utils.getDpSize(act, 10)
        )
        return convertView
    }

    /**
     * Always one child: the detail row for the group's message.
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
        // Group ids come from InboxBE.id, though hasStableIds reports false.
        return listItems[groupPosition].id.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        val holder: ViewHolder
        var convertView2: View? = convertView
        // A recycled row with a ViewHolder tag is reused; otherwise the layout is inflated against
        // parent without attaching, and the new holder is stored in the tag for later binds.
        if (convertView2 != null && convertView2.tag != null) holder =
            convertView2.tag as ViewHolder else {
            convertView2 =
                act.layoutInflater.inflate(R.layout.actions_listitems, parent, false)
            holder = ViewHolder(convertView2!!)
            convertView2.tag = holder
        }
        val be = listItems[groupPosition]
        // A null title falls back to the generic message string resource.
        if (be.title == null) holder.text1!!.setText(R.string.message) else holder.text1!!.text =
            be.title
        holder.text2!!.text = be.timeString
        // A board id takes priority over a sender. For tableId 12 the row reads originalPhrase
        // followed by ': 12'. With no board and sender 7 it first shows '7', then the user name if
        // the lookup succeeds. Otherwise the label is cleared, so a recycled row keeps no old
        // text.
        if (be.tableId > 0) {
            holder.text3!!.text = mtc.originalPhrase + ": " + be.tableId
        } else if (be.sender > 0) {
            holder.text3!!.text = be.sender.toString()
            // Any failure, including a null user hitting !!, is caught and logged, leaving the
            // numeric sender id visible.
            try {
                val user = dataProvider.getUser(be.sender)
                holder.text3!!.text = user!!.name
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            holder.text3!!.text = null
        }
        val icon = holder.icon!!
        // The icon is re-tinted on each bind; Color.parseColor throws if backgroundColor3 is not a
        // valid color string.
        icon.setImageAndTintColor(
            act,
            pt.xd.xdmapi.R.drawable.ic_message,
            Color.parseColor(application.backgroundColor3)
        )


        // A messageStatus of 1 shades the row light gray; any other status resets it to white,
        // which a recycled row needs.
        if (be.messageStatus == 1) holder.parent.setBackgroundColor(Color.parseColor("#EEEEEE")) else holder.parent.setBackgroundColor(
            -0x1
        )
        return convertView2
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Children are not selectable; the board button handles its own clicks.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * Caches the group row's subviews, so findViewById runs only when a row is first inflated; the
     * casts throw if actions_listitems lacks any of these ids or uses other view types.
     */
    class ViewHolder(view: View) {
        val parent: LinearLayout
        var text1: TextView?
        var text2: TextView?
        var text3: TextView?
        var icon: ImageView?


        init {
            parent = view.findViewById<View>(R.id.parent) as LinearLayout
            text1 = view.findViewById<View>(R.id.txt1) as TextView
            text2 = view.findViewById<View>(R.id.txt2) as TextView
            text3 = view.findViewById<View>(R.id.txt3) as TextView
            icon = view.findViewById<View>(R.id.icon) as ImageView
        }
    }
}
