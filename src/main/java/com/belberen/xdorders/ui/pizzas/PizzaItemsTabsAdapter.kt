/*
 * Drives a ViewPager of pizza-building pages for the MenuComboDialog activity, with one page per
 * line level. Each page position becomes a line level. MobileOrder.Pizza.getPart maps that line
 * level to a part, and the part picks both the inflated layout and the page title. Grid pages list
 * the items for that part from listOfChildrenItems, and they add or remove order lines through the
 * dialog's shared ordersAdapter. A text page adds typed comments, and a page with a list view
 * shows the same order lines and jumps to the page of a tapped line.
 */
package com.belberen.xdorders.ui.pizzas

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
import com.belberen.xdorders.R
import com.belberen.xdorders.presentation.ui.menu_combo.MenuComboDialog
import com.belberen.xdorders.presentation.ui.order.ItemsGridAdapter
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.Utils

class PizzaItemsTabsAdapter internal constructor(
    private val act: Activity,
    private val numberOfParts: Int,
    private val listOfChildrenItems: ArrayList<ArrayList<MobileItem>>
) : PagerAdapter() {
    /**
     * The cast throws ClassCastException when the adapter is built for an Activity that is not a
     * MenuComboDialog; every handler below reaches ordersAdapter and binding through this field.
     */
    private val dialogMenuCombo: MenuComboDialog = act as MenuComboDialog
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)

    override fun getCount(): Int {
        // The page count is numberOfParts plus four, so with numberOfParts 2 there are six pages,
        // at line levels 1 to 6.
        return numberOfParts+4
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches a page to its view.
        return obj === view
    }

    override fun getPageTitle(position: Int): CharSequence {

        // The title follows the part of the page's line level; "Sabor" pages are numbered from the
        // position, so position 0 reads "Sabor 1".
        return when (MobileOrder.Pizza.getPart(getLineLevel(position), numberOfParts)) {
            1 -> "Sabor " + (position + 1)
            2 -> "Rebordos"
            3 -> "Extras"
            4 -> "Comentário"
            5 -> "Resumo"
            else -> ""
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = act.layoutInflater
        val lineLevel = getLineLevel(position)
        // get Part
        val part = MobileOrder.Pizza.getPart(lineLevel, numberOfParts)
        // Parts 1 to 3 get the grid layout, part 4 the text-entry layout and any other part the
        // final layout; the null checks below then set up only the views that layout contains.
        val v: View = when(part){
            1,2,3 -> layoutInflater.inflate(R.layout.tabs_orders_items, container, false)
            4 -> layoutInflater.inflate(R.layout.tabs_orders_items_edittext, container, false)
            else -> layoutInflater.inflate(R.layout.tab_menu_final, container, false)
        }

        val gridView1 = v.findViewById<GridView>(R.id.gridView)
        if (gridView1 != null) {
            // items of this part
            val list = listOfChildrenItems[part - 1]
            // current order lines
            val listItems1: ArrayList<MobileOrder> = dialogMenuCombo.ordersAdapter.listItems
            // The grid adapter receives the dialog's current order lines together with this page's
            // line level.
            val adapter = ItemsGridAdapter(act, list, listItems1, lineLevel)
            gridView1.adapter = adapter
            gridView1.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    val item = listOfChildrenItems[part-1][position]
                    // add the item, or its name as a comment
                    if(part <=3){
                        dialogMenuCombo.ordersAdapter.addPizzaItem(-2, item, lineLevel, 1.0, -2, true)
                    }
                    else{
                        dialogMenuCombo.ordersAdapter.addPizzaComment(-2, item.name!!, lineLevel, 1.0, -2, false)
                    }
                    // Redraws the grid so that it reflects the order line just added.
                    adapter.notifyDataSetChanged()
                    val listView = dialogMenuCombo.binding.listView
                    Utils.scrollListViewToBottom(listView)
                }
            // A long press removes the order line whose item id and line level match the pressed
            // item, located through getMenuItemPosition.
            gridView1.onItemLongClickListener =
                AdapterView.OnItemLongClickListener { _, _, position, _ ->
                    dialogMenuCombo.ordersAdapter.discard(
                        dialogMenuCombo.ordersAdapter.getMenuItemPosition(
                            0,
                            listOfChildrenItems[part-1][position].id!!,
                            lineLevel
                        ),
                        false
                    )
                    adapter.notifyDataSetChanged()
                    val listView: ListView = dialogMenuCombo.binding.listView
                    Utils.scrollListViewToBottom(listView)
                    // Returning true consumes the long press, so the click handler does not also
                    // add the item again.
                    true
                }
            // set number of gridview columns
            gridView1.numColumns = prefs.getInt(
                "pref_columns",
                act.resources.getDimension(R.dimen.numberofcolumns).toInt()
            ) + 2
            // set padding
            val padding = Utils.getDpSize(act, 2)
            // The column count above is the stored pref_columns value, falling back to the
            // numberofcolumns dimension, plus two, so a stored 3 gives 5 columns. The bottom
            // padding adds the bottom button height and the menu list height to the base padding,
            // so the last grid rows can scroll above that space.
            gridView1.setPadding(
                padding, padding, padding, (act.resources.getDimension(R.dimen.bottombuttonheight) + act.resources.getDimension(
                    R.dimen.menulistheight
                ) + padding).toInt()
            )
        }

        val editText1 = v.findViewById<EditText>(R.id.editText)
        if (editText1 != null) {
            // Enter on key-down adds the typed text as a comment line for this page's line level;
            // the text box is not cleared here.
            editText1.setOnKeyListener { _, i, event ->
                if(i == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN){
                    dialogMenuCombo.ordersAdapter.addPizzaComment(-2, editText1.text.toString(), lineLevel, 1.0, -2, true)
                }
                // This scroll runs on every key event, not only on Enter.
                Utils.scrollListViewToBottom(dialogMenuCombo.binding.listView)
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                false
            }
        }

        val listView1 = v.findViewById<ListView>(R.id.listView)
        if (listView1 != null) {
            // The list shares the dialog's ordersAdapter, so it shows the same order lines that
            // the grids edit.
            listView1.adapter = dialogMenuCombo.ordersAdapter
            // Tapping a line jumps to its page: the target is lineLevel minus startingPoint minus
            // one, so with startingPoint 0 a line at level 3 goes to position 2, the inverse of
            // getLineLevel. The class check is exact, so a subclass of MenuComboDialog does not
            // navigate.
            listView1.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    if(act.javaClass == MenuComboDialog::class.java){
                        (act as MenuComboDialog).goTo((dialogMenuCombo.ordersAdapter.listItems[position]).lineLevel - (act as MenuComboDialog).startingPoint -1)
                    }
                }
        }
        // The view is added to the container and returned as the page key that isViewFromObject
        // and destroyItem rely on.
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View?)
    }

    private fun getLineLevel(position: Int):Int{
        // Line levels are one-based: position 0 is line level 1.
        return position+1
    }
}
