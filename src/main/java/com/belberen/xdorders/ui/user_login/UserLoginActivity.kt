/*
 * Shows a grid of locally stored users and logs the chosen one in, then opens InsideMenuActivity.
 * Users come from OfflineDataProvider and are shown through UsersGridAdapter. A grid click stores
 * the user and the tapped cell in selectedUser and selectedView, and tryToLogin reads both later.
 * A user must therefore be clicked before the login button or the Enter key can do anything. Users
 * without a stored password, and the employee who is already logged in, skip the password box and
 * go straight to tryToLogin.
 */
package com.belberen.xdorders.ui.user_login

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Toast
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.UserLoginActivityBinding
import com.belberen.xdorders.domain.entities.tryToUpdate
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.presentation.custom_views.CustomDialog
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuActivity
import java.util.Locale
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Hash
import pt.xd.xdmapi.views.CustomActivity

class UserLoginActivity : CustomActivity() {
    private lateinit var binding: UserLoginActivityBinding
    private lateinit var listItems: ArrayList<MobileUser>
    /**
     * Must be set by a grid click before tryToLogin runs, because tryToLogin reads it with !!.
     */
    private var selectedUser: MobileUser? = null
    /**
     * The chosen user's grid cell; its userImage view becomes the shared element for the
     * transition into the menu.
     */
    private var selectedView: View? = null

    // Data
    private val dataProvider by lazy { OfflineDataProvider(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserLoginActivityBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Get users
        listItems = dataProvider.users
        // The adapter gets the same list instance, so the click listeners can index listItems
        // directly with the grid position.
        binding.gridView.adapter = UsersGridAdapter(
            this,
            listItems
        )

        // OnEnterPressed to try to login
        binding.passwordInput.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                tryToLogin()
            }
            // Returning false lets the EditText still handle the key itself, including Enter.
            false
        }

        // On focus keep the keyboard visible
        binding.passwordInput.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }

        // Login Button
        binding.loginButton.setOnClickListener { tryToLogin() }

        // Click on a user
        binding.gridView.setOnItemClickListener { parent: AdapterView<*>?, v: View, p: Int, idx: Long ->
            selectedUser = dataProvider.getUser(listItems.get(p).id)
            selectedView = v
            try {
                // The password box appears only when no employee is logged in, or a different user
                // is picked, and the stored hash is neither null nor the hash of an empty string.
                // For example, tapping the current employee logs in at once.
                if ((Application.employee == 0 || selectedUser!!.id != Application.employee) && (selectedUser!!.password != null) && (selectedUser!!.password != Hash.GetSHA256(""))) {
                    binding.passwordBox.visibility = View.VISIBLE
                    binding.passwordInput.requestFocus()
                    Device.callKeyboard(this, binding.passwordInput)
                } else {
                    // Clears any earlier typed text so it is not checked against this user.
                    binding.passwordInput.setText("")
                    tryToLogin()
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }

        // Long click on a user
        binding.gridView.setOnItemLongClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            CustomDialog.get(this, listItems.get(position), false).show()
            true
        }

    }

    /**
     * Checks in order that a password exists (skipped in demo mode), that the password matches,
     * and the device settings. Any failure returns early. On success it records the user, opens
     * the menu, starts board and inbox refreshes, and hides the keyboard.
     */
    private fun tryToLogin() {
        val i = Intent(applicationContext, InsideMenuActivity::class.java)
        val password = binding.passwordInput.text.toString()
        try {
            if ((selectedUser!!.password == null) || (selectedUser!!.password!!.isEmpty()) || (selectedUser!!.password == Hash.GetSHA256(
                    ""
                ))
            )
            {
                //Show message saying that who ever created the user didn't put a password.
                //If it's a demo, is OK. Proceed.
                if (!Application.getMobileSettings(this).isDemo) {
                    Toast.makeText(this, R.string.nopassword, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // Re-entering as the logged-in employee skips this check; otherwise the SHA-256 of the
            // typed text must equal the stored hash.
            if ((Application.employee == 0 || selectedUser!!.id != Application.employee) && (selectedUser!!.password != null) && (selectedUser!!.password != Hash.GetSHA256(
                    password
                ))
            ) {
                //check for lower and upper case password, just in case
                if ((selectedUser!!.password != Hash.GetSHA256(
                        password.lowercase(
                            Locale.ROOT
                        )
                    )) && (selectedUser!!.password != Hash.GetSHA256(
                        password.uppercase(
                            Locale.ROOT
                        )
                    ))
                ) {
                    Toast.makeText(this, R.string.wrongpw, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // Login stops here whenever checkSettings returns false.
            if (!com.belberen.xdorders.domain.utils.Device.checkSettings(this)) {
                return
            }
            // Only a change of user updates Application and sends the "UserChanged" broadcast, so
            // logging in again as the same employee notifies nobody.
            if (Application.employee != selectedUser!!.id) {
                Application.loggedInWithUser(selectedUser!!.id)
                Application.get(this).sendBroadcast(Intent("UserChanged"))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Use shared animation
                startActivity(
                    i,
                    ActivityOptions
                        .makeSceneTransitionAnimation(
                            this,
                            selectedView!!.findViewById(R.id.userImage),
                            "detail:header:userimage"
                        )
                        .toBundle()
                )
                // Finishing is delayed by 600 ms so the shared-element animation can start before
                // this activity closes.
                Handler().postDelayed({ finish() }, 600)
            } else {
                startActivity(i)
                finish()
            }
            // Board and inbox refreshes start only after the menu launch has been requested.
            MobileBoard.tryToUpdate(this)
            InboxBE.tryToUpdate(this)
            Device.hideKeyboard(this, currentFocus)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Its View parameter fits the android:onClick handler form; it just closes the screen.
     */
    fun finish(v: View) {
        finish()
    }
}
