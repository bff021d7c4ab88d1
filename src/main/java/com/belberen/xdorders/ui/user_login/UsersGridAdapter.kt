/*
 * Supplies the login grid with one cell per MobileUser, showing the user's name and either their
 * picture file or a default drawable. Cells are recycled through a ViewHolder stored in each
 * view's tag.
 */
package com.belberen.xdorders.ui.user_login

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.belberen.xdorders.R
import com.belberen.xdorders.domain.utils.Application
import java.io.File
import pt.xd.xdmapi.entities.MobileUser

class UsersGridAdapter(private val act: Activity, private val listItems: ArrayList<MobileUser>) : BaseAdapter() {
    override fun getCount() = listItems.size

    override fun getItem(position: Int) = listItems[position]

    /**
     * The position doubles as the id; the click handlers index listItems by position instead.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A recycled view without a tag is inflated again, because the cast below needs a
        // ViewHolder tag.
        if (convertView == null || convertView.tag == null) {
            view = act.layoutInflater.inflate(R.layout.users_griditems, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        }
        else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val user = listItems[position]

        holder.userName.text = user.name

        // The picture path is built from the user and the application's users image folder, and
        // the file is checked on every bind.
        val userImage: File = user.getImageFile(Application.get(act).usersImagePath)
        if (userImage.exists()) {
            // Show the user's picture when there is one
            holder.userImage.setImageURI(Uri.fromFile(userImage))
        }
        else {
            // Set explicitly so a recycled cell does not keep the previous user's picture.
            holder.userImage.setImageResource(R.drawable.xd_no_photo)
        }

        return view
    }

    class ViewHolder(view: View) {
        val userName: TextView = view.findViewById(R.id.userName)
        /**
         * This id is the one UserLoginActivity looks up for the shared-element transition.
         */
        var userImage: ImageView = view.findViewById(R.id.userImage)
    }
}
