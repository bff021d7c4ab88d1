/*
 * Stores bitmaps as JPEG files in app-private internal storage and reads them back. Each method
 * appends ".jpg" to the given name, so callers pass names without an extension. An IOException is
 * printed and turned into false or null.
 */
package com.belberen.xdorders.data.local.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.belberen.xdorders.di.component.DaggerContextComponent
import java.io.IOException

class BitmapInternalStorageController : IInternalStorageController<Bitmap> {

    /**
     * A new Dagger component is built for each controller instance to get the context.
     */
    private val context: Context = DaggerContextComponent.create().provideContext()

    override fun save(fileName: String, file: Bitmap): Boolean {
        return try {
            // MODE_PRIVATE overwrites any existing file of the same name, and the result is the
            // success flag from compress at quality 90.
            context.openFileOutput("$fileName.jpg", Context.MODE_PRIVATE).use { fos ->
                file.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            false;
        }
    }

    override fun delete(fileName: String): Boolean {
        return try {
            // deleteFile returns false for a missing file instead of throwing.
            context.deleteFile("$fileName.jpg")
        }catch (e: IOException){
            e.printStackTrace()
            false
        }
    }

    override fun load(fileName: String): Bitmap? {
        return try {
            context.openFileInput("$fileName.jpg").use {
                val bytes = it.readBytes()
                // decodeByteArray returns null for bytes it cannot decode, so callers get null for
                // a corrupt file as well as for a missing one.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        }catch (e: IOException){
            e.printStackTrace()
            null
        }
    }
}
