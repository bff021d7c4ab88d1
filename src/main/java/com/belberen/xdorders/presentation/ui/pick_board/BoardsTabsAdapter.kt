/*
 * Feeds a ViewPager with board grids: an optional recent page, an optional own-boards page, an
 * all-zones page, then one page per zone from the list passed in. getData rebuilds the page lists
 * and the two flags together. getPageTitle reads those flags to map a position back to its title,
 * so both must keep the same order. Every refresh goes through notifyDataSetChanged, which reloads
 * the data before the pager redraws. A long press opens a rename dialog that saves the board and
 * triggers that refresh.
 */
package com.belberen.xdorders.presentation.ui.pick_board

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.PagerAdapter

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.entities.changeName
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.ui.pick_board.BoardGridsAdapter

import java.util.Locale

import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardZone
import pt.xd.xdmapi.entities.MobileUser

/**
 * Pager adapter with optional recent and own boards tabs, an "all" tab and one tab per board zone
 */
class BoardsTabsAdapter(
    private val act: Activity,
    private val listItems: ArrayList<MobileBoardZone>
) : PagerAdapter() {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)
    private val dataProvider: OfflineDataProvider = OfflineDataProvider(act)
    private val listChildrenItems: ArrayList<ArrayList<MobileBoard>>
    private val usersList: ArrayList<MobileUser>
    /**
     * Set by getData each time the pages are rebuilt, so the titles follow the pages.
     */
    private var hasRecentBoards: Boolean = false
    private var hasOwnBoards: Boolean = false


    init {
        this.listChildrenItems = ArrayList()
        this.usersList = dataProvider.users

        getData()
    }

    override fun getCount(): Int {
        return listChildrenItems.size
    }

    override fun getItemPosition(`object`: Any): Int {

        // Returns the index of the first zone equal to the given object, else -2, which is
        // PagerAdapter.POSITION_NONE and makes the pager recreate that page.
        var counter = -2

        for (i in listItems.indices) {
            if (listItems[i].equals(`object`)) {
                counter = i
                break
            } else {
                counter = -2
            }
        }

        return counter
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {

        return o === view
    }

    override fun getPageTitle(position: Int): CharSequence? {

        // With both recent and own pages, extras is 2, so position 0 is recent, 1 own, 2 all and 3
        // the first zone; with neither page, 0 is all and 1 is the first zone.
        val numberOfExtraTabs = (if (hasRecentBoards) 1 else 0) + if (hasOwnBoards) 1 else 0

        // Tabs: [recent], [own], all, then one per zone
        return if (hasRecentBoards && position == 0) {
            act.getString(R.string.recent)
        } else if (hasOwnBoards && position == numberOfExtraTabs - 1) {
            // The own and all titles use the mine and all strings when the lowercased translated
            // phrase is cartão or cartao, otherwise mine2 and all2.
            if (Application.getMobileSettings(act).translateSettings.originalPhrase.lowercase(Locale.getDefault()) == "cartão") {
                act.getString(R.string.mine)
            } else {
                if (Application.getMobileSettings(act).translateSettings.originalPhrase.lowercase(Locale.getDefault()) == "cartao") {
                    act.getString(R.string.mine)
                } else {
                    act.getString(R.string.mine2)
                }
            }
        } else if (position == numberOfExtraTabs) {
            if (Application.getMobileSettings(act).translateSettings.originalPhrase.lowercase(Locale.getDefault()) == "cartão") {
                act.getString(R.string.all)
            } else {
                if (Application.getMobileSettings(act).translateSettings.originalPhrase.lowercase(Locale.getDefault()) == "cartao") {
                    act.getString(R.string.all)
                } else {
                    act.getString(R.string.all2)
                }
            }
        } else {
            // Zone pages start one past the all page, which is why 1 more is subtracted.
            listItems[position - numberOfExtraTabs - 1].name
        }

    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        container.removeView(`object` as View)

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val itemView = act.layoutInflater.inflate(R.layout.tabs_boards, container, false)

        val gridView = itemView.findViewById<GridView>(R.id.gridView)

        // Only a host whose class is exactly PickBoardActivity receives the board id; a subclass
        // does not pass this check.
        gridView.setOnItemClickListener { _, _, pos, _ ->
            if (act.javaClass == PickBoardActivity::class.java) {
                (act as PickBoardActivity).choseBoard(listChildrenItems[position][pos].id.toLong())
            }
        }

        // Uses the stored pref_columns value, or the numberofcolumns dimension as an Int, plus 2,
        // so a stored 4 gives 6 columns.
        val columns = prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2
        gridView.numColumns = columns

        gridView.adapter = BoardGridsAdapter(act, listChildrenItems[position], usersList)

        gridView.setOnItemLongClickListener { _, _, pos, _ ->

            val board = listChildrenItems[position][pos]
            openBoardNameDialog(board)

            true
        }

        container.addView(itemView)

        return itemView
    }

    override fun notifyDataSetChanged() {

        // Reloads before calling super, so getCount and the rebuilt pages read fresh lists and
        // flags.
        getData()

        super.notifyDataSetChanged()
    }

    private fun getData() {

        // Read from pref_key_hideinactivetables with a default of true, and passed unchanged to
        // every provider query.
        val showinactive = prefs.getBoolean("pref_key_hideinactivetables", true)
        // Clearing the lists and both flags first keeps the titles right when a recent or own page
        // disappears between refreshes.
        listChildrenItems.clear()
        hasRecentBoards = false
        hasOwnBoards = false

        // Each optional page is added only when its count is above zero, which keeps the flags in
        // step with the lists.
        if (dataProvider.countRecentBoards(showinactive) > 0) {
            hasRecentBoards = true
            listChildrenItems.add(dataProvider.getRecentBoards(showinactive))
        }

        if (prefs.getBoolean("pref_key_showmytables", true)) {
            if (dataProvider.countOwnBoards(showinactive) > 0) {
                hasOwnBoards = true
                listChildrenItems.add(dataProvider.getOwnBoards(showinactive))
            }
        }

        // The all page gets the whole zone list and must sit after the optional pages and before
        // the per-zone pages.
        listChildrenItems.add(dataProvider.getBoards(listItems, showinactive))

        for (i in listItems.indices) {
            listChildrenItems.add(dataProvider.getBoards(listItems[i].id, showinactive))
        }
    }

    private fun openBoardNameDialog(board: MobileBoard) {
        val dialog = AlertDialog.Builder(act)
        dialog.setTitle(act.getString(R.string.changetablename))

        val inputText = EditText(act)
        inputText.inputType = InputType.TYPE_CLASS_TEXT
        dialog.setView(inputText)

        dialog.setPositiveButton(android.R.string.ok) { _, _ ->
            board.name = inputText.text.toString()
            dataProvider.updateBoard(board)
            board.changeName(act)
            // Goes through the override, so the lists are reloaded from the provider before the
            // pages redraw.
            notifyDataSetChanged()
        }

        dialog.setNegativeButton(
            android.R.string.cancel
        ) { dialog1, _ -> dialog1.cancel() }

        dialog.show()
    }
}
