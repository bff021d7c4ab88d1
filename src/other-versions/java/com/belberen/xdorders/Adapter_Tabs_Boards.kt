/*
 * Shows board tables in a ViewPager, one grid page per tab, where each page's board list comes
 * from OfflineDataProvider through getData. getData fills listChildrenItems in a fixed order: a
 * recent-boards page, then an own-boards page, then an all-zones page, then one page per zone.
 * getPageTitle has to mirror that order from the two has-flags. Tapping a board passes its id to
 * Activity_Ask_Table. Long-pressing a board opens a rename dialog, which saves the new name and
 * rebuilds the pages through notifyDataSetChanged.
 */
package com.belberen.xdorders

import android.app.Activity
import android.preference.PreferenceManager
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.PagerAdapter

import com.belberen.xdorders.entities.changeName
import com.belberen.xdorders.utils.Application

import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardZone
import pt.xd.xdmapi.entities.MobileUser

class Adapter_Tabs_Boards(private val act: Activity, private val listItems: ArrayList<MobileBoardZone>) : PagerAdapter() {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(act)
    private val dataProvider: OfflineDataProvider = OfflineDataProvider(act)
    private val usersList: ArrayList<MobileUser> = dataProvider.users
    /**
     * One board list per page, indexed by pager position; getCount reports its size, so there are
     * zone count + 1 pages plus up to two optional pages.
     */
    private val listChildrenItems = ArrayList<ArrayList<MobileBoard>>()
    private var hasRecentBoards = false
    private var hasOwnBoards = false

    init {
        this.getData()
    }

    override fun getCount(): Int {
        return listChildrenItems.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Counts the fixed leading tabs: the all-zones tab plus the optional recent and own tabs.
        // With both optional tabs, numberOfTabs is 3, so position 0 is recent, 1 is mine, 2 is
        // all, and position 3 maps to listItems[0].
        var numberOfTabs = 1
        if (hasRecentBoards)
            numberOfTabs++
        if (hasOwnBoards)
            numberOfTabs++

        return if (hasRecentBoards && position == 0)
            act.getString(R.string.recent)
        else if (hasOwnBoards && position == numberOfTabs - 2)
            // When the lowercased original phrase matches either spelling checked here, the
            // mine/all strings are used; otherwise the mine2/all2 variants are used.
            if (Application.getMobileSettings(act).translateSettings.originalPhrase.lowercase() == "cart\u00e3o")
                act.getString(R.string.mine)
            else if (Application.getMobileSettings(act).translateSettings.originalPhrase.lowercase() == "cartao")
                act.getString(R.string.mine)
            else
                act.getString(R.string.mine2)
        else if (position == numberOfTabs - 1)
            if (Application.getMobileSettings(act).translateSettings.originalPhrase.lowercase() == "cart\u00e3o")
                act.getString(R.string.all)
            else if (Application.getMobileSettings(act).translateSettings.originalPhrase.lowercase() == "cartao")
                act.getString(R.string.all)
            else
                act.getString(R.string.all2)
        else
            listItems[position - numberOfTabs].name
    }

    //This "instantiates/creates" the view for the virtual page
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = act.layoutInflater.inflate(R.layout.tabs_boards, container, false)
        val boardsList = itemView.findViewById<GridView>(R.id.grid)
        boardsList.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            if (act.javaClass == Activity_Ask_Table::class.java) {
                (act as Activity_Ask_Table).choseBoard(listChildrenItems[position][i].id)
            }
        }
        // The column count is the stored pref_columns value, or the numberofcolumns dimension when
        // none is stored, plus 2; a stored 3 gives 5 columns.
        boardsList.setNumColumns(prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2)
        boardsList.adapter = Adapter_Grid_Boards(act, listChildrenItems[position], usersList)

        // Returning true consumes the long press, so no click fires after the rename dialog opens.
        boardsList.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, i, _ ->
            val board = listChildrenItems[position][i]
            openBoardNameDialog(board)
            true
        }
        container.addView(itemView)
        // The inflated view itself is the page key, which is what isViewFromObject compares by
        // identity.
        return itemView
    }

    //This removes a page for a given position
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    //Returns the correct item position in the mAdapter
    override fun getItemPosition(obj: Any): Int {
        for (i in listItems.indices) {
            if (listItems[i] == obj) {
                return i
            }
        }
        return POSITION_NONE
    }

    //Used to determine whether the page view is associated with object key returned by instantiateItem.
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return o === view
    }

    override fun notifyDataSetChanged() {
        // Reloads the page lists before the base class is notified, so getCount and the grids see
        // the new data.
        this.getData()
        super.notifyDataSetChanged()
    }

    private fun getData() {
        val hideFreeTables = prefs.getBoolean("pref_key_hideinactivetables", true)
        // Cleared before refilling, so repeated calls rebuild the pages rather than append to
        // them.
        this.listChildrenItems.clear()

        val nRecentBoards: Int = dataProvider.countRecentBoards(hideFreeTables)

        if (nRecentBoards > 0) {
            hasRecentBoards = true
            this.listChildrenItems.add(dataProvider.getRecentBoards(hideFreeTables))
        }


        // The own-boards page needs both the pref_key_showmytables setting, which defaults to
        // true, and at least one matching board.
        if (prefs.getBoolean("pref_key_showmytables", true) && dataProvider.countOwnBoards(hideFreeTables) > 0) {
            hasOwnBoards = true
            this.listChildrenItems.add(dataProvider.getOwnBoards(hideFreeTables))
        }

        // This all-zones page is always added, even when listItems is empty, so there is always at
        // least one page.
        this.listChildrenItems.add(dataProvider.getBoards(listItems, hideFreeTables))

        for (i in listItems.indices) {
            this.listChildrenItems.add(dataProvider.getBoards(listItems[i].id, hideFreeTables))
        }
    }

    private fun openBoardNameDialog(board: MobileBoard) {
        val builder = AlertDialog.Builder(this.act)
        builder.setTitle(this.act.getString(R.string.changetablename))

        val input = EditText(this.act)
        input.inputType = InputType.TYPE_CLASS_TEXT
        builder.setView(input)

        // Sets the name on the in-memory board, persists it, passes it to changeName, and then
        // rebuilds all pages so the grids show the new name.
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            board.name = input.text.toString()
            this.dataProvider.updateBoard(board)
            changeName(board, this.act)
            this.notifyDataSetChanged()
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }

        builder.show()
    }
}
