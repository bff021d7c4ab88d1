/*
 * Supplies pager pages of board grids built from the offline data provider, in a fixed order. An
 * optional recent page comes first, then an optional own-boards page, then an all-zones page, then
 * one page per zone. getData fills listChildrenItems in that order and sets two flags that
 * getPageTitle uses to map a position back to a title. Each page hosts a BoardGridsAdapter: a tap
 * passes the board id to PickBoardActivity, and a long press opens a rename dialog. Renaming saves
 * the board and calls notifyDataSetChanged, which runs getData again before the pager refreshes.
 */
package com.belberen.xdorders.use_cases.pick_board

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.PagerAdapter

import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.R
import com.belberen.xdorders.entities.changeName
import com.belberen.xdorders.utils.Application

import java.util.Locale

import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardZone
import pt.xd.xdmapi.entities.MobileUser

class BoardsTabsAdapter(private val act: Activity, private val listItems: ArrayList<MobileBoardZone>) : PagerAdapter() {

    private val dataProvider: OfflineDataProvider

    private val listChildrenItems = ArrayList<ArrayList<MobileBoard>>()
    private val prefs: SharedPreferences
    private val usersList: ArrayList<MobileUser>

    private var hasRecentBoards: Boolean = false
    private var hasOwnBoards: Boolean = false

    override fun getCount(): Int {
        // The count is the number of built pages, recent plus own plus one for all plus one per
        // zone, so it is at least 1.
        return listChildrenItems.size
    }

    override fun getItemPosition(`object`: Any): Int {
        val count = listItems.size
        for (i in 0 until count) {
            if (listItems[i] == `object`) {
                return i
            }
        }
        return PagerAdapter.POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence {

        // With both flags set, childrenStart is 3: position 0 is recent, 1 is own, 2 is all, and 3
        // is listItems[0]. With neither flag set, it is 1: position 0 is all and 1 is
        // listItems[0].
        val childrenStart = (if (hasRecentBoards) 2 else 1) + if (hasOwnBoards) 1 else 0

        return if (hasRecentBoards && position == 0) {
            act.getString(R.string.recent)

        } else if (hasOwnBoards && position == childrenStart - 2) {
            when {
                Application.getMobileSettings(act).translateSettings.originalPhrase.toLowerCase(Locale.getDefault()) == "cartão" || Application.getMobileSettings(act).translateSettings.originalPhrase.toLowerCase(Locale.getDefault()) == "cartao" -> act.getString(R.string.mine)
                else -> act.getString(R.string.mine2)
            }
        } else if (position == childrenStart - 1) {
            when {
                Application.getMobileSettings(act).translateSettings.originalPhrase.toLowerCase(Locale.getDefault()) == "cartão" || Application.getMobileSettings(act).translateSettings.originalPhrase.toLowerCase(Locale.getDefault()) == "cartao" -> act.getString(R.string.all)
                else -> act.getString(R.string.all2)
            }
        } else {
            listItems[position - childrenStart].name
        }
    }

    init {
        // getData reads prefs and dataProvider, so both must be set before it runs;
        // listChildrenItems is declared above this block and is already initialised.
        prefs = PreferenceManager.getDefaultSharedPreferences(act)
        dataProvider = OfflineDataProvider(act)
        usersList = dataProvider.users

        getData()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val v = act.layoutInflater.inflate(R.layout.tabs_boards, container, false)

        val boardsList = v.findViewById<GridView>(R.id.gridView)
        // The match is on the exact class, so a subclass of PickBoardActivity does not forward
        // taps. Here position is the page and position1 the cell within it.
        boardsList.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position1, id ->
            if (act.javaClass == PickBoardActivity::class.java) {
                (act as PickBoardActivity).choseBoard(listChildrenItems[position][position1].id)
            }
        }
        // The stored column preference, or the dimension default, is increased by 2: a stored 3
        // gives 5 columns.
        boardsList.numColumns = prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2
        boardsList.adapter = BoardGridsAdapter(act, this.listChildrenItems[position], usersList)
        boardsList.setOnItemLongClickListener { parent, view, position1, id ->
            openBoardNameDialog(listChildrenItems[position][position1])
            true
        }
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` === view
    }

    /**
     * Data is rebuilt first so that the pager's follow-up calls to getCount and getPageTitle see
     * the new pages and flags.
     */
    override fun notifyDataSetChanged() {
        getData()
        super.notifyDataSetChanged()
    }

    private fun getData() {

        // This one value, default true, is passed to every count and list query, so all pages
        // filter the same way.
        var showInactive = prefs.getBoolean("pref_key_hideinactivetables", true)
        // Pages are rebuilt from scratch; hasRecentBoards and hasOwnBoards are reset and set
        // again from the current data.
        listChildrenItems.clear()
        hasRecentBoards = false
        hasOwnBoards = false

        // The recent page is added only when it would be non-empty, which keeps hasRecentBoards
        // consistent with getPageTitle's offsets.
        if (dataProvider.countRecentBoards(showInactive) > 0) {
            hasRecentBoards = true
            val childrenList = dataProvider.getRecentBoards(showInactive)
            listChildrenItems.add(childrenList)
        }

        if (prefs.getBoolean("pref_key_showmytables", true) && dataProvider.countOwnBoards(showInactive) > 0) {
            hasOwnBoards = true
            val childrenList = dataProvider.getOwnBoards(showInactive)
            listChildrenItems.add(childrenList)
        }

        // The all page is always added, even when no zones exist.
        var childrenList = dataProvider.getBoards(listItems, showInactive)
        listChildrenItems.add(childrenList)


        // Zone pages follow listItems order, matching the position - childrenStart index used in
        // getPageTitle.
        for (i in 0 until listItems.size) {
            childrenList = dataProvider.getBoards(listItems[i].id, showInactive)
            listChildrenItems.add(childrenList)
        }
    }

    private fun openBoardNameDialog(board: MobileBoard) {

        val alert = AlertDialog.Builder(act)
        alert.setTitle(act.getString(R.string.changetablename))

        val input = EditText(act)
        input.inputType = InputType.TYPE_CLASS_TEXT
        alert.setView(input)

        alert.setPositiveButton(android.R.string.ok) { dialog, whichButton ->
            val value = input.text.toString()

            // Empty input is stored as an empty name, which BoardGridsAdapter then shows as the
            // phrase followed by the id.
            board.name = value
            dataProvider.updateBoard(board)
            changeName(board, act)

            // This rebuilds every page list so that the new name is shown.
            notifyDataSetChanged()
        }

        alert.setNegativeButton(android.R.string.cancel) { dialog, whichButton -> dialog.cancel() }

        alert.show()

    }

}
