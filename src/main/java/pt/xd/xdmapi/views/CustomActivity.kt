/*
 * Base activity that calls Utils.setLocale on itself before super.onCreate, so that call runs
 * before the rest of the activity's creation.
 */
package pt.xd.xdmapi.views

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import pt.xd.xdmapi.utils.Utils

open class CustomActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        Utils.setLocale(this)
        super.onCreate(savedInstanceState)
    }
    
}
