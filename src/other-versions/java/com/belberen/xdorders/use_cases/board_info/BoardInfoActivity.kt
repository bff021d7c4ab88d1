/*
 * Shows the orders of one board, chosen by the BOARD_ID intent extra, through an
 * OrdersListAdapter. onCreate reads the extras, finishes at once when the board id is missing or
 * 0, and otherwise sets the colors and title before calling refresh. refresh starts
 * MobileBoard.tryToGetInfo with this activity as the callback, shows a loading message and empties
 * the list. Results come back through transferBoardInfo, which may group similar orders, refills
 * listItems and then shows an empty-table message or hides the footer. Errors come back through
 * transferException, which writes them into the footer label.
 */
package com.belberen.xdorders.use_cases.board_info

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.belberen.xdorders.R
import com.belberen.xdorders.databinding.BoardInfoActivityBinding
import com.belberen.xdorders.entities.assignIds
import com.belberen.xdorders.entities.groupSimilar
import com.belberen.xdorders.entities.tryToGetInfo
import com.belberen.xdorders.use_cases.order.OrdersListAdapter
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import java.util.Locale
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.views.CustomActivity

class BoardInfoActivity : CustomActivity(), SendDataFromAsyncTaskToActivity {
    private val listItems = ArrayList<MobileOrder>()
    private lateinit var adapter: OrdersListAdapter
    /**
     * A value of 0 means no board was given, and onCreate closes the screen for it.
     */
    private var boardNumber: Long = 0
    /**
     * The default of 2 is the only request type that keeps the adapter's status display on.
     */
    private var requestType = 0
    private var groupSimilar = false
    private lateinit var mtc : MobileTranslateConfigLang
    private lateinit var binding: BoardInfoActivityBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BoardInfoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor(Application.get(this).backgroundColor1)
        }
        binding.buttons.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        binding.parentView.setBackgroundColor(Color.parseColor(Application.get(this).backgroundColor3))
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        requestType = intent.getIntExtra(REQUEST_TYPE, 2)
        boardNumber = intent.getLongExtra(BOARD_ID, 0)
        groupSimilar = intent.getBooleanExtra(GROUP_SIMILAR, false)

        if (boardNumber == 0L) {
            finish()
            return
        }

        mtc = Application.getMobileSettings(this).translateSettings
        binding.customActionBar.title.text = getString(
            R.string.contentof,
            mtc.originalPhrase + ": " + boardNumber
        )
        adapter = OrdersListAdapter(
            this,
            listItems,
            9
        )
        if (requestType != 2) adapter.showStatus = false
        binding.listView.setAdapter(adapter)
        refresh()
        binding.customActionBar.button1.setOnClickListener { refresh() }
    }

    private fun refresh() {
        // When checkSettings fails, nothing is requested and the current list stays on screen.
        if (!Device.checkSettings(this)
        ) return
        MobileBoard.tryToGetInfo(
            this,
            this,
            boardNumber,
            requestType
        )

        // Clearing listItems and notifying the adapter empties the view until transferBoardInfo
        // refills it. Until then, the footer shows the loading text.
        this.binding.priceLabel.text =
            getString(R.string.contentloading, mtc.originalPhrase.lowercase(Locale.getDefault()))
        this.binding.footer.visibility = View.VISIBLE
        listItems.clear()
        adapter.notifyDataSetChanged()
    }

    override fun transferBoardInfo(boardInfo: BoardInfo?) {
        // A null result leaves the loading message and the empty list in place.
        if (boardInfo == null) return
        try {
            if (groupSimilar) {
                // assignIds runs on the content before groupSimilar works on that same list.
                assignIds(boardInfo.content!!)
                groupSimilar(boardInfo.content!!)
            }
            listItems.clear()
            listItems.addAll(boardInfo.content!!)
            // With no orders, the footer stays visible with the empty-table text; otherwise it is
            // hidden.
            if (listItems.size == 0) {
                binding.priceLabel.text =
                    getString(R.string.tableisempty1, mtc.originalPhrase.lowercase(Locale.getDefault())) + " " + getString(
                        R.string.tableisempty3
                    )
                binding.footer.visibility = View.VISIBLE
            } else {
                binding.footer.visibility = View.GONE
            }
            adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun transferList(list: ArrayList<Any>) {
        throw NotImplementedError()
    }

    override fun transferException(exception: MobileException) {
        binding.priceLabel.text = exception.toString(this)
    }

    /**
     * Integer results are ignored by this screen.
     */
    override fun transferInt(id:Int) { }

    /**
     * This is the View-parameter form that a layout's onClick attribute can call.
     */
    fun finish(v: View) {
        finish()
    }

    /**
     * These are the intent extra keys that callers use to set the board, the request type and the
     * grouping of similar orders.
     */
    companion object {
        const val BOARD_ID = "BOARDID"
        const val REQUEST_TYPE = "REQUESTTYPE"
        const val GROUP_SIMILAR = "GROUPSIMILAR"
    }
}
