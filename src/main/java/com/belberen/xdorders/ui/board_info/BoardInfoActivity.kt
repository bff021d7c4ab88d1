/*
 * Shows the orders of one board in a list. onCreate reads the request type, board id and grouping
 * flag from the launching intent, and closes the screen at once when there is no board id.
 * Otherwise it builds the adapter over the shared listItems and calls refresh. refresh starts
 * MobileBoard.tryToGetInfo with this activity as the SendDataFromAsyncTaskToActivity receiver,
 * then shows a loading footer and empties the list. Results arrive through transferBoardInfo,
 * which refills listItems, or through transferException, which writes the error into the footer
 * label. The action bar's first button calls refresh again.
 */
package com.belberen.xdorders.ui.board_info

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.BoardInfoActivityBinding
import com.belberen.xdorders.domain.entities.assignIds
import com.belberen.xdorders.domain.entities.groupSimilar
import com.belberen.xdorders.domain.entities.tryToGetInfo
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.presentation.ui.order.OrdersListAdapter
import java.util.Locale
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.CustomActivity

class BoardInfoActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {

    private lateinit var mtc: MobileTranslateConfigLang
    private var requestType = 0
    private var boardNumber = 0L
    private var groupSimilar = false

    private val listItems = ArrayList<MobileOrder>()
    private lateinit var adapter: OrdersListAdapter

    private lateinit var binding : BoardInfoActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BoardInfoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Window.statusBarColor exists only from API 21, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }

        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        requestType = intent.getIntExtra(REQUEST_TYPE, GetBoardInfoMessage.RequestType.WITH_STATUS)
        boardNumber = intent.getLongExtra(BOARD_ID, 0)
        groupSimilar = intent.getBooleanExtra(GROUP_SIMILAR, false)

        // 0 is the default when the BOARD_ID extra is absent. Returning here skips the lateinit
        // setup of mtc and adapter, so nothing below may run for a missing id.
        if (boardNumber == 0L) {
            finish()
            return
        }

        mtc = Application.getMobileSettings(this).translateSettings
        binding.customActionBar.title.text = getString(R.string.contentof, "${mtc.originalPhrase}: $boardNumber")

        adapter = OrdersListAdapter(this, listItems, OrdersListAdapter.Mode.BOARD_INFO_ACTIVITY)
        // Only WITH_STATUS requests show the status; any other request type hides it in every row.
        if (requestType != GetBoardInfoMessage.RequestType.WITH_STATUS) adapter.showStatus = false
        binding.listView.adapter = adapter

        refresh()

        binding.customActionBar.button1.setOnClickListener {
            refresh()
        }
    }

    private fun refresh() {

        // When checkSettings returns false, nothing happens and the list and label keep their
        // current content.
        if (Device.checkSettings(this)) {

            pt.xd.xdmapi.entities.MobileBoard.tryToGetInfo(this, this, boardNumber, requestType)

            binding.priceLabel.text = getString(R.string.contentloading, mtc.originalPhrase.lowercase(Locale.getDefault()))

            binding.footer.visibility = LinearLayout.VISIBLE
            // The old rows are removed while the request runs, and notifyDataSetChanged keeps the
            // adapter in step with the emptied backing list.
            listItems.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // A null result is ignored, so the loading text stays on screen.
        if (boardInfo == null) return

        // Any exception here, including one from a null content list, is only printed, and no
        // footer or label update follows.
        try {
            // Ids are assigned and similar orders grouped only when the intent asked for grouping,
            // and both steps run on boardInfo.content before it is copied into listItems.
            if (groupSimilar) {
                boardInfo.content!!.assignIds()
                boardInfo.content!!.groupSimilar()
            }

            listItems.clear()
            listItems.addAll(boardInfo.content!!)
            // An empty board keeps the footer visible and replaces the loading text with two
            // empty-table strings joined by a space.
            if (listItems.size == 0) {
                binding.priceLabel.text = getString(pt.xd.xdmapi.R.string.tableisempty1, mtc.originalPhrase.lowercase(Locale.getDefault())) + " " + getString(pt.xd.xdmapi.R.string.tableisempty3)
                binding.footer.visibility = LinearLayout.VISIBLE
            } else {
                binding.footer.visibility = LinearLayout.GONE
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun transferInt(id: Int) {
    }

    /**
     * Any list result sent to this screen throws NotImplementedError.
     */
    override fun transferList(list: java.util.ArrayList<Any>) {
        throw NotImplementedError()
    }

    override fun transferException(exception: MobileException) {
        // Only the label text changes. It shows because refresh made the footer visible, unless a
        // loaded list has since hidden it.
        binding.priceLabel.text = exception.toString(this)
    }

    /**
     * Takes a View parameter, so it can serve as a click handler for a view.
     */
    fun finish(v: View) {
        finish()
    }

    /**
     * Keys of the intent extras read in onCreate.
     */
    companion object {
        const val REQUEST_TYPE = "REQUESTTYPE"
        const val BOARD_ID = "BOARDID"
        const val GROUP_SIMILAR = "GROUPSIMILAR"
    }
}
