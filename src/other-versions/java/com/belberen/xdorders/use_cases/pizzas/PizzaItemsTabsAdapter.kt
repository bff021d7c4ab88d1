/*
 * Builds the pages of the pizza composition pager, with one page for each line level. Each page's
 * part, which comes from MobileOrder.Pizza.getPart, picks its title and layout. Pages with a grid
 * add items or comments to the host dialog's shared ordersAdapter, and long presses remove them.
 * Pages with an edit text add typed comments. Pages with a list show the orders and jump back to
 * the page of a tapped line.
 */
package com.belberen.xdorders.use_cases.pizzas

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView

import androidx.viewpager.widget.PagerAdapter

import com.belberen.xdorders.R
import com.belberen.xdorders.use_cases.menu_combo.MenuComboDialog
import com.belberen.xdorders.use_cases.order.ItemsGridAdapter

import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.utils.Utils

class PizzaItemsTabsAdapter(private val act: Activity, private val numberOfParts: Int, private val listOfChildrenItems: ArrayList<ArrayList<MobileItem>>) : PagerAdapter() {
    /**
     * The activity must be a MenuComboDialog, or constructing the adapter throws
     * ClassCastException.
     */
    private val dialogMenuCombo: MenuComboDialog = act as MenuComboDialog
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(act)


    override fun getCount(): Int {
        // For example, numberOfParts 2 gives 6 pages, at positions 0–5 and line levels 1–6.
        return numberOfParts + 3 + 1
    }


    override fun getPageTitle(position: Int): CharSequence {
        val part = MobileOrder.Pizza.getPart(getLineLevel(position), numberOfParts)
        return when (part) {
            // The flavour number is position + 1; for example, position 0 gives "Sabor 1".
            1 -> "Sabor " + (position + 1)
            2 -> "Rebordos"
            3 -> "Extras"
            4 -> "Comentário"
            5 -> "Resumo"
            else -> ""
        }
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = act.layoutInflater

        val lineLevel = getLineLevel(position)
        val part = MobileOrder.Pizza.getPart(lineLevel, numberOfParts)

        val layout: View = when (part) {
            1,2,3 -> inflater.inflate(R.layout.tabs_orders_items, container, false)
            4 -> inflater.inflate(R.layout.tabs_orders_items_edittext, container, false)
            else -> inflater.inflate(R.layout.tab_menu_final, container, false)
        }

        // The nullable casts let each layout supply only some of the grid, edit text and list
        // views; every block below runs only when its view exists.
        val gridView = layout.findViewById<View>(R.id.gridView) as GridView?
        if (gridView != null) {
            // part is used as a 1-based index into listOfChildrenItems, so the list needs an entry
            // for each part that reaches a grid.
            val filteredList = listOfChildrenItems[part - 1]
            val cartEntries = dialogMenuCombo.ordersAdapter.listItems
            val adapter = ItemsGridAdapter(act, filteredList, cartEntries, lineLevel)
            gridView.adapter = adapter
            gridView.setOnItemClickListener { _, _, pos, _ ->
                val item = listOfChildrenItems[part - 1][pos]
                // Parts 1–3 add the tapped item itself; other parts add only its name as a
                // comment.
                if (part <= 3) {
                    dialogMenuCombo.ordersAdapter.addPizzaItem(-2, item, lineLevel, 1.0, -2, true)
                } else {
                    dialogMenuCombo.ordersAdapter.addPizzaComment(-2, item.name!!, lineLevel, 1.0, -2, false)
                }
                adapter.notifyDataSetChanged()
                Utils.scrollListViewToBottom(dialogMenuCombo.binding.listView)
            }
            gridView.setOnItemLongClickListener { _, _, pos, _ ->
                val id = listOfChildrenItems[part - 1][pos].id!!
                // Looks up the order position by item id and this page's line level, then discards
                // that order.
                dialogMenuCombo.ordersAdapter.discard(dialogMenuCombo.ordersAdapter.getMenuItemPosition(0, id, lineLevel), false)
                adapter.notifyDataSetChanged()
                Utils.scrollListViewToBottom(dialogMenuCombo.binding.listView)
                true
            }
            // Uses two more columns than the preference; for example, pref_columns 3 gives 5
            // columns.
            gridView.numColumns = prefs.getInt("pref_columns", act.resources.getDimension(R.dimen.numberofcolumns).toInt()) + 2
            val p = Utils.getDpSize(act, 2)
            // The bottom padding adds the button height and the menu list height to the 2dp
            // padding, so the last rows can scroll clear of those views.
            gridView.setPadding(p, p, p, (act.resources.getDimension(R.dimen.bottombuttonheight) + act.resources.getDimension(R.dimen.menulistheight) + p).toInt())
        }
        val comment = layout.findViewById<View>(R.id.editText) as EditText?
        if (comment != null) {
            comment.setOnKeyListener { _, i, keyEvent ->
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN) {
                    // Adds a comment only on the Enter key-down; the scroll below runs for every
                    // key event.
                    dialogMenuCombo.ordersAdapter.addPizzaComment(-2, comment.text.toString(), lineLevel, 1.0, -2, true)
                }
                Utils.scrollListViewToBottom(dialogMenuCombo.binding.listView)
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                false
            }
        }
        val listView = layout.findViewById<View>(R.id.listView) as ListView?
        if (listView != null) {
            // Every list page shares the dialog's ordersAdapter, so the cart shown stays in step
            // with the grid actions.
            listView.adapter = dialogMenuCombo.ordersAdapter
            listView.setOnItemClickListener { _, _, i, _ ->
                // vou ver se está no menucombo dialog, se estiver no zoneorders fragment não faço nada
                if (act.javaClass == MenuComboDialog::class.java) {
                    (act as MenuComboDialog).goTo((dialogMenuCombo.ordersAdapter.listItems[i] as MobileOrder).lineLevel - (act as MenuComboDialog).startingPoint -1)
                }
            }
        }
        // The layout itself is returned as the page key, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to View.
        container.addView(layout)
        return layout
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }


    private fun getLineLevel(position: Int): Int {
        return position + 1
    }


    override fun isViewFromObject(view: View, o: Any): Boolean {
        return o === view
    }

}
