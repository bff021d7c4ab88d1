/*
 * Builds the pages of a pizza builder inside the hosting Dialog_Menu_Combo. Each position becomes
 * a line level (position + 1), and MobileOrder.Pizza.getPart turns that into a page type. Types 1
 * to 3 show item grids, type 4 shows a comment field, and any other type shows the final
 * order-list page. Grid taps and typed comments are added to the host's shared ordersAdapter under
 * the page's line level, and long presses remove items. Taps on order lines jump to the page of
 * that line.
 */
package com.belberen.xdorders

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView

import androidx.viewpager.widget.PagerAdapter

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.Utils

class Adapter_Tabs_Pizza_Items(
    private val act: Activity,
    private val numberOfParts: Int,
    listofchildrenitems: ArrayList<ArrayList<MobileItem>>
) : PagerAdapter() {
    /**
     * Indexed by page type minus one rather than by position, so pages of the same type share one
     * list.
     */
    private var listOfChildrenItems : ArrayList<ArrayList<MobileItem>>
    private val prefs : SharedPreferences
    private val dialogMenuCombo : Dialog_Menu_Combo

    init {
        listOfChildrenItems = listofchildrenitems
        prefs = PreferenceManager.getDefaultSharedPreferences(act)
        dialogMenuCombo = act as Dialog_Menu_Combo
    }


    override fun getCount(): Int {
        // With numberOfParts = 2 this gives 6 pages, at positions 0 to 5 and line levels 1 to 6.
        return numberOfParts + 3 + 1
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` === view
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Type 1 titles count from the position, so position 0 gives "Sabor 1". Any type not
        // listed gives an empty title.
        val pageType = MobileOrder.Pizza.getPart(getLineLevel(position), numberOfParts)
        when(pageType) {
            1 -> return "Sabor " + (position + 1)
            2 -> return "Rebordos"
            3 -> return "Extras"
            4 -> return "Comentário"
            5 -> return "Resumo"
            else -> return ""
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = act.layoutInflater
        val lineLevel =  getLineLevel(position)
        val pageType = MobileOrder.Pizza.getPart(lineLevel, numberOfParts)
        val view : View
        // Types up to 3 use the grid layout, type 4 uses the layout with a text field, and the
        // rest use the final layout.
        if (pageType <= 3) {
            view = layoutInflater.inflate(R.layout.tabs_orders_items, container, false)
        }
        else if (pageType == 4 ) {
            view = layoutInflater.inflate(R.layout.tabs_orders_items_edittext, container, false)
        }
        else {
            view = layoutInflater.inflate(R.layout.tab_menu_final, container, false)
        }
        val gridView = view.findViewById<GridView>(R.id.gridView)
        if (gridView != null) {
            // Unlike the menu tabs, the grid adapter gets the line level rather than the position.
            val adapter = Adapter_Grid_Items(act, listOfChildrenItems[pageType - 1], dialogMenuCombo.ordersAdapter.listItems, lineLevel)
            gridView.adapter = adapter
            gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(av: AdapterView<*>?, v: View?, index: Int, arg: Long) {
                    val item = listOfChildrenItems[pageType - 1][index]
                    // Item pages add the item itself. On other page types the item's name, which
                    // must be non-null, is added as a comment with the last flag false, while
                    // typed comments pass true.
                    if (pageType <= 3)
                        dialogMenuCombo.ordersAdapter.addPizzaItem(-2, item, lineLevel, 1.0, -2, true)
                    else
                        dialogMenuCombo.ordersAdapter.addPizzaComment(-2, item.name!!, lineLevel, 1.0, -2, false)
                    adapter.notifyDataSetChanged()
                    val listView = dialogMenuCombo.findViewById<ListView>(R.id.listView)
                    Utils.ScrollListViewToBottom(listView)
                }
            })
            gridView.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
                override fun onItemLongClick(av: AdapterView<*>?, v: View?, index: Int, arg: Long): Boolean {
                    // The order line is found by item id and this page's line level, then
                    // discarded.
                    dialogMenuCombo.ordersAdapter.discard(dialogMenuCombo.ordersAdapter.getMenuItemPosition(0, listOfChildrenItems[pageType - 1][index].id!!, lineLevel), false)
                    adapter.notifyDataSetChanged()
                    val listView = dialogMenuCombo.findViewById<ListView>(R.id.listView)
                    Utils.ScrollListViewToBottom(listView)
                    return true
                }
            })
            // The column count is the preference or the dimension default, plus two, as on the
            // menu tabs.
            gridView.numColumns = prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2
            val padding = Utils.GetDpSize(act, 2)
            gridView.setPadding(padding, padding, padding, (act.resources.getDimension(R.dimen.bottombuttonheight) + act.resources.getDimension(R.dimen.menulistheight) + padding).toInt())
        }
        val editText = view.findViewById<EditText>(R.id.editText)
        if (editText != null) {
            // Enter adds the typed text as a comment only on key-down, so the matching key-up does
            // not add it twice. Every key event scrolls the order list. Returning false leaves the
            // key to the EditText's own handling, and the text is not cleared here.
            editText.setOnKeyListener(object: View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event!!.getAction() == KeyEvent.ACTION_DOWN)
                            dialogMenuCombo.ordersAdapter.addPizzaComment(-2, editText.text.toString(), lineLevel, 1.0, -2, true)
                    }
                    val listView = dialogMenuCombo.findViewById<ListView>(R.id.listView)
                    Utils.ScrollListViewToBottom(listView)
                    return false
                }
            })
        }
        val orderList = view.findViewById<ListView>(R.id.listView)
        if (orderList != null) {
            // Every order list on these pages shows the same shared ordersAdapter.
            orderList.adapter = dialogMenuCombo.ordersAdapter
            orderList.setOnItemClickListener(object: AdapterView.OnItemClickListener {
                // Maps the tapped line's level to a page: level 4 with startingPoint 1 gives
                // goTo(2).
                override fun onItemClick(av: AdapterView<*>?, v: View?, index: Int, arg: Long) {
                    // Jump to the tab of the tapped order line
                    if (act.javaClass.equals(Dialog_Menu_Combo::class.java))
                        (act as Dialog_Menu_Combo).goTo(dialogMenuCombo.ordersAdapter.listItems[index].lineLevel - (act as Dialog_Menu_Combo).startingPoint - 1)
                }
            })
        }
        // The view is both added and returned as the key that isViewFromObject and destroyItem
        // expect.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * The title and the page content both call this, so a position always gets the same line level
     * in both.
     */
    fun getLineLevel(position: Int) : Int {
        return position + 1
    }
}
