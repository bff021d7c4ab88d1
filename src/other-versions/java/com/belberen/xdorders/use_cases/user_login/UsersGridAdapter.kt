/*
 * Feeds the login grid one tile per MobileUser, showing the user's name and, when the file exists,
 * the image found under Application's usersImagePath. Inflated tiles carry a ViewHolder as their
 * tag, so recycled tiles skip the view lookups. Item ids are simply list positions.
 */
package com.belberen.xdorders.use_cases.user_login

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.utils.Application
import java.io.File
import java.util.ArrayList
import pt.xd.xdmapi.entities.MobileUser

class UsersGridAdapter(private val act: Activity, private val listItems: ArrayList<MobileUser>) :
    BaseAdapter() {
    /**
     * Holds the tile's two child views so findViewById runs only once per inflated tile.
     */
    class ViewHolder(view: View) {
        val userName: TextView?
        var userImage: ImageView?

        init {
            userName = view.findViewById<View>(R.id.userName) as TextView
            userImage = view.findViewById<View>(R.id.userImage) as ImageView
        }
    }

    override fun getCount(): Int {
        return listItems.size
    }

    override fun getItem(position: Int): Any {
        return listItems.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val viewHolder: ViewHolder
        // A recycled view without a tag is inflated again, because the ViewHolder cast in the else
        // branch needs one.
        if (convertView == null || convertView.getTag() == null) {
            val inflater: LayoutInflater = act.getLayoutInflater()
            convertView = inflater.inflate(R.layout.users_griditems, parent, false)
            viewHolder = ViewHolder(convertView)
            convertView!!.setTag(viewHolder)
        } else viewHolder = convertView.getTag() as ViewHolder

        val item: MobileUser = listItems.get(position)
        viewHolder.userName!!.setText(item.name)
        val image: File = item.getImageFile(Application.get(act).usersImagePath)
        // When the image file is missing, the ImageView is left as it was.
        if (image.exists()) viewHolder.userImage!!.setImageURI(Uri.fromFile(image))
        return convertView
    }
}
