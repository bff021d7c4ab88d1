/*
 * Builds an alert showing a user's name as the title, "#" plus their id as the message, and their
 * picture as the icon when one can be read.
 */
package pt.xd.xdmapi.views

import android.app.Activity
import android.app.AlertDialog
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import pt.xd.xdmapi.entities.MobileUser

/**
 * The user card shown when a user's picture is long-pressed: name, number and picture.
 */
object CustomDialog {
    /**
     * A Builder is returned so callers can add buttons before showing it; loggedUser is not read
     * here.
     */
    fun get(act: Activity, user: MobileUser, loggedUser: MobileUser?, usersImagePath: String): AlertDialog.Builder {
        val builder = AlertDialog.Builder(act)
            .setTitle(user.name)
            .setMessage("#${user.id}")
            .setPositiveButton(android.R.string.ok, null)
        val image = user.getImageFile(usersImagePath)
        if (image.exists()) {
            // A file that does not decode gives null, and then the dialog simply has no icon.
            BitmapFactory.decodeFile(image.absolutePath)?.let { builder.setIcon(BitmapDrawable(act.resources, it)) }
        }
        return builder
    }
}
