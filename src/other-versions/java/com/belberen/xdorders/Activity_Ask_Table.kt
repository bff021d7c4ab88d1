/*
 * Asks the user for a table number, a transfer destination or a location part, then checks it
 * against offline board data before moving on. The MobileAction read from the intent extra is
 * changed in place and passed to the next screen. That screen is either this activity again, for
 * the next missing value, or the screen for the action type. Enter on either input field, the
 * confirm button and a scanned code all go through choseBoard. lockInterface stops a second start
 * once one has begun.
 */
package com.belberen.xdorders

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.belberen.xdorders.entities.TryToUpdate
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Utils

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_ask_table.*

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardStatus
import pt.xd.xdmapi.utils.Device
import pt.xd.xdmapi.views.CustomFragmentActivity

/**
 * One step of the table-selection flow. Each new instance reads the action, finds the first value
 * still missing and asks only for that.
 */
class Activity_Ask_Table : CustomFragmentActivity() {
    /**
     * Set from the intent in onCreate. choseBoard fills table, additionalInfo, tableLocation or
     * personsNumber, then forwards it.
     */
    private lateinit var action: MobileAction
    private lateinit var prefs: SharedPreferences
    private lateinit var dataProvider: OfflineDataProvider

    /**
     * Set to true the first time choseBoard gets past every check. Any later call then returns
     * before starting another activity.
     */
    private var lockInterface: Boolean = false

    companion object {
        /**
         * Extra key used both to read the incoming action and to attach it to the forwarded
         * intent.
         */
        val PARAMETER_ACTION = "ACTION"

        //Permissions
        val PERMISSION_CAMERA = 200
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_table)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        button1.setCardBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        val translateSettings = Application.getMobileSettings(this).translateSettings

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        dataProvider = OfflineDataProvider(this)

        // The cast throws if the extra is absent or of another type, so every caller must supply a
        // MobileAction.
        this.action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction


        //Update.. if user want
        if (prefs.getBoolean("pref_key_reloadeverytime", false))
            // A server setting "is_demo" equal to "true" skips the automatic reload even when the
            // preference asks for it.
            if (dataProvider.getServerSetting("is_demo") != "true")
                MobileBoard.TryToUpdate(this)


        // For a type 1 action with no table and no location, both location slots start at 0. The
        // later steps can then index tableLocation, and a slot still at 0 means that part has not
        // been asked yet.
        if (action.tableLocation == null && action.table == 0L && action.type == 1)
            action.tableLocation = longArrayOf(0, 0)


        customActionBar.button1.setOnClickListener {
            MobileBoard.TryToUpdate(this)
        }

        // Opens the scanner only when camera permission is already granted. Otherwise it requests
        // permission, or only shows a toast when the system says a rationale is due. In that case
        // the next press is needed.
        customActionBar.button2.setOnClickListener {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                    Toast.makeText(this, R.string.mayihaveyourpermission, Toast.LENGTH_LONG).show()
                else
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA)
            } else
                Utils.OpenScanner(this, false)
        }

        when {
            // Branch order picks the first unresolved step: the table, then the transfer
            // destination (type 5 without additionalInfo), then the first location slot, then the
            // second.
            action.table == 0L -> {
                customActionBar.title.text = translateSettings.originalPhrase
                customActionBar.description.text = getString(R.string.inserttabledesc, Application.getMobileSettings(this).translateSettings.originalPhrase.toLowerCase())
                tableInsert.hint = translateSettings.originalPhrase

                // The persons field appears only when the server setting "asknumberpersons" is
                // exactly "1".
                if (dataProvider.getServerSetting("asknumberpersons") == "1") {
                    personsNumberInsert.visibility = View.VISIBLE
                    personsNumberInsert.setOnFocusChangeListener { _, _ -> Device.CallKeyboard(this, personsNumberInsert) }
                }
            }
            action.type == 5 && action.additionalInfo == null -> {
                customActionBar.title.text = translateSettings.originalPhrase + " " + getString(R.string.destiny)
                customActionBar.description.visibility = View.GONE
                tableInsert.hint = translateSettings.originalPhrase + " " + getString(R.string.destiny)


                if (dataProvider.getServerSetting("asknumberpersons") == "1") {
                    personsNumberInsert.visibility = View.VISIBLE
                    personsNumberInsert.setOnFocusChangeListener { _, _ -> Device.CallKeyboard(this, personsNumberInsert) }
                }
            }
            action.tableLocation!![0] == 0L -> {
                customActionBar.title.text = translateSettings.firstPhrase
                customActionBar.description.text = getString(R.string.inserttabledesc, Application.getMobileSettings(this).translateSettings.firstPhrase.toLowerCase())
                tableInsert.hint = translateSettings.firstPhrase
            }
            action.tableLocation!![1] == 0L -> {
                customActionBar.title.text = translateSettings.secondPhase
                customActionBar.description.text = getString(R.string.inserttabledesc, Application.getMobileSettings(this).translateSettings.secondPhase.toLowerCase())
                tableInsert.hint = translateSettings.secondPhase
            }
        }


        // Enter is acted on only for ACTION_DOWN, so the matching key-up does not validate a
        // second time. Returning true consumes the event, and every other key falls through with
        // false.
        val keyListener = View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER)
                if (event.action == KeyEvent.ACTION_DOWN) {
                    validateTable()
                    return@OnKeyListener true
                }
            false
        }

        tableInsert.setOnKeyListener(keyListener)
        personsNumberInsert.setOnKeyListener(keyListener)


        //Open Keyboard for table insert
        if (!prefs.getBoolean("pref_key_callkeyboard", true)) {
            // With the keyboard preference off, the keyboard is hidden only on the first step (no
            // table yet). Later steps still open it.
            if (action.table == 0L)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            else
                Device.CallKeyboard(this, tableInsert)
        } else Device.CallKeyboard(this, tableInsert)


        //Load Tabs
        if (action.table == 0L || (action.type == 5 && action.additionalInfo == null)) {
            // The board tabs are shown only for the steps that pick a whole table, meaning the
            // table itself or the transfer destination.
            val fragmentManager = supportFragmentManager.beginTransaction()
            fragmentManager.replace(R.id.tabsFragment, Fragment_Tabs_Boards())
            fragmentManager.commit()
        }

        button1.setOnClickListener {
            validateTable()
        }
    }

    //Method that validates the inserted table number
    fun validateTable() {
        val choseTable: Long

        // Empty or non-numeric text makes toLong throw and is mapped to -1. A typed "-1" ends in
        // the same invalid-table toast.
        choseTable = try {
            tableInsert.text.toString().toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }

        if (choseTable == -1L) {
            Toast.makeText(this, R.string.invalidtable, Toast.LENGTH_SHORT).show()
            return
        }

        if (tableInsert.text.toString().isEmpty())
            return

        choseBoard(choseTable)
    }


    /**
     * True only when the server asks for persons, the action is type 1 or 5, no table is stored
     * yet, and the board status is 0 or 2. A missing status gives false.
     */
    private fun peopleNumberIsNecessary(boardStatus: MobileBoardStatus?): Boolean {
        if (dataProvider.getServerSetting("asknumberpersons") == "1") {

            //People number is necessary
            if (action.type == 1 || action.type == 5) {
                if (action.table == 0L && boardStatus != null && (boardStatus.status == 0 || boardStatus.status == 2)) {
                    return true
                }
            }
        }

        return false
    }

    //Method that confirms if a table exists
    private fun tableIsValid(choseTable: Long): Boolean {
        // When unlimited tables are allowed, a number with no board record still passes.
        if (!dataProvider.existsBoard(choseTable) && !Application.getMobileSettings(this).shouldAllowUnlimitedTable()) {
            Toast.makeText(this, getString(R.string.tablenotexists, Application.getMobileSettings(this).translateSettings.originalPhrase), Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    //Method that confirms if user can access to a table
    private fun userCanAccess(choseTable: Long): Boolean {
        val board = dataProvider.getBoard(choseTable.toInt())

        // A found zone must list the current employee in its pattern. A missing board or zone
        // passes only with unlimited tables, and that case shows no toast.
        if (board != null) {
            val boardZone = dataProvider.getBoardZone(board.zoneId)

            if (boardZone != null) {
                if (!Utils.ValidateBoardEmployeePatternString(boardZone.authorizedEmployees, Application.employee)) {
                    Toast.makeText(this, R.string.nopermission, Toast.LENGTH_SHORT).show()
                    return false
                }
            } else if (!Application.getMobileSettings(this).shouldAllowUnlimitedTable()) return false

        } else if (!Application.getMobileSettings(this).shouldAllowUnlimitedTable())
            return false

        return true
    }


    /*
    * Method that control that flow of the activity
    * 1.validate if table is valid
    * 2.validate if users can access to the table
    * 3.validate some special situations
    * 3.1.if it is a need to insert the table number again
    * 3.2.if it is a normal table flow save table number and go to actions*/
    fun choseBoard(table: Long) {
        // Zero, negative values and the -1 parse sentinel are dropped silently here.
        if (table < 1L)
            return

        var choseTable = table

        // Once a table is stored, the status lookup uses it. In that case the table argument is
        // the new destination or location value, not the table to check.
        if (action.table != 0L)
            choseTable = action.table

        val boardsStatus = dataProvider.getBoardsStatus(choseTable)

        // An entered persons count replaces any earlier one. Non-integer text aborts with a toast
        // and leaves the action unchanged.
        if (personsNumberInsert.text.toString().isNotEmpty())
            try {
                action.personsNumber = personsNumberInsert.text.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, R.string.invalidpeoplenumber, Toast.LENGTH_SHORT).show()
                return
            }

        //Insert People Number
        if (peopleNumberIsNecessary(boardsStatus) && action.personsNumber == 0) {
            tableInsert.setText(table.toString())
            personsNumberInsert.requestFocus()
            return
        } else if (action.type == 5 && action.table == table) {
            Toast.makeText(this, getString(R.string.selectedsametable, Application.getMobileSettings(this).translateSettings.originalPhrase.toLowerCase()), Toast.LENGTH_SHORT).show()
            return
        } else if (boardsStatus != null && boardsStatus.lockDescription != null) {
            //Table is Locked or blocked
            AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_lock_outline_black_36dp)
                .setTitle(getString(R.string.blocked, Application.getMobileSettings(this).translateSettings.originalPhrase))
                .setMessage(getString(R.string.blockeddesc, boardsStatus.lockDescription))
                .setPositiveButton(android.R.string.ok, null).setCancelable(true)
                .show()

            return
        } else if (boardsStatus != null && boardsStatus.isFreeTable && (action.type == 1 || action.type == 2 || action.type == 5)) {
            //Table is Blocked for subtotal
            AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_lock_outline_black_36dp)
                .setTitle(getString(R.string.blocked, Application.getMobileSettings(this).translateSettings.originalPhrase))
                .setMessage(getString(R.string.blockeddesc, getString(R.string.blockedforsubtotal)))
                .setPositiveButton(android.R.string.ok, null).setCancelable(true)
                .show()

            return
        } else if (boardsStatus != null && boardsStatus.isInactive) {
            //Table is Inactive
            AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_lock_outline_black_36dp)
                .setTitle(getString(R.string.blocked, Application.getMobileSettings(this).translateSettings.originalPhrase))
                .setMessage(getString(R.string.blockeddesc, getString(R.string.inactivetable, Application.getMobileSettings(this).translateSettings.originalPhrase)))
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true)
                .show()

            return
        }

        // The next screen is chosen before the action is updated below, so these conditions see
        // the state from before this step. A relaunch of this activity then shows the next
        // unresolved step.
        val intent = when {
            //Ask First Phrase
            action.type == 1 && action.table == 0L && Application.getMobileSettings(this).translateSettings.isFirstPhraseRequired && (Application.Get(this).license.contains("XDBR.") || dataProvider.getServerSetting("alwaysaskalternativetable") == "1" || (boardsStatus != null && (boardsStatus.status == 0 || boardsStatus.status == 2))) -> Intent(this, Activity_Ask_Table::class.java)

            //Ask Second Phrase
            action.type == 1 && Application.getMobileSettings(this).translateSettings.isSecondPhraseRequired && action.tableLocation!![0] == 0L && boardsStatus != null && (boardsStatus.status == 0 || boardsStatus.status == 2) -> Intent(this, Activity_Ask_Table::class.java)

            //Normal Flow
            else -> {
                // The keyboard is hidden only when leaving for a final screen, not when this
                // activity is relaunched.
                Device.HideKeyboard(this, currentFocus)

                when (action.type) {
                    1 -> Intent(this, Activity_Orders::class.java)
                    2 -> Intent(this, Activity_Void_Orders::class.java)
                    3 -> Intent(this, Activity_SubTotal::class.java)
                    4 -> Intent(this, Activity_Payment_Types::class.java)
                    // For a transfer whose source table is not yet stored, this activity is
                    // reopened so the destination can be asked next.
                    5 -> if (action.table == 0L) Intent(this, Activity_Ask_Table::class.java) else Intent(this, Activity_Transfer::class.java)
                    6 -> Intent(this, Activity_Partial_Pay::class.java)
                    7 -> Intent(this, Activity_Discount::class.java)
                    else -> Intent(this, Activity_Orders::class.java)
                }
            }
        }

        //Normal Flow
        when {
            // choseTable equals the argument here, because no table was stored yet. The value is
            // saved only if it exists (or unlimited tables are allowed) and the employee may
            // access it.
            action.table == 0L -> {
                if (tableIsValid(choseTable) && userCanAccess(choseTable))
                    action.table = choseTable
                else
                    return
            }
            // The destination is validated like a table but stored as text in additionalInfo.
            action.type == 5 && action.additionalInfo == null -> {
                if (tableIsValid(table) && userCanAccess(table))
                    action.additionalInfo = table.toString()
                else
                    return
            }
            // Location slots fill strictly in order, index 0 first, then index 1.
            action.tableLocation != null && action.tableLocation!![0] == 0L -> action.tableLocation!![0] = table
            action.tableLocation != null && action.tableLocation!![1] == 0L -> action.tableLocation!![1] = table
        }

        intent.putExtra(PARAMETER_ACTION, action as Serializable)
        // Once locked, a repeated call (for example Enter followed by a scan) still updates the
        // action above but never starts a second screen.
        if (lockInterface)
            return

        lockInterface = true

        if (action.table != 0L)
            startActivity(intent)

        // Ending this activity removes it from the back stack, so Back from the next screen does
        // not return to this step.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only a successful result from the scanner is handled. The content must parse as an Int,
        // so text or values outside Int range are logged and ignored.
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
            val code = result.contents

            if (code != null)
                try {
                    choseBoard(Integer.parseInt(code).toLong())
                } catch (e: Exception) {
                    Log.wtf("Table", "Not a integer...")
                }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Granting the camera permission opens the scanner at once. A denial does nothing beyond
        // the superclass handling.
        if (requestCode == PERMISSION_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Utils.OpenScanner(this, false)
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Takes a View parameter so it can serve as a click handler; it only closes the activity.
     */
    fun finish(v: View) {
        finish()
    }
}
