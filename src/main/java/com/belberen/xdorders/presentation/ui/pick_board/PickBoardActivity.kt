/*
 * Lets the user pick a table (board) for a MobileAction by typing a number, scanning a code,
 * reading an NFC tag or using the boards fragment. Typed and scanned numbers go through the view
 * model's handleBoardSelection, while NFC results arrive as tableNumber; every path then reaches
 * choseBoard. choseBoard runs the checks in a fixed order and then hands over to
 * navigateToNextActivity. That method picks the next screen, writes the chosen number into the
 * shared action and passes the action on as an extra. The next screen may be this activity again,
 * for a transfer destination or a location step. The action is changed step by step across these
 * chained instances, and lockInterface stops a second navigation from the same instance.
 */
package com.belberen.xdorders.presentation.ui.pick_board

import android.Manifest
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.zxing.integration.android.IntentIntegrator
import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.databinding.PickBoardActivityBinding
import com.belberen.xdorders.domain.entities.tryToUpdate
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Utils
import com.belberen.xdorders.presentation.ui.board_transfer.BoardTransferActivity
import com.belberen.xdorders.presentation.ui.discount.DiscountActivity
import com.belberen.xdorders.presentation.ui.order.OrderActivity
import com.belberen.xdorders.presentation.ui.partial_pay.PartialPayActivity
import com.belberen.xdorders.presentation.ui.payment_types.PaymentTypesActivity
import com.belberen.xdorders.presentation.ui.subtotal.SubtotalActivity
import com.belberen.xdorders.presentation.ui.void_orders.VoidOrdersActivity
import com.belberen.xdorders.ui.pick_board.ExternalPaymentBoardPickingValidator
import com.belberen.xdorders.ui.pick_board.PickBoardViewModel

import dagger.hilt.android.AndroidEntryPoint

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.launch

import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardStatus
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.function_response.FunctionResponse
import pt.xd.xdmapi.function_response.FunctionResponseData
import pt.xd.xdmapi.utils.Device

/**
 * Hilt injects offlineDataProvider during super.onCreate, so it is ready before the rest of
 * onCreate uses it.
 */
@AndroidEntryPoint
class PickBoardActivity : Hilt_PickBoardActivity() {

    /**
     * Reads NFC intents, exposes the results as nfcStatus, and maps entered numbers to board ids.
     */
    private val pickBoardViewModel: PickBoardViewModel by viewModels()

    companion object {
        // Request code that onRequestPermissionsResult matches before opening the scanner.
        const val PERMISSION_CAMERA = 200
        // Key used both to read the incoming action and to write it on the outgoing intent, so
        // each chained screen receives the fields filled in so far.
        const val PARAMETER_ACTION = "ACTION"
    }

    private lateinit var binding: PickBoardActivityBinding
    /**
     * Changed in place as the user moves through the steps: table, additionalInfo (a transfer
     * destination kept as a string), the two tableLocation slots and personsNumber.
     */
    private lateinit var action: MobileAction
    private lateinit var prefs: SharedPreferences
    private lateinit var application: Application
    private lateinit var applicationMobileSettings: Application.MobileSettings
    private lateinit var applicationTranslateSettings: MobileTranslateConfigLang
    private var nfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    /**
     * Set on the first navigation so a later selection, such as an NFC tag arriving after Enter,
     * neither starts another screen nor calls finish again.
     */
    private var lockInterface = false

    @Inject
    lateinit var offlineDataProvider: OfflineDataProvider


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PickBoardActivityBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        application = Application.get(this)
        applicationMobileSettings = Application.getMobileSettings(this)
        applicationTranslateSettings = applicationMobileSettings.translateSettings
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        // SINGLE_TOP makes NFC foreground dispatch deliver tags to onNewIntent of this instance
        // instead of stacking a new copy.
        val nfcIntent = Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The mutable flag lets the system fill the tag extras into the intent; from Android S a
        // mutability flag must be given explicitly.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(this, 0, nfcIntent, PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getActivity(this, 0, nfcIntent, PendingIntent.FLAG_MUTABLE)
        }

        if (Build.VERSION.SDK_INT >= 21)
            window.statusBarColor = Color.parseColor(application.backgroundColor1)

        binding.button1.setCardBackgroundColor(Color.parseColor(application.backgroundColor3))

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The caller must supply a MobileAction under PARAMETER_ACTION, because a missing extra
        // makes this cast fail.
        action = intent.getSerializableExtra(PARAMETER_ACTION) as MobileAction
        // When the activity itself was launched by tag discovery, the tag is read at once instead
        // of waiting for onNewIntent.
        if (intent?.action == NfcAdapter.ACTION_TAG_DISCOVERED) {
            pickBoardViewModel.readNfc(intent)
        }

        // Boards are reloaded on every opening only when the preference is on and the app is not
        // in demo mode.
        if (prefs.getBoolean("pref_key_reloadeverytime", false))
            if (!applicationMobileSettings.isDemo)
                MobileBoard.tryToUpdate(this)

        // A new order without a table starts with an empty two-level location
        if (action.tableLocation == null &&
            action.table == 0L &&
            action.type == 1
        ) {
            // Both slots at 0 mean neither location step is done yet; setActionTable later fills
            // slot 0 first, then slot 1.
            action.tableLocation = longArrayOf(0, 0)
        }

        // Manual board refresh, available whatever the preference says.
        binding.customActionBar.button1.setOnClickListener {
            MobileBoard.tryToUpdate(this@PickBoardActivity)
        }
        binding.customActionBar.button2.setOnClickListener {
            // With the camera granted the scanner opens at once. When a rationale is due, only a
            // toast is shown and no request is made. Otherwise permission is requested and the
            // answer arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(
                    this@PickBoardActivity,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this@PickBoardActivity,
                        Manifest.permission.CAMERA
                    )) {
                    Toast.makeText(this@PickBoardActivity, R.string.mayihaveyourpermission, Toast.LENGTH_LONG).show()
                } else
                    ActivityCompat.requestPermissions(
                        this@PickBoardActivity,
                        arrayOf(Manifest.permission.CAMERA),
                        PERMISSION_CAMERA
                    )
            } else Utils.openScanner(
                this@PickBoardActivity,
                false
            )
        }

        // The header depends on the current step: main table, transfer destination, location slot
        // 0, then slot 1. For example, an order on table 12 with locations [0,0] shows
        // firstPhrase, and after a pick of 3 the next screen sees [3,0] and shows secondPhase.
        if (action.table == 0L) {
            binding.customActionBar.title.text = applicationTranslateSettings.originalPhrase
            binding.customActionBar.description.text = getString(
                R.string.inserttabledesc,
                applicationTranslateSettings.originalPhrase.lowercase(Locale.getDefault())
            )
            binding.tableInsert.hint = applicationTranslateSettings.originalPhrase

            // The persons field appears only when the server setting is exactly "1", and focusing
            // it brings up the keyboard.
            if (offlineDataProvider.getServerSetting("asknumberpersons") == "1") {
                binding.personsNumberInsert.visibility = View.VISIBLE
                binding.personsNumberInsert.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
                    Device.callKeyboard(this@PickBoardActivity, binding.personsNumberInsert)
                }
            }
        } else if (action.type == 5 && action.additionalInfo == null) {
            // Transfer: picking the destination table
            binding.customActionBar.title.text = "${applicationTranslateSettings.originalPhrase}" + " ${getString(R.string.destiny)}"
            binding.customActionBar.description.visibility = View.GONE

            binding.tableInsert.hint = "${applicationTranslateSettings.originalPhrase}" + " ${getString(R.string.destiny)}"

            if (offlineDataProvider.getServerSetting("asknumberpersons") == "1") {
                binding.personsNumberInsert.visibility = View.VISIBLE
                binding.personsNumberInsert.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
                    Device.callKeyboard(this@PickBoardActivity, binding.personsNumberInsert)
                }
            }
        } else if (action.tableLocation!![0] == 0L) {
            binding.customActionBar.title.text = applicationTranslateSettings.firstPhrase
            binding.customActionBar.description.text = getString(
                R.string.inserttabledesc,
                applicationTranslateSettings.firstPhrase.lowercase(Locale.getDefault())
            )
            binding.tableInsert.hint = applicationTranslateSettings.firstPhrase
        } else if (action.tableLocation!![1] == 0L) {
            binding.customActionBar.title.text = applicationTranslateSettings.secondPhase
            binding.customActionBar.description.text = getString(
                R.string.inserttabledesc,
                applicationTranslateSettings.secondPhase.lowercase(Locale.getDefault())
            )
            binding.tableInsert.hint = applicationTranslateSettings.secondPhase
        }

        // Both fields share the same Enter handler, so Enter in the persons field also submits the
        // table.
        setUpNumberEditTextView(binding.tableInsert)
        setUpNumberEditTextView(binding.personsNumberInsert)

        // The keyboard opens when the preference is on (the default) and always at later steps
        // where the table is already known; otherwise it stays hidden.
        if (prefs.getBoolean("pref_key_callkeyboard", true) || action.table != 0L) Device.callKeyboard(this, binding.tableInsert)
        else window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The board list is shown only on the steps that pick a real table (main table or transfer
        // destination), not on the location steps.
        if (action.table == 0L || (action.type == 5 && action.additionalInfo == null))
            supportFragmentManager.beginTransaction().replace(R.id.tabsFragment, BoardsTabsFragment()).commit()

        binding.button1.setOnClickListener { validateTable() }

        observeViewModel()
    }

    /**
     * On R and below the field is forced to numeric input; on newer versions the layout's input
     * type is kept.
     */
    private fun setUpNumberEditTextView(editText: EditText) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.setOnKeyListener(getOnKeyboardEnterClickedListener())
    }

    /**
     * The keyCode is checked against the IME action constants as well as KEYCODE_ENTER. Only
     * ACTION_DOWN counts, so one press validates once instead of on both down and up.
     */
    private fun getOnKeyboardEnterClickedListener() =
        View.OnKeyListener { _, keyCode, event ->
            if (listOf(
                    EditorInfo.IME_ACTION_DONE,
                    EditorInfo.IME_ACTION_NEXT,
                    KeyEvent.KEYCODE_ENTER
                ).contains(keyCode) && event.action == KeyEvent.ACTION_DOWN) {
                validateTable()
                true
            } else false
        }

    /**
     * repeatOnLifecycle stops collecting when the activity stops and starts again on restart, so
     * toasts and navigation happen only while it is visible.
     */
    private fun observeViewModel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    observeNfcStatus()
                }
            }
        }
    }

    /**
     * A Success goes straight to choseBoard with the tag's number, skipping handleBoardSelection,
     * while a Failure only shows its error.
     */
    private suspend fun observeNfcStatus() {
        pickBoardViewModel.nfcStatus.collect {
            when(it) {
                is PickBoardViewModel.NfcEventStatus.Failure -> {
                    Toast.makeText(this@PickBoardActivity, it.error, Toast.LENGTH_SHORT).show()
                }
                is PickBoardViewModel.NfcEventStatus.Success -> {
                    choseBoard(it.tableNumber.toLong())
                }
            }
        }
    }


    /**
     * Foreground dispatch is active only while resumed; tags seen during that time come back
     * through pendingIntent to onNewIntent. The tech list is null.
     */
    override fun onResume() {
        super.onResume()
        val filter = arrayOf(
            IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
            IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
            IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED))
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, filter, null)
    }

    /**
     * Android requires foreground dispatch to be disabled before the activity leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        nfcAdapter?.disableForegroundDispatch(this)
    }

    /**
     * Of the three filtered actions, only TAG_DISCOVERED is passed to the view model here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.action == NfcAdapter.ACTION_TAG_DISCOVERED) {
            pickBoardViewModel.readNfc(intent)
        }
    }

    /**
     * Text that is not a number gives -1 and a toast. For example "12" becomes 12, while "" or
     * "1a" throws and ends as -1.
     */
    private fun validateTable() {
        val tableNumber: Long = try {
            binding.tableInsert.text.toString().toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }

        if (tableNumber == -1L) {
            Toast.makeText(this@PickBoardActivity, R.string.invalidtable, Toast.LENGTH_SHORT).show()
            return
        }

        if (binding.tableInsert.text.toString().isEmpty()) return

        // The entered number is mapped by the view model; choseBoard ignores any result below 1.
        choseBoard(pickBoardViewModel.handleBoardSelection(tableNumber))
    }

    /**
     * Example: setting "1", type 1, table 0 and status 2 gives true; status 1 or a null status
     * gives false.
     */
    private fun peopleNumberIsNecessary(boardStatus: MobileBoardStatus?): Boolean {
        // Only for orders and transfers on a board with status 0 or 2
        return offlineDataProvider.getServerSetting("asknumberpersons") == "1" &&
                (action.type == 1 || action.type == 5) &&
                action.table == 0L && (boardStatus?.status == 0 || boardStatus?.status == 2)
    }

    /**
     * An unknown table is rejected with a toast unless unlimited tables are allowed, in which case
     * it passes.
     */
    private fun tableIsValid(table: Long): Boolean {
        return when {
            !offlineDataProvider.existsBoard(table) && !applicationMobileSettings.shouldAllowUnlimitedTable() -> {
                Toast.makeText(
                    this@PickBoardActivity,
                    getString(pt.xd.xdmapi.R.string.tablenotexists, applicationTranslateSettings.originalPhrase),
                    Toast.LENGTH_SHORT
                ).show()
                false
            }
            else -> true
        }
    }

    /**
     * When the board or its zone is not stored locally, the unlimited-table setting decides,
     * without a toast. Otherwise the zone's authorizedEmployees pattern is checked against the
     * current employee.
     */
    private fun userCanAccess(table: Long): Boolean {
        val board = offlineDataProvider.getBoard(table.toInt()) ?: return applicationMobileSettings.shouldAllowUnlimitedTable()
        val zone = offlineDataProvider.getBoardZone(board.zoneId) ?: return applicationMobileSettings.shouldAllowUnlimitedTable()
        return if (!Utils.validateBoardEmployeePatternString(
                zone.authorizedEmployees,
                Application.employee)
        ) {
            Toast.makeText(this@PickBoardActivity, R.string.nopermission, Toast.LENGTH_SHORT).show()
            false
        } else true
    }

    /**
     * The checks run in this order: ids below 1 are dropped, then the external payment check, the
     * persons number, a transfer to the same table, the board status, and finally navigation.
     */
    fun choseBoard(boardId: Long) {
        if (boardId < 1) return

        // On an error the notification carries the blocking action's id, which comes from the
        // error's responseData cast to MobileAction.
        val canBeSelected = ExternalPaymentBoardPickingValidator().canReceiveNewAction(boardId)
        if (canBeSelected is FunctionResponseData.Error) {
            com.belberen.xdorders.domain.utils.Device.showNotification(
                this,
                canBeSelected.indexedErrorMessages,
                (canBeSelected.responseData as MobileAction).id,
                1
            )
            return
        }

        // The status may be null; the validators below then find no lock, no free-table block and
        // no required persons number.
        val boardStatus = offlineDataProvider.getBoardsStatus(boardId)

        when (val response = validatePeopleNumberSetOnBoard(
            boardStatus,
            boardId
        )) {
            is FunctionResponseData.Error -> {
                // The error carries its own UI reaction as a lambda, either a toast or a refocus,
                // which is run here before returning.
                response.responseData?.invoke()
                return
            }
        }

        // During a transfer action.table is still the source table, so choosing it again as the
        // destination is refused.
        if (action.type == 5 && action.table == boardId) {
            Toast.makeText(
                this@PickBoardActivity,
                getString(
                    R.string.selectedsametable,
                    applicationTranslateSettings.originalPhrase.lowercase(Locale.getDefault())
                ),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        when (val response = validateBoardStatus(boardStatus)) {
            is FunctionResponse.Error -> {
                showBlockedMessageAlertDialog(getString(R.string.reason, response.indexedErrorMessages))
                return
            }
        }

        navigateToNextActivity(boardId, boardStatus)
    }

    private fun validatePeopleNumberSetOnBoard(
        boardStatus: MobileBoardStatus?,
        mTable: Long
    ): FunctionResponseData<() -> Unit> {
        // A filled persons field is stored into the action before the need check, so a valid
        // number from a previous step also counts.
        if (binding.personsNumberInsert.text.toString().isNotEmpty()) {
            try {
                action.personsNumber = binding.personsNumberInsert.text.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                return FunctionResponseData.Error(
                    listOf(),
                    true
                ) {
                    Toast.makeText(this, R.string.invalidpeoplenumber, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // When the number is still 0 but required, the chosen table is written into the field and
        // focus moves to persons. For example, tapping table 7 with an empty persons field shows 7
        // and waits, so the next Enter submits both.
        if (peopleNumberIsNecessary(boardStatus) && action.personsNumber == 0) {
            return FunctionResponseData.Error(
                listOf(),
                true
            ) {
                binding.tableInsert.setText(String.format(Locale.getDefault(), "%d", mTable))
                binding.personsNumberInsert.requestFocus()
            }
        }

        return FunctionResponseData.Success()
    }

    /**
     * The order decides which message wins: lock first, then the free-table block for types 1, 2
     * and 5, then inactive. For example, a free table with type 3 passes.
     */
    private fun validateBoardStatus(boardStatus: MobileBoardStatus?): FunctionResponse {
        return if (boardStatus?.lockDescription != null) {
            FunctionResponse.Error(
                boardStatus.lockDescription ?: getString(pt.xd.xdmapi.R.string.blocking_reason_not_specified)
            )
        } else if (boardStatus?.freeTable == true && (action.type == 1 || action.type == 2 || action.type == 5)) {
            FunctionResponse.Error(
                getString(R.string.blockedforsubtotal),
            )
        } else if (boardStatus?.inactive == true) {
            FunctionResponse.Error(
                getString(R.string.inactivetable, applicationTranslateSettings.originalPhrase)
            )
        } else FunctionResponse.Success()
    }

    /**
     * The OK button only dismisses the dialog and the user stays on the picker.
     */
    private fun showBlockedMessageAlertDialog(message: String?) {
        AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_lock_outline_black_36dp)
            .setTitle(getString(R.string.blocked, applicationTranslateSettings.originalPhrase))
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setCancelable(true)
            .show()
    }

    /**
     * createIntent runs before setActionTable, so it sees the action as it was before this pick;
     * for a transfer with table 0 that is what sends the user on to the destination step.
     */
    private fun navigateToNextActivity(mTable: Long, boardStatus: MobileBoardStatus?) {
        val mainIntent = createIntent(boardStatus)
        val destinationPick = action.type == 5 && action.table != 0L
        setActionTable(mTable)

        // The extra is added after setActionTable so the next screen receives the updated table,
        // destination or location.
        mainIntent.putExtra(PARAMETER_ACTION, action)
        if (!lockInterface) {
            lockInterface = true
            // When the table or a transfer's destination was rejected, nothing is started and the
            // screen closes.
            if (action.table != 0L && !(destinationPick && action.additionalInfo == null)) startActivity(mainIntent)
            // The screen finishes in every case once navigation is unlocked.
            finish()
        }
    }

    /**
     * For a new order whose first phrase is required, the first flag is set when the license
     * contains "XDBR.", when the server always asks for it, or when the status is 0 or 2. The
     * second flag is set for an order whose second phrase is required while slot 0 is still empty
     * and the status is 0 or 2. Either flag reopens this activity for the next location step.
     */
    private fun createIntent(boardStatus: MobileBoardStatus?): Intent {
        val mainIntent: Intent
        val badAlternativeTable =
            if (action.type == 1 && action.table == 0L && applicationTranslateSettings.isFirstPhraseRequired)
                application.license.contains("XDBR.") ||
                    offlineDataProvider.getServerSetting("alwaysaskalternativetable") == "1" ||
                    (boardStatus?.status == 0 || boardStatus?.status == 2)
            else false

        val badAlternativeTable2 =
            if (action.type == 1 && applicationTranslateSettings.isSecondPhraseRequired && action.tableLocation!![0] == 0L)
                boardStatus?.status == 0 || boardStatus?.status == 2
            else false

        mainIntent =  if (badAlternativeTable || badAlternativeTable2) {
            Intent(
                this@PickBoardActivity,
                PickBoardActivity::class.java
            )
        } else when (action.type) {
            // Action types: 1 order, 2 void, 3 subtotal, 4 payment, 5 transfer, 6 partial pay, 7 discount
            1 -> Intent(this, OrderActivity::class.java)
            2 -> Intent(this, VoidOrdersActivity::class.java)
            3 -> Intent(this, SubtotalActivity::class.java)
            4 -> Intent(this, PaymentTypesActivity::class.java)
            5 ->
                if (action.table == 0L) Intent(this, PickBoardActivity::class.java)
                else Intent(this, BoardTransferActivity::class.java)
            6 -> Intent(this, PartialPayActivity::class.java)
            7 -> Intent(this, DiscountActivity::class.java)
            else -> Intent(this, OrderActivity::class.java)
        }

        return mainIntent
    }

    /**
     * A main table or transfer destination is stored only if it passes both tableIsValid and
     * userCanAccess; when it fails, action.table stays 0 (or a destination's additionalInfo stays
     * null) and navigateToNextActivity finishes without starting the next screen, leaving the user
     * back where they came from.
     */
    private fun setActionTable(mTable: Long) {
        // There are three stages: the main table, the transfer destination, and the location
        // slots. Only the first two are checked with tableIsValid and userCanAccess.
        if (action.table == 0L) {
            if (tableIsValid(mTable) && userCanAccess(mTable)) action.table = mTable
        } else if (action.type == 5 && action.additionalInfo == null){
            if (tableIsValid(mTable) && userCanAccess(mTable)) action.additionalInfo = mTable.toString()
        } else {
            // A location number fills the first empty slot with no existence or access check; when
            // both slots are set, nothing changes.
            if (action.tableLocation != null && action.tableLocation!![0] == 0L) action.tableLocation!![0] = mTable
            else if (action.tableLocation != null && action.tableLocation!![1] == 0L) action.tableLocation!![1] = mTable
        }
    }

    /**
     * A scanned code goes through the same path as typed input; content that is not numeric is
     * only logged, and the screen stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val scanned =
                    IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
                val mTable: Long
                if (scanned.contents != null) {
                    try {
                        mTable = scanned.contents.toLong()
                        choseBoard(pickBoardViewModel.handleBoardSelection(mTable))
                    } catch (e: Exception) {
                        Log.wtf("Table", "Not a integer...")
                    }
                }
            }
        }
    }

    /**
     * The scanner opens only if the first result is a grant; a denial does nothing more.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_CAMERA ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) Utils.openScanner(
                    this,
                    false
                )
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is ignored.
     */
    fun finish(v: View) {
        finish()
    }
}
