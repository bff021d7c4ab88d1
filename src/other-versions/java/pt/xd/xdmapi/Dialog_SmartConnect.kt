/*
 * Lets the user choose offline or online mode in a small dialog, then opens this activity to host
 * the SmartConnect fragment in that mode. The companion object builds the dialog, and each button
 * starts this activity for a result with a PARAMETER_MODE extra and REQUEST_CODE. onCreate copies
 * the mode from the intent into the fragment's arguments. Back and finish(View) both report
 * RESULT_CANCELED. The most recently built dialog is kept in the shared SmartConnectDialog field,
 * which the fragment-variant listeners hide and CloseAlertDialog dismisses.
 */
package pt.xd.xdmapi

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import pt.xd.xdmapi.utils.Utils

class Dialog_SmartConnect : androidx.fragment.app.FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.SetLocale(this)
        setContentView(R.layout.dialog_smartconnect)

        val fragManager = supportFragmentManager
        val transaction = fragManager.beginTransaction()

        // Create fragment
        val fragment = Fragment_SmartConnect()
        val bundle = Bundle()
        // If the intent has no mode extra, MODE_ONLINE (1) is used; Fragment_SmartConnect reads
        // this same key from its arguments.
        bundle.putInt(PARAMETER_MODE, this.intent.getIntExtra(PARAMETER_MODE, MODE_ONLINE))
        fragment.arguments = bundle

        // Add fragment and commit
        transaction.replace(R.id.fragment, fragment)
        transaction.commit()
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Sets RESULT_CANCELED before finishing, so the caller's onActivityResult sees the same
     * cancellation as a back press; the View parameter fits the onClick handler signature.
     */
    fun finish(v: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        var MODE_ONLINE: Int = 1
            private set
        val MODE_OFFLINE: Int = 0
        var PARAMETER_MODE: String = "MODE"
            private set

        var REQUEST_CODE: Int = 100
            private set

        /**
         * Overwrites SmartConnectDialog with the new dialog. Results go to the activity's
         * onActivityResult with REQUEST_CODE 100. These listeners leave the dialog showing.
         */
        fun GetAlertDialog(act: Activity): AlertDialog {
            // Inflate layout
            val layout: View = android.view.LayoutInflater.from(act).inflate(R.layout.dialog_select_smartconnect, null)

            // Set buttons listeners
            layout.findViewById<View>(R.id.offline).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    act.startActivityForResult(Intent(act, Dialog_SmartConnect::class.java).putExtra(PARAMETER_MODE, MODE_OFFLINE), Dialog_SmartConnect.Companion.REQUEST_CODE)
                }
            })
            layout.findViewById<View>(R.id.online).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    act.startActivityForResult(Intent(act, Dialog_SmartConnect::class.java).putExtra(PARAMETER_MODE, MODE_ONLINE), Dialog_SmartConnect.Companion.REQUEST_CODE)
                }
            })

            // Return alert dialog
            SmartConnectDialog = AlertDialog.Builder(act).setView(layout).setCancelable(true).create()
            return SmartConnectDialog!!
        }

        fun OpenAlertDialog(act: Activity) {
            GetAlertDialog(act).show()
        }

        /**
         * The fragment receives the result instead of its activity. Each click hides whichever
         * dialog SmartConnectDialog holds at that moment.
         */
        fun GetAlertDialog(frag: Fragment): AlertDialog {
            // Inflate layout
            val layout: View = android.view.LayoutInflater.from(frag.activity).inflate(R.layout.dialog_select_smartconnect, null)

            // Set buttons listeners
            layout.findViewById<View>(R.id.offline).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    frag.startActivityForResult(Intent(frag.activity, Dialog_SmartConnect::class.java).putExtra(PARAMETER_MODE, MODE_OFFLINE), Dialog_SmartConnect.Companion.REQUEST_CODE)
                    // The field is assigned below before the dialog can be shown, so it is set by
                    // the time a click arrives.
                    SmartConnectDialog!!.hide()
                }
            })
            layout.findViewById<View>(R.id.online).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    frag.startActivityForResult(Intent(frag.activity, Dialog_SmartConnect::class.java).putExtra(PARAMETER_MODE, MODE_ONLINE), Dialog_SmartConnect.Companion.REQUEST_CODE)
                    SmartConnectDialog!!.hide()
                }
            })

            // Return alert dialog
            SmartConnectDialog = AlertDialog.Builder(frag.activity).setView(layout).setCancelable(true).create()
            return SmartConnectDialog!!
        }

        fun OpenAlertDialog(frag: Fragment) {
            GetAlertDialog(frag).show()
        }

        /**
         * Posts the dismissal 100 ms later; any exception, including a null field, is caught and
         * printed.
         */
        fun CloseAlertDialog() {
            // Dismiss alert dialog after a short delay
            val runnable = object : Runnable {
                override fun run() {
                    try {
                        SmartConnectDialog!!.dismiss()
                    }
                    catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            Handler().postDelayed(runnable, 100)
        }

        /**
         * Shared by both GetAlertDialog variants; holds only the last dialog created.
         */
        var SmartConnectDialog: AlertDialog? = null
    }
}
