/*
 * Feeds a list of MobileUser entries to a ListView, one row per user showing the name and a
 * picture. getView reuses a recycled row when it carries a ViewHolder tag; otherwise it inflates
 * users_listitems and stores a new holder in the tag. It then fills the holder's views from the
 * user at that position.
 */
package com.belberen.xdorders.ui.user_message

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belberen.xdorders.R
import com.belberen.xdorders.domain.utils.Application

import pt.xd.xdmapi.entities.MobileUser

class ListUsersAdapter constructor(private val act: Activity, private val listItems: ArrayList<MobileUser>) : BaseAdapter() {

    /**
     * Caches the two child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder constructor(view: View) {
        val userName: TextView = view.findViewById(R.id.userName)
        val userImage: ImageView = view.findViewById(R.id.userImage)
    }

    override fun getCount(): Int = listItems.size

    override fun getItem(position: Int): Any = listItems[position]

    /**
     * Ids are just positions, so a row's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // A row without a tag was not built here, so it is inflated fresh instead of being cast to
        // ViewHolder.
        if (convertView == null || convertView.tag == null) {
            view = act.layoutInflater.inflate(R.layout.users_listitems, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val user = listItems[position]
        holder.userName.text = user.name
        // The picture file is looked up under the application's users image path.
        val image = user.getImageFile(Application.get(act).usersImagePath)
        // When the file is missing the placeholder is shown, so a recycled row does not keep
        // the previous user's picture.
        if (image.exists())
            holder.userImage.setImageURI(Uri.fromFile(image))
        else
            holder.userImage.setImageResource(R.drawable.xd_no_photo)

        return view
    }
}
