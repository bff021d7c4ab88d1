/*
 * FragmentActivity base that calls Utils.setLocale on itself before super.onCreate, so that call
 * runs ahead of the rest of creation.
 */
package pt.xd.xdmapi.views

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import pt.xd.xdmapi.utils.Utils

open class CustomFragmentActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        Utils.setLocale(this)
        super.onCreate(savedInstanceState)
    }

}
