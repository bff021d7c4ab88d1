/*
 * Long-press handler that puts the fragment's host activity into test mode and consumes the press.
 */
package com.belberen.xdorders

import android.view.View

internal class TestModeLongClickListener(private val fragment: Fragment_Inside_Menu):View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        fragment.act!!.enableTestMode()
        return true
    }
}
