/*
 * Renders each board as a grid cell whose title, optional owner name and background colour come
 * from the board's fields. Cells are recycled: a ViewHolder is kept in the view's tag, so a reused
 * view skips the id lookups. Because of that reuse, every field of the holder is set on every
 * call. The owner line depends on a shared preference and on looking up the board's initialUser in
 * usersList.
 */
package com.belberen.xdorders.ui.pick_board

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.belberen.xdorders.R
import com.belberen.xdorders.domain.utils.Application

import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileUser

class BoardGridsAdapter(private val act: Activity, private val listItems: ArrayList<MobileBoard>, private var usersList: ArrayList<MobileUser>) : BaseAdapter() {

    /**
     * Read on every getView call, so a change to the owner preference shows up on the next redraw
     * without rebuilding the adapter.
     */
    private val prefs: SharedPreferences

    init {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(act)
    }

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is only the position, so it does not stay tied to a board when the list changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val holder: ViewHolder
        val convertView1: View
        // A view with no tag holds no holder and is inflated fresh.
        if (convertView == null || convertView.tag == null) {
            convertView1 = act.layoutInflater
                    .inflate(R.layout.boards_griditems, parent, false)
            holder = ViewHolder(convertView1)
            convertView1.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            convertView1 = convertView
        }

        val board = listItems[position]

        val translateSettings = Application.getMobileSettings(act).translateSettings

        // A name equal to the id text counts as unnamed: board 12 named "12" is shown as
        // originalPhrase followed by " 12".
        if (board.name != null && board.name!!.isNotEmpty() && board.name != board.id.toString()) {

            holder.title!!.text = board.name
        } else {

            holder.title!!.text = translateSettings.originalPhrase + " " + board.id.toString()
        }

        if (prefs.getBoolean("pref_key_showtableowners", false)) {
            holder.userName!!.visibility = View.VISIBLE
            // An owner is looked up only for status 1, 3 or 4, by a linear scan for the first user
            // whose id equals initialUser.
            if (board.status == 1 || board.status == 4 || board.status == 3) {
                var user: MobileUser? = null
                for (u in usersList) {
                    if (u.id == board.initialUser) {
                        user = u
                        break
                    }
                }
                if (user != null) {
                    holder.userName!!.text = user.name
                } else {
                    // The text is cleared so that a recycled cell does not keep a previous board's
                    // owner.
                    holder.userName!!.text = null
                }
            } else {
                holder.userName!!.text = null
            }
        } else {
            holder.userName!!.visibility = View.GONE
        }

        // A lock description or inactive == 1 gives grey whatever the status is.
        if (board.lockDescription != null || board.inactive == 1) {
            holder.linearLayout!!
                    .setBackgroundResource(R.drawable.ripple_gray_not_rounded)
        } else {
            when (board.status) {
                0 -> holder.linearLayout!!.setBackgroundResource(R.drawable.ripple_green_not_rounded)
                1 -> holder.linearLayout!!.setBackgroundResource(R.drawable.ripple_red_not_rounded)
                3 -> holder.linearLayout!!.setBackgroundResource(R.drawable.ripple_yellow_not_rounded)
                else -> holder.linearLayout!!.setBackgroundResource(R.drawable.ripple_light_blue_not_rounded)
            }
        }

        return convertView1!!
    }

    class ViewHolder(view: View) {

        /**
         * The casts fail if the inflated layout lacks a view with one of these ids.
         */
        var linearLayout: LinearLayout? = view.findViewById<View>(R.id.lin1) as LinearLayout
        var userName: TextView? = view.findViewById<View>(R.id.userName) as TextView
        var title: TextView? = view.findViewById<View>(R.id.name) as TextView
    }
}
