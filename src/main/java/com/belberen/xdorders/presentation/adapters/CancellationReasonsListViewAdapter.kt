/*
 * Shows cancellation reasons in a ListView, one row per reason with its id and description, and
 * marks the row the list has checked. Rows are recycled by keeping each row's binding in its view
 * tag, and getItemId uses the reason id as the row id.
 */
package com.belberen.xdorders.presentation.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.belberen.xdorders.databinding.ItemsListitemsBinding
import com.belberen.xdorders.di.component.DaggerContextComponent
import pt.xd.xdmapi.R
import pt.xd.xdmapi.entities.CancellationReason

class CancellationReasonsListViewAdapter(private val cancellationReasons: List<CancellationReason>): BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val context = DaggerContextComponent.create().provideContext()
        // A newly inflated row stores its binding in its tag, so a recycled convertView gives the
        // binding back without inflating again.
        val binding: ItemsListitemsBinding = if (convertView != null) convertView.tag as ItemsListitemsBinding else ItemsListitemsBinding.inflate(LayoutInflater.from(context), parent, false)
        val view: View = if (convertView != null) convertView else {
            binding.root.also { it.tag = binding }
        }
        val cancellationReason = getItem(position)
        val itemText: String = context.getString(R.string.cancellation_reason_item, cancellationReason.id, cancellationReason.description)
        binding.name.apply { text = itemText; maxLines = 2; textSize = 16F }
        val textColors = ContextCompat.getColorStateList(context, com.belberen.xdorders.R.color.list_selector_state_list_color)
        if (textColors != null) {
            binding.name.setTextColor(textColors)
        }
        // Activation follows the list's checked state, which lets the colour state list mark the
        // chosen reason. parent must be a ListView or this cast throws.
        binding.name.isActivated = (parent as ListView).isItemChecked(position)
        return view
    }

    override fun getCount() = cancellationReasons.size

    override fun getItem(position: Int) = cancellationReasons[position]

    override fun getItemId(position: Int) = cancellationReasons[position].id.toLong()
}
