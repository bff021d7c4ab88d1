/*
 * Shows the orders of one board, fetched asynchronously, in a list with a footer for loading,
 * empty and error messages. onCreate reads the board number, request type and grouping flag from
 * the intent, closes the screen when no board number is given, and then calls refresh. refresh
 * starts MobileBoard.TryToGetInfo with this activity as the callback, and results come back
 * through transferBoardInfo or transferException. listItems is the same list the adapter was built
 * with, so every update clears and refills it in place and then notifies the adapter.
 */
package com.belberen.xdorders

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belberen.xdorders.entities.assignIds
import com.belberen.xdorders.entities.groupSimilar
import com.belberen.xdorders.entities.TryToGetInfo
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device

import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.BoardInfo
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileException
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.MobileTranslateConfigLang
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.views.ActionBar
import pt.xd.xdmapi.views.CustomActivity

class Activity_Board_Info : CustomActivity(), SendDataFromAsyncTaskToActivity {

    private var requestType: Int = 0
    private lateinit var adapter: Adapter_List_Orders

    private var boardNumber: Long = 0
    private lateinit var mtc: MobileTranslateConfigLang
    private var groupSimilar: Boolean = false
    private val listItems = ArrayList<MobileOrder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_board_status)


        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = Color.parseColor(Application.Get(this).backgroundColor1)
        }

        findViewById<LinearLayout>(R.id.buttons).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))
        findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(Color.parseColor(Application.Get(this).backgroundColor3))

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // WITH_STATUS is the default; any other request type turns off the status display in the
        // adapter.
        requestType = intent.getIntExtra(REQUEST_TYPE, GetBoardInfoMessage.RequestType.WITH_STATUS)
        boardNumber = intent.getLongExtra(BOARD_ID, 0)
        groupSimilar = intent.getBooleanExtra(GROUP_SIMILIAR, false)

        // 0 is also the default when the extra is missing, so a screen opened without a board
        // closes at once.
        if (boardNumber == 0L) {
            finish()
            return
        }

        mtc = Application.getMobileSettings(this).translateSettings

        val ab = findViewById<ActionBar>(R.id.customActionBar)
        val title = ab.title
        title.text = getString(R.string.contentof, mtc.getOriginalPhrase() + ": " + boardNumber)

        adapter = Adapter_List_Orders(this, listItems, Adapter_List_Orders.Mode.activity_Board_Info)
        if (requestType != GetBoardInfoMessage.RequestType.WITH_STATUS) {
            adapter.setShowStatus(false)
        }
        val lv = findViewById<ListView>(R.id.listView)
        lv.adapter = adapter


        refresh()
        // The action bar's first button reloads the board.
        ab.button1.setOnClickListener { refresh() }
    }

    fun refresh() {

        // When CheckSettings returns false, nothing is requested and the list keeps its current
        // contents.
        if (Device.CheckSettings(this)) {

            MobileBoard.TryToGetInfo(this, this, boardNumber, requestType)
            val priceLabel = findViewById<TextView>(R.id.priceLabel)
            priceLabel.text = getString(R.string.contentloading, mtc.getOriginalPhrase().toLowerCase())
            val footer = findViewById<LinearLayout>(R.id.footer)
            footer.visibility = View.VISIBLE

            // The old orders are removed right away so they are not shown while the new request is
            // running.
            listItems.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun transferInt(i: Int) {}

    override fun transferBoardInfo(boardInfo: BoardInfo?) {

        if (boardInfo == null) {
            return
        }
        try {

            // Grouping changes the fetched content list in place, assigning ids before grouping,
            // and only then is the list copied into listItems.
            if (groupSimilar) {
                boardInfo.getContent()!!.assignIds()
                boardInfo.getContent()!!.groupSimilar()
            }
            listItems.clear()
            listItems.addAll(boardInfo.getContent()!!)

            // For example, an empty board shows the footer with the empty-table message, while a
            // board with three orders hides the footer.
            if (listItems.size == 0) {

                val priceLabel = findViewById<TextView>(R.id.priceLabel)
                priceLabel.text = getString(R.string.tableisempty1, mtc.getOriginalPhrase().toLowerCase()) + " " + getString(R.string.tableisempty3)
                val footer = findViewById<LinearLayout>(R.id.footer)
                footer.visibility = View.VISIBLE

            } else {
                val footer = findViewById<LinearLayout>(R.id.footer)
                footer.visibility = View.GONE
            }

            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun transferList(list: ArrayList<Any>) {
        TODO()
    }

    /**
     * The error replaces the loading text in the same label, inside the footer that refresh made
     * visible.
     */
    override fun transferException(exception: MobileException) {
        val priceLabel = findViewById<TextView>(R.id.priceLabel)
        priceLabel.text = exception.toString(this)
    }

    fun finish(v: View) {
        finish()
    }

    companion object {

        /**
         * These are the intent extra keys; BOARD_ID must be non-zero, and the other two fall back
         * to defaults.
         */
        val BOARD_ID = "BOARDID"
        val REQUEST_TYPE = "REQUESTTYPE"
        val GROUP_SIMILIAR = "GROUPSIMILAR"
    }

}
