/*
 * Feeds a ViewPager with five pages of boards, each shown as a grid. The constructor loads the
 * page lists once from the offline data provider. getData fetches boards by four status codes and
 * regroups them into the page lists, whose order must match the titles in getPageTitle. Tapping a
 * cell passes the board id to a PickBoardActivity host. A long press opens a rename dialog that
 * saves the board and asks the pager to redraw.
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

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.domain.entities.changeName
import com.belberen.xdorders.ui.pick_board.BoardGridsAdapter

import pt.xd.xdmapi.R
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileUser

class BoardsFilterAdapter(private val activity: Activity) : PagerAdapter() {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
    private val dataProvider: OfflineDataProvider = OfflineDataProvider(activity)
    /**
     * Holds one board list per page, indexed by pager position; getCount is its size, which is
     * five once getData has run.
     */
    private val listChildrenItems: ArrayList<ArrayList<MobileBoard>>
    private val usersList: ArrayList<MobileUser>

    init {
        this.listChildrenItems = ArrayList()
        // Read once here and shared by every page's grid adapter.
        this.usersList = dataProvider.users

        getData()
    }

    override fun getCount(): Int {
        return listChildrenItems.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return o == view
    }

    override fun getPageTitle(position: Int): CharSequence? {

        // Titles by position: 0 all, 1 opened (occupied plus free lists), 2 pre-account, 3 free, 4
        // closed (precheck plus closed lists); any other position gets null.
        when (position) {
            0 -> return activity.getString(com.belberen.xdorders.R.string.all2)
            1 -> return activity.getString(R.string.opened)
            2 -> return activity.getString(R.string.pre_account)
            3 -> return activity.getString(R.string.free)
            4 -> return activity.getString(R.string.closed)
        }

        return null

    }

    private fun getData() {

        listChildrenItems.clear()

        val closedChildren = dataProvider.getBoardsPerStatus(0)
        val occupiedChildren = dataProvider.getBoardsPerStatus(1)
        val precheckChildren = dataProvider.getBoardsPerStatus(2)
        val freeChildren = dataProvider.getBoardsPerStatus(3)

        val openGroup = ArrayList<MobileBoard>()
        val closedGroup = ArrayList<MobileBoard>()
        val allGroup = ArrayList<MobileBoard>()

        openGroup.addAll(occupiedChildren)
        openGroup.addAll(freeChildren)

        closedGroup.addAll(precheckChildren)
        closedGroup.addAll(closedChildren)

        // The all page lists open boards, then closed ones, so its order is occupied, free,
        // precheck, closed.
        allGroup.addAll(openGroup)
        allGroup.addAll(closedGroup)

        // This add order defines the page positions and must stay in step with getPageTitle.
        listChildrenItems.add(allGroup)
        listChildrenItems.add(openGroup)
        listChildrenItems.add(precheckChildren)
        listChildrenItems.add(freeChildren)
        listChildrenItems.add(closedGroup)

    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        container.removeView(`object` as View)

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Inflated without attaching; the view is added to the container below and removed again
        // in destroyItem.
        val itemView = activity.layoutInflater.inflate(com.belberen.xdorders.R.layout.tabs_boards, container, false)

        val gridView = itemView.findViewById<GridView>(com.belberen.xdorders.R.id.gridView)

        // Uses the stored pref_columns value, or the numberofcolumns dimension as an Int when
        // unset, plus 2, so a stored 3 gives 5 columns.
        val columns = preferences.getInt("pref_columns", activity.resources.getDimension(com.belberen.xdorders.R.dimen.numberofcolumns).toInt()) + 2
        gridView.numColumns = columns

        gridView.adapter = BoardGridsAdapter(activity, listChildrenItems[position], usersList)

        // position and pos index the same list given to the grid adapter, so a tap maps straight
        // to its board; a host that is not a PickBoardActivity ignores taps.
        gridView.setOnItemClickListener { _, _, pos, _ ->
            if (activity is PickBoardActivity) {
                activity.choseBoard(listChildrenItems[position][pos].id.toLong())
            }
        }

        gridView.setOnItemLongClickListener { _, _, pos, _ ->

            val board = listChildrenItems[position][pos]
            openBoardNameDialog(board)

            true
        }

        container.addView(itemView)

        return itemView
    }

    private fun openBoardNameDialog(board: MobileBoard) {
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_TEXT
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(com.belberen.xdorders.R.string.changetablename))
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                board.name = input.text.toString()
                // The board object in the page list already holds the new name; updateBoard
                // persists it, and changeName runs before the pager refresh.
                dataProvider.updateBoard(board)
                board.changeName(activity)
                notifyDataSetChanged()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .show()
    }

    /**
     * Returning POSITION_NONE reports every page as gone, so page views are rebuilt on refresh.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

}
