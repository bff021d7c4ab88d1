/*
 * Lets the user pick offline or online mode in a small chooser dialog, then opens this activity
 * for a result with that mode. The companion builds the chooser for an Activity or a Fragment
 * caller and keeps the last one in a shared field, which the hide and closeAlertDialog calls rely
 * on. The activity only hosts SmartConnectFragment with that mode and reports RESULT_CANCELED when
 * left by back or finish(View).
 */
package pt.xd.xdmapi.smartconnect

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.fragment.app.FragmentActivity

import pt.xd.xdmapi.R
import pt.xd.xdmapi.utils.Utils

class SmartConnectDialog: FragmentActivity() {
	companion object {
		const val MODE_OFFLINE = 0
		const val MODE_ONLINE = 1
		const val REQUEST_CODE = 100
		const val PARAMETER_MODE = "MODE"


		/**
		 * Holds only the most recently built chooser; building another replaces it, so
		 * closeAlertDialog acts on the latest one.
		 */
		var smartConnectDialog: AlertDialog? = null;
		/**
		 * Both buttons start this activity with REQUEST_CODE, so the result returns to the
		 * caller's onActivityResult; unlike the Fragment variant, the chooser stays showing.
		 */
		fun getAlertDialog(act: Activity): AlertDialog {
			val view = act.layoutInflater.inflate(R.layout.select_smartconnect_dialog, null)
			view.findViewById<View>(R.id.offline).setOnClickListener {
				act.startActivityForResult(
					Intent(act, SmartConnectDialog::class.java).putExtra(PARAMETER_MODE, MODE_OFFLINE), REQUEST_CODE
				)
			}
			view.findViewById<View>(R.id.online).setOnClickListener {
				act.startActivityForResult(
					Intent(act, SmartConnectDialog::class.java).putExtra(PARAMETER_MODE, MODE_ONLINE), REQUEST_CODE
				)
			}
			smartConnectDialog = AlertDialog.Builder(act)
				.setView(view)
				.setCancelable(true)
				.create()
			return smartConnectDialog!!
		}
		fun openAlertDialog(act: Activity) = getAlertDialog(act).show()
		fun getAlertDialog(frag: Fragment): AlertDialog {
			val view = frag.activity.layoutInflater.inflate(R.layout.select_smartconnect_dialog, null)
			view.findViewById<View>(R.id.offline).setOnClickListener {
				frag.startActivityForResult(
					Intent(frag.activity, SmartConnectDialog::class.java).putExtra(PARAMETER_MODE, MODE_OFFLINE), REQUEST_CODE
				)
				// Hides the shared chooser instead of dismissing it, so it can still be shown
				// again later.
				smartConnectDialog!!.hide()
			}
			view.findViewById<View>(R.id.online).setOnClickListener {
				frag.startActivityForResult(
					Intent(frag.activity, SmartConnectDialog::class.java).putExtra(PARAMETER_MODE, MODE_ONLINE), REQUEST_CODE
				)
				smartConnectDialog!!.hide()
			}
			smartConnectDialog = AlertDialog.Builder(frag.activity)
				.setView(view)
				.setCancelable(true)
				.create()
			return smartConnectDialog!!
		}
		fun openAlertDialog(frag: Fragment) = getAlertDialog(frag).show()
		/** Dismisses the Alert Dialog after 100 milliseconds, meaningless if there is no alert dialog created */
		fun closeAlertDialog() {
			// The Handler is bound to the calling thread's looper; any exception from dismiss,
			// such as when no chooser was built, is only printed.
			Handler().postDelayed(
				{
					try {
						smartConnectDialog!!.dismiss()
					}
					catch (e: Exception) {
						e.printStackTrace()
					}
				}, 100)
		}
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Utils.setLocale(this)
		setContentView(R.layout.smartconnect_dialog)
		val frag = SmartConnectFragment()
		val bundle = Bundle()
		// Forwards the chosen mode to the fragment, falling back to MODE_ONLINE when the intent
		// carries none.
		bundle.putInt(PARAMETER_MODE, intent.getIntExtra(PARAMETER_MODE, MODE_ONLINE))
		frag.arguments = bundle
		supportFragmentManager.beginTransaction()
			.replace(R.id.fragment, frag)
			.commit()
	}

	@Deprecated("Deprecated in Java")
	@Suppress("DEPRECATION")
	override fun onBackPressed() {
		setResult(RESULT_CANCELED)
		super.onBackPressed()
	}
	/**
	 * The View parameter gives this the shape Android uses for click handlers; the view is ignored
	 * and the activity ends as cancelled.
	 */
	fun finish(v: View) {
		setResult(RESULT_CANCELED)
		finish()
	}
}
