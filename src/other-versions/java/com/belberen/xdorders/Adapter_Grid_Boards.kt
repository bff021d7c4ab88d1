/*
 * Feeds a grid with one cell per MobileBoard, binding each cell's title, optional owner name and
 * background drawable from the board's fields. getView reuses a recycled cell through the
 * ViewHolder stored in its tag, and otherwise inflates griditems_boards and caches its child
 * views. The owner is found by matching the board's initialUser against usersList. Whether owners
 * show at all is read from default shared preferences on every bind, so a changed preference
 * applies as cells are redrawn.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileUser

/**
 * usersList is a mutable property, so callers can swap the list of users that owner lookups search
 * without rebuilding the adapter.
 */
class Adapter_Grid_Boards(private val act: Activity, private val listItems: ArrayList<MobileBoard>, internal var usersList: ArrayList<MobileUser>) : BaseAdapter() {

    private var dataProvider = OfflineDataProvider(act)
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var convertView = convertView
        val holder: ViewHolder
        // A view that has no holder in its tag is not reused; a fresh cell is inflated instead.
        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as ViewHolder
        } else {
            convertView = act.layoutInflater.inflate(R.layout.griditems_boards, parent, false)
            holder = ViewHolder(convertView!!)
            convertView!!.tag = holder
        }
        val board = listItems[position]
        val translateSettings = Application.getMobileSettings(act).translateSettings
        // Falls back to originalPhrase plus the id when the name is null, empty or just the id as
        // text; for example, board 7 named "7" shows originalPhrase + " 7".
        if (board.name == null || board.name!!.length == 0 || board.name == board.id.toString())
            holder.Title!!.text = translateSettings.originalPhrase + " " + board.id
        else
            holder.Title!!.text = board.name
        // The preference defaults to false; visibility is set in both branches because a recycled
        // cell keeps whatever state it last had.
        if (prefs.getBoolean("pref_key_showtableowners", false)) {
            holder.UserName!!.visibility = View.VISIBLE
            if (board.status == 1 || board.status == 4 || board.status == 3) // show the owner only for statuses 1, 3 and 4
            {
                var user : MobileUser? = null
                // Linear search that takes the first user whose id equals initialUser.
                for (user1 in usersList)
                {
                    if (user1.id == board.initialUser)
                    {
                        user = user1
                        break
                    }
                }
                // The text is cleared when no user matches or the status is not 1, 3 or 4, so a
                // recycled cell does not keep the previous board's owner.
                if (user != null)
                    holder.UserName!!.text = user.name
                else
                    holder.UserName!!.text = null
            } else
                holder.UserName!!.text = null
        }
        else
        {
            holder.UserName!!.visibility = View.GONE
        }
        // A lock description or inactive == 1 forces gray whatever the status; otherwise 0 is
        // green, 1 red, 3 yellow and any other value, 4 included, light blue.
        if (board.lockDescription == null && board.inactive != 1) {
            when (board.status) {
                0 -> holder.LinearLayout!!.setBackgroundResource(R.drawable.ripple_green_not_rounded)
                1 -> holder.LinearLayout!!.setBackgroundResource(R.drawable.ripple_red_not_rounded)
                3 -> holder.LinearLayout!!.setBackgroundResource(R.drawable.ripple_yellow_not_rounded)
                else -> holder.LinearLayout!!.setBackgroundResource(R.drawable.ripple_light_blue_not_rounded)
            }
        } else {
            holder.LinearLayout!!.setBackgroundResource(R.drawable.ripple_gray_not_rounded)
        }
        return convertView
    }

    internal class ViewHolder(v: View) {

        var LinearLayout: LinearLayout? = null
        var Title: TextView? = null
        var UserName: TextView? = null

        init {
            LinearLayout = v.findViewById(R.id.lin1)
            Title = v.findViewById(R.id.name)
            UserName = v.findViewById(R.id.users_name)
        }

    }
}
