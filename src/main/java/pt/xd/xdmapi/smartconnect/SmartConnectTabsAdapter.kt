/*
 * Builds the pages of a pager inside SmartConnectFragment that obtain a device configuration and
 * return it to the hosting activity. In mode 1 there are two pages. The login page sends user and
 * password to the XDApi matchCredentials call and keeps only unexpired credentials in the shared
 * result list, then moves the fragment to the second page, where tapping an entry requests that
 * entry's configuration. In any other mode only the login page exists, and its pair code goes
 * straight to DeviceAuthClient. A successful request ends the activity with RESULT_OK; failures
 * are logged and, in the cases the callbacks handle, shown as toasts.
 */
package pt.xd.xdmapi.smartconnect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import pt.xd.xdmapi.R
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.myxd.DeviceConfiguration
import pt.xd.xdmapi.entities.myxd.MyXDCredentials
import pt.xd.xdmapi.entities.myxd.MyXDLogin
import pt.xd.xdmapi.networkutils.XDApi
import pt.xd.xdmapi.udpclient.DeviceAuthClient
import pt.xd.xdmapi.utils.Application
import pt.xd.xdmapi.utils.CallableTask
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.utils.TaskCallback
import pt.xd.xdmapi.utils.WriteToLog
import retrofit.RetrofitError

/**
 * mode decides both the page count and which button action runs. The adapter is also the key
 * listener for the password and pair code fields, so Enter there does the same as the button.
 */
internal class SmartConnectTabsAdapter(private val fragment: SmartConnectFragment, private val mode: Int) : PagerAdapter(), View.OnKeyListener {
    private val act: Activity = fragment.requireActivity()
    /**
     * Set only when the list page is instantiated. updateCredentialsView dereferences it with !!,
     * so the list page must have been created before an online login succeeds.
     */
    private var title: TextView? = null
    private val application: Application = Application.get(act)
    /**
     * Created once and reused if the list page is instantiated again, so every list page shows the
     * same result list.
     */
    private var credentialsAdapter: CredentialsAdapter? = null
    /**
     * Shared by the list adapter, the item click handler (which indexes it by row position) and
     * the online success callback. The callback empties and refills it in place rather than
     * replacing it.
     */
    private val result = ArrayList<MyXDCredentials>()

    /**
     * Only ACTION_DOWN of D-pad center or Enter is consumed. Returning false for every other key
     * lets the EditText keep handling typing. rootView is passed so buttonAction can find the
     * fields by id anywhere in the page.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        var dealt = false
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                buttonAction(view.rootView)
                dealt = true
            }
        }
        return dealt
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * For example, mode 1 gives a login page and a credentials page, while mode 0 or 2 gives only
     * the login page.
     */
    override fun getCount(): Int {
        return if (1 == mode) {
            2
        } else {
            1
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Position 0 is the login page and position 1 is the list. The inflated View itself is the key
     * object: isViewFromObject compares it by identity and destroyItem removes it.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layout = when (position) {
            0 -> generateLoginPage(container)
            1 -> generateCredentialsList(container)
            else -> null
        }
        container.addView(layout)
        return layout!!
    }

    private fun generateLoginPage(container: ViewGroup): View  {
        val rootView = act.layoutInflater.inflate(R.layout.smartconnect_login_tab, container, false)
        val user = rootView.findViewById<EditText>(R.id.user)
        val password = rootView.findViewById<EditText>(R.id.password)
        val pairCode = rootView.findViewById<EditText>(R.id.pairCode)
        rootView.findViewById<TextView>(R.id.description).also {
            // Online mode prefills user with the application license, falling back to the
            // defaultlicense string when that is empty, and hides the pair code. Offline mode
            // hides user and password and puts the keyboard on the pair code.
            if (mode == 1) {
                it.text = "Smart Connect Online"
                var deviceLicense = application.license
                if (deviceLicense.isEmpty()) {
                    deviceLicense = act.getString(R.string.defaultlicense)
                }
                user.setText(deviceLicense)
                pairCode.visibility = View.GONE
                Device.callKeyboard(act, user)
            } else {
                it.text = "Smart Connect Offline"
                user.visibility = View.GONE
                password.visibility = View.GONE
                Device.callKeyboard(act, pairCode)
            }
        }
        rootView.findViewById<View>(R.id.button1).setOnClickListener {
            buttonAction(rootView)
        }
        // In each mode one of these two fields is hidden, so Enter only acts on whichever one is
        // visible.
        password.setOnKeyListener(this)
        pairCode.setOnKeyListener(this)
        return rootView
    }


    private fun generateCredentialsList(container: ViewGroup) : View {
        val rootView = act.layoutInflater.inflate(R.layout.smartconnect_list_tab, container, false)
        if (credentialsAdapter == null) {
            credentialsAdapter = CredentialsAdapter(act, result)
        }
        title = rootView.findViewById(R.id.title)

        rootView.findViewById<ListView>(R.id.listView).also {
            it.adapter = credentialsAdapter
            // The row position maps directly to an index in result, which holds the same items the
            // adapter displays.
            it.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val credentials = result[position]
                sendDeviceConfigurationRequest(credentials)
            }
        }
        return rootView
    }

    private fun buttonAction(view: View) =
    if (1 == mode) {
        onlineButtonAction(view)
    } else {
        offlineButtonAction(view)
    }



    private fun onlineButtonAction(view: View) {
        val user = view.findViewById<EditText>(R.id.user)
        val password = view.findViewById<EditText>(R.id.password)
        // The first lambda does the network work. Its return value goes to success, and a thrown
        // exception goes to error.
        CallableTask.invoke(
            {
                val mainXD = Application.get(act)
                val request = MyXDLogin()
                request.user = user.editableText.toString()
                request.pass = password.editableText.toString()
                request.appType = mainXD.id
                val credentials = XDApi.getApiClient().matchCredentials(request)
                val result = ArrayList<MyXDCredentials>()
                // expirationDate is compared with System.currentTimeMillis, so it is treated as
                // epoch milliseconds. An item expiring at exactly the current millisecond is
                // dropped.
                for (item in ArrayList(credentials)) {
                    if (item.expirationDate > System.currentTimeMillis()) {
                        result.add(item)
                    }
                }
                result

            },
            object : TaskCallback<ArrayList<MyXDCredentials>> {
                override fun success(result: ArrayList<MyXDCredentials>) {
                    Bundle().putSerializable("credentials", result)
                    // An empty filtered list leaves the shared list untouched, shows errorsync10
                    // and stays on the login page.
                    if (result.size != 0) {
                        this@SmartConnectTabsAdapter.result.clear()
                        this@SmartConnectTabsAdapter.result.addAll(result)
                        this@SmartConnectTabsAdapter.updateCredentialsView()
                        this@SmartConnectTabsAdapter.fragment.goToNextPage()

                    } else {
                        Toast.makeText(act, R.string.errorsync10, Toast.LENGTH_LONG).show()
                    }
                }

                override fun error(e: Exception) {
                    WriteToLog.exception(act, e)
                    // The check is an exact class match, so other exception types, including
                    // subclasses, are only logged.
                    if (RetrofitError::class.java == e::class.java) {
                        val retrofitError = e as RetrofitError
                        // A missing response or an UNEXPECTED kind shows errorsync14. Statuses
                        // other than 401, 404 and 500 show nothing beyond the log entry.
                        if (retrofitError.kind == RetrofitError.Kind.UNEXPECTED || retrofitError.response == null) {
                            Toast.makeText(act, R.string.errorsync14, Toast.LENGTH_LONG).show()
                        } else {
                            when (retrofitError.response.status) {
                                401 -> {
                                    // After a 401 the API client is reset before the toast is
                                    // shown.
                                    XDApi.resetApiClient()
                                    Toast.makeText(act, R.string.errorsync9, Toast.LENGTH_LONG).show()
                                }
                                404 -> Toast.makeText(act, R.string.errorsync4, Toast.LENGTH_LONG).show()
                                500 -> Toast.makeText(act, MobileException(MobileException.Codes.INTERNAL_ERROR).toString(act), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            })
    }

    private fun updateCredentialsView() {
        // For example, 3 credentials selects foundcredentials formatted with "3", while exactly 1
        // selects the singular string.
        if (result.size == 1) {
            title!!.text = act.getString(R.string.foundcredential)
        } else {
            title!!.text = act.getString(R.string.foundcredentials, result.size.toString())
        }
        credentialsAdapter!!.notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence? = null

    private fun offlineButtonAction(view: View) {
        // The pair code serves as the authorization of a fresh MyXDCredentials. An empty code
        // shows pleasewrite and sends no request.
        val password = view.findViewById<EditText>(R.id.pairCode).text.toString()
        if (password.isEmpty()) {
            Toast.makeText(act, R.string.pleasewrite, Toast.LENGTH_SHORT).show()
        } else {
            val myXDCredentials = MyXDCredentials()
            myXDCredentials.authorization = password
            CallableTask.invoke(
            { DeviceAuthClient(act, myXDCredentials).requestDeviceConfiguration() },
                object : TaskCallback<DeviceConfiguration> {
                    override fun success(result: DeviceConfiguration) {
                        WriteToLog.text(act, act.getString(R.string.authsuccess))
                        Toast.makeText(act, R.string.authsuccess, Toast.LENGTH_SHORT).show()
                        // The offline result carries the license and the pair code under
                        // "password" in addition to the configuration; the list path sends only
                        // the configuration.
                        val intent = Intent()
                            .putExtra("deviceConfiguration", result as Parcelable)
                            .putExtra("license", result.licence)
                            .putExtra("password", myXDCredentials.authorization)
                        WriteToLog.text(act, "Smart Connect - " + result.licence)
                        act.setResult(Activity.RESULT_OK, intent)
                        act.finish()
                    }

                    override fun error(e: Exception) {
                        if (e.message != null) {
                            var mobileException: MobileException?
                            try {
                                // The message has "ERROR" and "[EOM]" stripped and the rest parsed
                                // as an Int. For example, "ERROR12[EOM]" becomes code 12. Any
                                // parse failure leaves mobileException null, so the
                                // CONNECTION_FAILED text is shown and the original exception is
                                // logged.
                                val code = e.message!!
                                    .replace("ERROR", "", false)
                                    .replace("[EOM]", "", false)
                                    .toInt()
                                mobileException = MobileException(code)
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                                mobileException = null
                            }
                            if (mobileException != null) {
                                Toast.makeText(act, mobileException.toString(act), Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(act, MobileException(MobileException.Codes.CONNECTION_FAILED).toString(act), Toast.LENGTH_LONG).show()
                            }
                            if (mobileException != null) {
                                WriteToLog.mobileException(act, mobileException)
                            } else {
                                WriteToLog.exception(act, e)
                            }
                        } else {
                            // With no message the user sees no toast; only this log line is
                            // written.
                            WriteToLog.text(act, "Smart Connect - e message is null")
                        }
                    }
                }
            )
        }
    }

    /**
     * Runs when a row of the credentials list is tapped. It requests the configuration with the
     * selected credentials and finishes the activity with only the configuration in the result.
     */
    private fun sendDeviceConfigurationRequest(selectedCredentials: MyXDCredentials) {
        CallableTask.invoke(
            { DeviceAuthClient(act, selectedCredentials).requestDeviceConfiguration() },
            object : TaskCallback<DeviceConfiguration> {
                override fun success(result: DeviceConfiguration) {
                    Toast.makeText(act, R.string.authsuccess, Toast.LENGTH_SHORT).show()
                    val intent = Intent()
                        .putExtra("deviceConfiguration", result as Parcelable)
                    act.setResult(Activity.RESULT_OK, intent)
                    act.finish()
                }
                override fun error(e: Exception) {
                    // Errors without a message produce neither a toast nor a log entry here.
                    if (e.message != null) {
                        var exception: MobileException?
                        try {
                            // Parsed the same way as in the offline path; a non-numeric remainder
                            // falls back to null.
                            val code = e.message!!
                                .replace("ERROR", "", false)
                                .replace("[EOM]", "", false)
                                .toInt()
                            exception = MobileException(code)
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                            exception = null
                        }
                        // The parsed code's text is shown only when it exists; otherwise the
                        // CONNECTION_FAILED text is used.
                        if (exception?.toString(act) != null) {
                            Toast.makeText(act, exception.toString(act), Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(act, MobileException(MobileException.Codes.CONNECTION_FAILED).toString(act), Toast.LENGTH_LONG).show()
                        }
                        if (exception != null) {
                            WriteToLog.mobileException(act, exception)
                        } else {
                            WriteToLog.exception(act, e)
                        }
                    }
                }
            }
        )
    }

}
