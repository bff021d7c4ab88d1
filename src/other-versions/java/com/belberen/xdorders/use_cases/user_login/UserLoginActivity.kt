/*
 * Shows the stored users in a grid and logs one of them in before opening InsideMenuActivity.
 * Tapping a tile records the chosen user and the tapped view. If a password is needed, the
 * password box is shown; otherwise tryToLogin runs at once. The Enter key and the login button
 * also call tryToLogin, which depends on that earlier tap. On success it switches the logged-in
 * employee, broadcasts "UserChanged", opens the menu with a shared-element transition from the
 * tile's image and triggers updates of MobileBoard and InboxBE. Long-pressing a tile opens a
 * CustomDialog for that user.
 */
package com.belberen.xdorders.use_cases.user_login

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
import com.belberen.xdorders.InsideMenuActivity
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.UserLoginActivityBinding
import com.belberen.xdorders.entities.tryToUpdate
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.views.CustomDialog
import java.util.ArrayList
import java.util.Locale
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileUser
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.Hash
import pt.xd.xdmapi.views.CustomActivity

class UserLoginActivity : CustomActivity() {
    private lateinit var dataProvider: OfflineDataProvider
    private lateinit var listItems: ArrayList<MobileUser>
    private lateinit var binding: UserLoginActivityBinding
    /**
     * Reloaded from the data provider on every tile tap and null until the first one.
     */
    private var selectedUser: MobileUser? = null
    /**
     * The tapped tile, whose userImage becomes the shared element of the transition in tryToLogin.
     */
    private var selectedView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserLoginActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        dataProvider = OfflineDataProvider(this)
        listItems = dataProvider.getUsers()
        binding.gridView.setAdapter(UsersGridAdapter(this, listItems))
        // Enter acts only on ACTION_DOWN, so one press logs in once. Returning false lets the
        // field still handle the key itself.
        binding.passwordInput.setOnKeyListener { view: View?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN
            ) {
                tryToLogin()
            }
            false
        }
        binding.passwordInput.setOnFocusChangeListener { view: View?, b: Boolean ->
            if (b) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
        binding.loginButton.setOnClickListener(View.OnClickListener { view: View? -> tryToLogin() })
        binding.gridView.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            selectedUser = dataProvider.getUser(listItems.get(i).id)
            selectedView = view
            try {
                // The user already logged in can re-enter without typing the password again
                if ((Application.Companion.getEmployee() == 0) || (selectedUser!!.id != Application.Companion.getEmployee())) {
                    // A password counts as set only when it is non-null and differs from the
                    // SHA-256 of an empty string. In that case the tap only reveals the password
                    // box and waits.
                    if ((selectedUser!!.getPassword() != null) && (selectedUser!!.getPassword() != Hash.GetSHA256(""))) {
                        binding.passwordBox.setVisibility(View.VISIBLE)
                        binding.passwordInput.requestFocus()
                        Device.callKeyboard(this@UserLoginActivity, binding.passwordInput)
                        return@OnItemClickListener
                    }
                }
                // Clears any text left from an earlier attempt, so tryToLogin does not test it
                // against this user.
                binding.passwordInput.setText("")
                tryToLogin()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        })
        binding.gridView.setOnItemLongClickListener(AdapterView.OnItemLongClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            CustomDialog.get(this@UserLoginActivity, listItems.get(i), false).show()
            true
        })
    }

    /**
     * Each check returns early on failure. A missing password (null, empty or the hash of an empty
     * string) is refused unless the server setting is_demo is "true". Unless the user is already
     * the logged-in employee, the SHA-256 of the typed text, of its lowercase form or of its
     * uppercase form must match the stored value. For example, a stored hash of "abc" accepts
     * "abc", "ABC" and "aBc", while a stored hash of "Abc" accepts only "Abc".
     * Device.checkSettings must pass last.
     */
    private fun tryToLogin() {
        val intent = Intent(getApplicationContext(), InsideMenuActivity::class.java)
        val testedPassword = binding.passwordInput.getText().toString()
        try {
            if (selectedUser!!.getPassword() == null || (selectedUser!!.getPassword()!!.length == 0 || selectedUser!!.getPassword() == Hash.GetSHA256(""))) {
                if (dataProvider.getServerSetting("is_demo") != "true") {
                    Toast.makeText(this, R.string.nopassword, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            if ((Application.Companion.getEmployee() == 0) || (selectedUser!!.id != Application.Companion.getEmployee())) {
                if (selectedUser!!.getPassword() != null && (selectedUser!!.getPassword() != Hash.GetSHA256(testedPassword)) && (selectedUser!!.getPassword() != Hash.GetSHA256(
                        testedPassword.lowercase(Locale.ROOT)
                    )) && (selectedUser!!.getPassword() != Hash.GetSHA256(testedPassword.uppercase(Locale.ROOT)))
                ) {
                    Toast.makeText(this, R.string.wrongpw, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            if (!com.belberen.xdorders.utils.Device.checkSettings(this)) return
            // Re-entering as the current employee skips the switch, so no "UserChanged" broadcast
            // is sent.
            if (Application.Companion.getEmployee() != selectedUser!!.id) {
                Application.Companion.loggedInWithUser(selectedUser!!.id)
                Application.get(this).sendBroadcast(Intent("UserChanged"))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(
                    intent, ActivityOptions.makeSceneTransitionAnimation(
                        this,
                        selectedView!!.findViewById(R.id.userImage),
                        "detail:header:userimage"
                    )
                        .toBundle()
                )
                // Finishing is delayed 600 ms so the shared-element transition can play before
                // this activity closes.
                Handler().postDelayed(Runnable { finish() }, 600)
            } else {
                startActivity(intent)
                finish()
            }
            tryToUpdate(MobileBoard, this)
            tryToUpdate(InboxBE, this)
            Device.hideKeyboard(this, getCurrentFocus())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The View parameter matches the signature of a view click handler; the method just closes the
     * screen.
     */
    fun finish(v: View) {
        finish()
    }
}
