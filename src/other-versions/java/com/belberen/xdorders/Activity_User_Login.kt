/*
 * Shows the users supplied by OfflineDataProvider in a grid and logs one of them in, then opens
 * Activity_Inside_Menu. A tap on a cell reloads that user by id and stores it, with the tapped
 * view, in fields that tryToLogin reads later. So tryToLogin depends on a prior selection. The
 * login button and Enter in the password field both call it. After a login passes its checks, a
 * change of user is recorded on Application and broadcast, and board and inbox updates are
 * requested.
 */
package com.belberen.xdorders

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText
import com.belberen.xdorders.entities.TryToUpdate
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.views.CustomDialog

import java.util.ArrayList

import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Hash
import pt.xd.xdmapi.views.CustomActivity

class Activity_User_Login : CustomActivity() {
	private lateinit var listItems: ArrayList<MobileUser>
	private var selectedUser: MobileUser? = null
	private lateinit var dataProvider: OfflineDataProvider
	private var selectedView: View? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_user_login)
		// The status bar colour is only set on Lollipop and later, the API level where
		// Window.statusBarColor exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) else {
			val window = window
			window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
		}
		dataProvider = OfflineDataProvider(this)
		listItems = dataProvider.users
		(findViewById<View>(R.id.gridView) as GridView).adapter = Adapter_Grid_Users(this, listItems)
		// Only the ACTION_DOWN of Enter logs in, so a single key press does not trigger two
		// attempts. Returning false lets the text field still handle the key.
		val onKeyListener = View.OnKeyListener { v, keyCode, event ->
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.action == KeyEvent.ACTION_DOWN) {
					tryToLogin()
				}
			}
			false
		}
		(findViewById<View>(R.id.passwordInput) as TextInputEditText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
			if (hasFocus) {
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
			}
		}
		(findViewById<View>(R.id.loginButton) as Button).setOnClickListener { tryToLogin() }
		(findViewById<View>(R.id.passwordInput) as TextInputEditText).setOnKeyListener(onKeyListener)
		(findViewById<View>(R.id.gridView) as GridView).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
			selectedUser = dataProvider.getUser(listItems[position].id)
			selectedView = view
			try {
				// The current employee and users without a password log in straight away
				if ((Application.employee != 0 && selectedUser!!.id == Application.employee) || selectedUser!!.password == null || selectedUser?.password == Hash.GetSHA256("")) {
					(findViewById<View>(R.id.passwordInput) as TextInputEditText).setText("")
					// The password field is cleared first because tryToLogin hashes whatever text
					// it holds.
					tryToLogin()
				} else {
					(findViewById<View>(R.id.passwordBox) as RelativeLayout).visibility = View.VISIBLE
					(findViewById<View>(R.id.passwordInput) as TextInputEditText).requestFocus()
					Device.CallKeyboard(this@Activity_User_Login, findViewById<View>(R.id.passwordInput) as TextInputEditText)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		(findViewById<View>(R.id.gridView) as GridView).onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id -> CustomDialog.get(this@Activity_User_Login, listItems[position], false).show(); true }
	}

	/**
	 * Takes a View so it can serve as a click handler, and only closes the screen.
	 */
	fun finish(v: View) {
		finish()
	}

	fun tryToLogin() {
		val intent = Intent(applicationContext, Activity_Inside_Menu::class.java)
		val password = (findViewById<View>(R.id.passwordInput) as TextInputEditText).text.toString()
		try {
			// Users without a password may only log in on a demo server
			if ((selectedUser!!.password == null || selectedUser?.password!!.length == 0 ||
					selectedUser?.password == Hash.GetSHA256("")) && dataProvider.getServerSetting("is_demo") != "true")
				// Shown when the user has no password hash, or holds the hash of the empty string,
				// and the server setting "is_demo" is not "true".
				Toast.makeText(this, R.string.nopassword, Toast.LENGTH_SHORT).show()
			// The password is accepted as typed, in lower case or in upper case
			else if (!(Application.employee != 0 && selectedUser?.id == Application.employee) && (selectedUser?.password != null && selectedUser?.password != Hash.GetSHA256(password) && selectedUser?.password != Hash.GetSHA256(password.toLowerCase()) && selectedUser?.password != Hash.GetSHA256(password.toUpperCase())))
				// For a typed "Abc", the hashes of "Abc", "abc" and "ABC" are each compared with
				// the stored hash, and any match avoids this message. The user already held in
				// Application.employee skips the comparison entirely.
				Toast.makeText(this, R.string.wrongpw, Toast.LENGTH_SHORT).show()
			else if (!com.belberen.xdorders.utils.Device.CheckSettings(this)) {
			} else {
				// The change is recorded and "UserChanged" broadcast only when a different user
				// logs in. Logging in again as the same user sends nothing.
				if (Application.employee != selectedUser?.id!!) {
					Application.loggedInWithUser(selectedUser?.id?: 0)
					Application.Get(this).sendBroadcast(Intent("UserChanged"))
				}

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					// The image in the tapped cell becomes a shared element under the menu's
					// header transition name. Finishing is deferred by 600 ms instead of happening
					// immediately.
					val options = ActivityOptions.makeSceneTransitionAnimation(this,
							(selectedView as View).findViewById<View>(R.id.image),
							Activity_Inside_Menu.VIEW_HEADER_USERIMAGE)
					startActivity(intent, options.toBundle())
					Handler().postDelayed({ finish() }, 600)
				} else {
					startActivity(intent)
					finish()
				}

				// These update requests run after navigation has started, whichever branch above
				// was taken.
				MobileBoard.TryToUpdate(this)
				InboxBE.TryToUpdate(this)
				pt.xd.xdmapi.utils.Device.HideKeyboard(this, this.currentFocus)
			}
		} catch (ex: Exception) {
			// Any failure, including a missing selected user, is only printed, and the screen
			// stays open.
			ex.printStackTrace()
		}

	}
}
