/*
 * Drives the Smart Connect pager: a login page and, in online mode only, a second page listing the
 * credentials that were found. In online mode the user and password go to XDApi; any credentials
 * not yet expired are copied into the shared result list, shown on the list page, and the fragment
 * moves on to it. Tapping a credential, or entering a pair code in offline mode, asks
 * DeviceAuthClient for a DeviceConfiguration. On success the activity finishes with that
 * configuration as its result; on failure the user sees a toast and the error is logged.
 */
package pt.xd.xdmapi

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

import java.util.ArrayList
import java.util.concurrent.Callable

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
 * Mode is fixed at construction and decides both the page count and which login fields and actions
 * are used; the class also listens for keys on the password and pair-code fields.
 */
internal class Adapter_Tabs_SmartConnect(private val fragment: Fragment_SmartConnect, private val mode: Int) : PagerAdapter(), View.OnKeyListener {
    private val act: Activity = fragment.activity!!
    private val application: Application
    /**
     * Adapter_Credentials is given this same list, so it is cleared and refilled in place rather
     * than replaced, and list positions index straight into it.
     */
    private val result = ArrayList<MyXDCredentials>()
    /**
     * Built once on first use, so a re-inflated list page reuses the adapter that is still bound
     * to result.
     */
    private var adapter_credentials: Adapter_Credentials? = null
    /**
     * Set only when the list page is inflated; updateCredentialsView relies on it being there.
     */
    private var title: TextView? = null

    init {
        application = Application.Get(act)
    }

    /**
     * getCount keeps position at 0 or 1 in online mode and at 0 otherwise, so each requested page
     * gets a view.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        var view: View? = null
        if (position == 0) {
            view = generateLoginPage(collection)
        } else if (position == 1) {
            view = generateCredentialsList(collection)
        }

        collection.addView(view)
        return view!!
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View?)
    }

    override fun getCount(): Int {
        // Any mode other than MODE_ONLINE gets only the login page.
        return if (mode == Dialog_SmartConnect.MODE_ONLINE) {
            2
        } else {
            1
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return `object` === view
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return null
    }

    private fun generateLoginPage(collection: ViewGroup): View {
        val inflater = act.layoutInflater
        val view = inflater.inflate(R.layout.tab_smartconnect_login, collection, false)


        val user = view.findViewById<EditText>(R.id.user)
        val password = view.findViewById<EditText>(R.id.password)
        val pairCode = view.findViewById<EditText>(R.id.pairCode)
        val description = view.findViewById<TextView>(R.id.description)

        if (mode == Dialog_SmartConnect.MODE_ONLINE) {
            description.text = "Smart Connect Online"
            // An empty stored license falls back to the default license resource, which then
            // prefills the user field.
            var actviation_license = application.license
            if (actviation_license.isEmpty()) {
                actviation_license = act.getString(R.string.defaultlicense)
            }
            user.setText(actviation_license)
            pairCode.visibility = View.GONE
            Device.CallKeyboard(act, user)
        } else {
            description.text = "Smart Connect Offline"
            user.visibility = View.GONE
            password.visibility = View.GONE
            Device.CallKeyboard(act, pairCode)
        }

        // The whole page view is passed so the handlers can look up its fields by id.
        view.findViewById<View>(R.id.button1).setOnClickListener { buttonAction(view) }

        // Pressing the submit keys in these fields runs the same action as the button, through
        // onKey.
        password.setOnKeyListener(this)
        pairCode.setOnKeyListener(this)

        return view
    }

    private fun generateCredentialsList(collection: ViewGroup): View {
        val inflater = act.layoutInflater
        val view = inflater.inflate(R.layout.tab_smartconnect_list, collection, false)

        if (adapter_credentials == null) {
            adapter_credentials = Adapter_Credentials(act, result)
        }

        title = view.findViewById<TextView>(R.id.title)

        val listView = view.findViewById<ListView>(R.id.listView)

        listView.adapter = adapter_credentials

        // Positions line up with result because the list adapter wraps that same list.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> sendDeviceConfigurationRequest(result[position]) }

        return view
    }

    private fun buttonAction(view: View) {
        if (Dialog_SmartConnect.MODE_ONLINE == mode) {
            onlineButtonAction(view)
        } else {
            offlineButtonAction(view)
        }
    }

    private fun onlineButtonAction(view: View) {
        val userTxt = view.findViewById<EditText>(R.id.user)
        val passwordTxt = view.findViewById<EditText>(R.id.password)
        // The login is built and sent inside the Callable given to CallableTask; its result or
        // exception comes back through the TaskCallback below.
        CallableTask.invoke(Callable<ArrayList<MyXDCredentials>> {
            val login = MyXDLogin()
            login.user = userTxt.editableText.toString()
            login.pass = passwordTxt.editableText.toString()
            login.appType = Application.Get(act).id
            val tmp: Collection<MyXDCredentials>
            tmp = XDApi.apiClient.matchCredentials(login)
            // keep only credentials that have not expired yet
            val ret = ArrayList<MyXDCredentials>()
            for (c in tmp) {
                // Expiration is compared with the current epoch milliseconds, and only later times
                // are kept, so a credential expiring exactly now is dropped.
                if (c.expirationDate > System.currentTimeMillis()) {
                    ret.add(c)
                }
            }
            ret
        }, object : TaskCallback<ArrayList<MyXDCredentials>> {
            override fun success(credentials: ArrayList<MyXDCredentials>) {
                val bundle = Bundle()
                bundle.putParcelableArrayList("credentials", credentials)
                // If nothing survives the filter, a toast is shown and the previous result and
                // page stay as they were.
                if (credentials.size == 0) {
                    Toast.makeText(act, R.string.errorsync10, Toast.LENGTH_LONG).show()
                } else {
                    // The list is refilled before the view update and page change, so the list
                    // page already shows the new entries when it comes into view.
                    result.clear()
                    result.addAll(credentials)
                    updateCredentialsView()
                    fragment.goToNextPage()
                }
            }

            override fun error(returnedError: Exception) {
                WriteToLog.Exception(act, returnedError)
                // Only an exact RetrofitError produces a toast; any other exception is just
                // logged.
                if (returnedError.javaClass == RetrofitError::class.java) {
                    val error = returnedError as RetrofitError
                    // With no response there is no status to read, so a generic message is shown
                    // and the method returns early.
                    if (error.kind == RetrofitError.Kind.UNEXPECTED || error.response == null) {
                        Toast.makeText(act, R.string.errorsync14, Toast.LENGTH_LONG).show()
                        return
                    }
                    if (error.response.status == 401) {
                        // On 401 the API client is reset before the message appears; statuses
                        // other than 401, 404 and 500 show nothing.
                        XDApi.resetApiClient()
                        Toast.makeText(act, R.string.errorsync9, Toast.LENGTH_LONG).show()
                    } else if (error.response.status == 404) {
                        Toast.makeText(act, R.string.errorsync4, Toast.LENGTH_LONG).show()
                    } else if (error.response.status == 500) {
                        Toast.makeText(act, MobileException(1000).toString(act), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    private fun offlineButtonAction(view: View) {
        val pairCode = view.findViewById<EditText>(R.id.pairCode)
        // In offline mode the pair code is used directly as the authorization value.
        val password = pairCode.text.toString()

        // An empty code only prompts the user and sends no request.
        if (password.length == 0) {
            Toast.makeText(act, R.string.pleasewrite, Toast.LENGTH_SHORT).show()
            return
        }

        val credentials = MyXDCredentials()
        credentials.authorization = password

        CallableTask.invoke(Callable<DeviceConfiguration> { DeviceAuthClient(act, credentials).RequestDeviceConfiguration() }, object : TaskCallback<DeviceConfiguration> {
            override fun success(deviceConfiguration: DeviceConfiguration) {
                Toast.makeText(act, R.string.authsuccess, Toast.LENGTH_SHORT).show()

                val passingData = Intent()
                passingData.putExtra("deviceConfiguration", deviceConfiguration as Parcelable)
                // Unlike the online path, the offline result also carries the license and the pair
                // code.
                passingData.putExtra("license", deviceConfiguration.licence)
                passingData.putExtra("password", credentials.authorization)

                // The result is set before finish so that the calling activity receives it.
                act.setResult(Activity.RESULT_OK, passingData)
                act.finish()

            }

            override fun error(returnedError: Exception) {
                // An exception with no message is neither shown nor logged.
                if (returnedError.message != null) {
                    var mobileEx: MobileException? = null
                    try {
                        // The message is read as an error code once "ERROR" and "[EOM]" are
                        // stripped, so "ERROR42[EOM]" becomes 42. A parse failure leaves mobileEx
                        // null, which leads to the MobileException(500) text and to logging the
                        // raw exception.
                        mobileEx = MobileException(Integer.parseInt(returnedError.message!!.replace("ERROR", "").replace("[EOM]", "")))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    if (mobileEx != null) {
                        Toast.makeText(act, mobileEx!!.toString(act), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(act, MobileException(500).toString(act), Toast.LENGTH_LONG).show()
                    }

                    if (mobileEx != null) {
                        WriteToLog.MobileException(act, mobileEx)
                    } else {
                        WriteToLog.Exception(act, returnedError)
                    }

                }

            }
        })
    }

    /**
     * Works like the offline request, but with the credential picked from the list, and the result
     * holds only the configuration.
     */
    private fun sendDeviceConfigurationRequest(selectedCredentials: MyXDCredentials) {
        CallableTask.invoke(Callable<DeviceConfiguration> { DeviceAuthClient(act, selectedCredentials).RequestDeviceConfiguration() }, object : TaskCallback<DeviceConfiguration> {
            override fun success(deviceConfiguration: DeviceConfiguration) {
                Toast.makeText(act, R.string.authsuccess, Toast.LENGTH_SHORT).show()

                val passingData = Intent()
                passingData.putExtra("deviceConfiguration", deviceConfiguration as Parcelable)

                act.setResult(Activity.RESULT_OK, passingData)
                act.finish()

            }

            override fun error(returnedError: Exception) {
                if (returnedError.message != null) {
                    var mobileEx: MobileException? = null
                    try {
                        mobileEx = MobileException(Integer.parseInt(returnedError.message!!.replace("ERROR", "").replace("[EOM]", "")))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    if (mobileEx != null && mobileEx!!.toString(act) != null) {
                        Toast.makeText(act, mobileEx!!.toString(act), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(act, MobileException(500).toString(act), Toast.LENGTH_LONG).show()
                    }

                    if (mobileEx != null) {
                        WriteToLog.MobileException(act, mobileEx)
                    } else {
                        WriteToLog.Exception(act, returnedError)
                    }
                }
            }
        })
    }

    private fun updateCredentialsView() {
        // Exactly one credential uses the singular string; any other count, zero included, is
        // formatted into the plural one, for example 3 gives "3".
        if (result.size == 1) {
            title!!.text = act.getString(R.string.foundcredential)
        } else {
            title!!.text = act.getString(R.string.foundcredentials, (result.size).toString())
        }
        // The list adapter is told to redraw only after result holds the new entries.
        adapter_credentials!!.notifyDataSetChanged()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only key events with action 0 and key codes 23 or 66 are handled, and those are
        // consumed. Every other event returns false and passes through. The window root view is
        // passed on so buttonAction can find the page fields by id.
        if (event.action == 0) {
            if (keyCode == 23 || keyCode == 66) {
                val rootView = v.rootView
                buttonAction(rootView)
                return true
            }
        }
        return false
    }

}
