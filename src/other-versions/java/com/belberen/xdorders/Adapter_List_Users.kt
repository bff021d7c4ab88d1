/*
 * Shows mobile users as list rows with each user's name and photo. Each user's photo file is
 * resolved against the application's users image path. When that file exists it is loaded from
 * disk; otherwise a placeholder drawable is shown. Rows are recycled through a ViewHolder held in
 * the view's tag.
 */
package com.belberen.xdorders

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belberen.xdorders.utils.Application

import java.util.ArrayList

import pt.xd.xdmapi.entities.MobileUser

/**
 * ADAPTER DA LISTA DE USERS
 */
class Adapter_List_Users(
    private val act: Activity,
    private val listItems: ArrayList<MobileUser>
) : BaseAdapter() {

    override fun getCount(): Int = listItems.size

    override fun getItem(position: Int): Any = listItems[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView

        // A tagged row is reused and its holder cast back; an untagged or missing row is inflated
        // and tagged.
        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as ViewHolder
        } else {
            convertView = act.layoutInflater.inflate(R.layout.listitems_users, parent, false)
            holder = ViewHolder(convertView!!)
            convertView.tag = holder
        }

        listItems[position].run {
            holder.userName.text = name
            // Application.Get, the file lookup and the existence check all run again each time a
            // row is bound.
            getImageFile(Application.Get(act).usersImagePath).run {
                // Both branches set an image, so a recycled row never keeps the previous user's
                // photo.
                if (exists())
                    holder.userImage.setImageURI(Uri.fromFile(this))
                else
                    holder.userImage.setImageResource(R.drawable.xd_no_photo)
            }
        }

        return convertView
    }

    class ViewHolder(view: View) {
        val userName = view.findViewById<TextView>(R.id.userName)!!
        val userImage = view.findViewById<ImageView>(R.id.userImage)!!
    }
}
