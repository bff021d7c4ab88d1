/*
 * Shows a modal list picker built from an inflated layout: a header, a title, a subtitle, a list
 * driven by the caller's adapter, and cancel and confirm buttons. Tapping a row stores its index
 * in selectedItemPosition and enables the confirm button. The confirm button then runs the
 * caller's action before dismissing, so that action can read the stored index.
 * selectedItemPosition stays -1 until a row is tapped.
 */
package com.belberen.xdorders.presentation.custom_views

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.BaseAdapter

import com.belberen.xdorders.databinding.ItemSelectionDialogBinding
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.domain.utils.Application

import pt.xd.xdmapi.R

class ItemSelectionDialog(
    title: String,
    subtitle: String,
    listViewAdapter: BaseAdapter,
    positiveButtonAction: () -> Unit
) {
    /**
     * Used for inflation and resource lookups only; the dialog itself is attached to the active
     * activity below.
     */
    private val context: Context = DaggerContextComponent.create().provideContext()
    val selectedItemPosition: Int
        get() = _selectedItemPosition

    private val dialog: AlertDialog
    private var _selectedItemPosition = -1

    init {
        // An AlertDialog needs an activity window, so this throws if no activity is currently
        // active.
        dialog = AlertDialog.Builder(Application.instance.activeActivity!!).create()
        _selectedItemPosition = -1
        val binding = ItemSelectionDialogBinding.inflate(LayoutInflater.from(context))

        binding.apply {
            itemSelectionDialogHeader.setBackgroundColor(headerBackgroundColor)
            itemSelectionDialogTitle.text = title
            itemSelectionDialogSubtitle.text = subtitle

            itemSelectionDialogNegativeButton.setOnClickListener { dialog.dismiss() }
            // The action runs before dismiss, so it sees the row index from the latest tap.
            itemSelectionDialogPositiveButton.setOnClickListener {
                positiveButtonAction()
                dialog.dismiss()
            }
            itemSelectionDialogListView.adapter = listViewAdapter
            // Each tap overwrites the index, so the last row tapped wins.
            itemSelectionDialogListView.setOnItemClickListener { _, _, position, _ ->
                _selectedItemPosition = position
                binding.itemSelectionDialogPositiveButton.apply {
                    isEnabled = true
                    setTextColor(context.resources.getColor(R.color.button_bg))
                }
            }
        }

        dialog.setView(binding.root)
    }

    fun show() = dialog.show()

    /**
     * App id 1 parses that app's backgroundColor1 string as a colour, and any other id uses the
     * default header colour resource.
     */
    private val headerBackgroundColor: Int
        get() {
            return when (pt.xd.xdmapi.utils.Application.get(context).id) {
                1 -> Color.parseColor(pt.xd.xdmapi.utils.Application.get(context).backgroundColor1)
                else -> context.resources.getColor(R.color.iconed_header_default_color)
            }
        }
}
