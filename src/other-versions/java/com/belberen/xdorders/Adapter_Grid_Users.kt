/*
 * Shows one grid cell per MobileUser in the given list, with the user's name and the user's image
 * file from the application's users image path, or a fallback drawable when that file is missing.
 * Cells are recycled through a ViewHolder stored in each view's tag, so getView inflates a new
 * cell only when no tagged view is offered.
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

import pt.xd.xdmapi.entities.MobileUser

class Adapter_Grid_Users(private val act: Activity,
                         private val listItems: ArrayList<MobileUser>) : BaseAdapter() {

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

        val view:View
        val holder:ViewHolder

        // A recycled view is reused only when it carries a holder; an untagged view is ignored and
        // a fresh cell is inflated instead.
        if (convertView!=null && convertView.tag!=null)
        {
            view=convertView
            holder=convertView.tag as ViewHolder
        }else
        {
            view = act.layoutInflater.inflate(R.layout.griditems_users, parent, false)
            holder=ViewHolder(view)
            view.tag=holder
        }

        val ac=listItems[position]
        holder.userName.text=ac.name

        //get users image
        val image= ac.getImageFile(Application.Get(act).usersImagePath)
        // A recycled row has its image cleared when this file is missing, so the previous
        // user's image is not shown.
        if (image.exists())
            holder.userImage.setImageURI(Uri.fromFile(image))
        else
            holder.userImage.setImageResource(R.drawable.xd_no_photo)

        return view
    }

    /**
     * Looks up the name and image views once per inflated cell, so rebinding a recycled cell skips
     * findViewById.
     */
    class ViewHolder(row: View){
        val userName:TextView=row.findViewById(R.id.txt1) as TextView
        var userImage:ImageView=row.findViewById(R.id.imageView1) as ImageView
    }
}//end of class Adapter_Grid_Users
