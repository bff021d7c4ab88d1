/*
 * Wraps one inflated item_selection_dialog layout whose root is a ConstraintLayout, giving typed
 * access to seven child views: two LinearLayouts, a ListView, two Buttons and two TextViews.
 * inflate builds the tree and hands its root to bind. bind resolves all seven by id and throws if
 * any is absent, so every field of a built instance is non-null. No view is optional here, unlike
 * layouts whose bind tolerates missing ids.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class ItemSelectionDialogBinding implements ViewBinding {
  /**
   * Private root; getRoot returns it typed as ConstraintLayout, and bind casts the incoming view
   * to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout itemSelectionDialogBottomLinearLayout;

  @NonNull
  public final LinearLayout itemSelectionDialogHeader;

  @NonNull
  public final ListView itemSelectionDialogListView;

  @NonNull
  public final Button itemSelectionDialogNegativeButton;

  @NonNull
  public final Button itemSelectionDialogPositiveButton;

  @NonNull
  public final TextView itemSelectionDialogSubtitle;

  @NonNull
  public final TextView itemSelectionDialogTitle;

  /**
   * Called only from bind once all seven views have been found.
   */
  private ItemSelectionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout itemSelectionDialogBottomLinearLayout,
      @NonNull LinearLayout itemSelectionDialogHeader, @NonNull ListView itemSelectionDialogListView,
      @NonNull Button itemSelectionDialogNegativeButton,
      @NonNull Button itemSelectionDialogPositiveButton,
      @NonNull TextView itemSelectionDialogSubtitle, @NonNull TextView itemSelectionDialogTitle) {
    this.rootView = rootView;
    this.itemSelectionDialogBottomLinearLayout = itemSelectionDialogBottomLinearLayout;
    this.itemSelectionDialogHeader = itemSelectionDialogHeader;
    this.itemSelectionDialogListView = itemSelectionDialogListView;
    this.itemSelectionDialogNegativeButton = itemSelectionDialogNegativeButton;
    this.itemSelectionDialogPositiveButton = itemSelectionDialogPositiveButton;
    this.itemSelectionDialogSubtitle = itemSelectionDialogSubtitle;
    this.itemSelectionDialogTitle = itemSelectionDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and with no parent, leaving the root without parent layout params.
   */
  @NonNull
  public static ItemSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false here so the call returns the dialog root rather than the parent; attaching
    // happens next if requested.
    View root = inflater.inflate(R.layout.item_selection_dialog, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing view in the order below, or
   * ClassCastException if the root is not a ConstraintLayout.
   */
  @NonNull
  public static ItemSelectionDialogBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.item_selection_dialog_bottom_linear_layout;
      LinearLayout itemSelectionDialogBottomLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectionDialogBottomLinearLayout == null) {
        break missingId;
      }

      id = R.id.item_selection_dialog_header;
      LinearLayout itemSelectionDialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectionDialogHeader == null) {
        break missingId;
      }

      id = R.id.item_selection_dialog_list_view;
      ListView itemSelectionDialogListView = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectionDialogListView == null) {
        break missingId;
      }

      id = R.id.item_selection_dialog_negative_button;
      Button itemSelectionDialogNegativeButton = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectionDialogNegativeButton == null) {
        break missingId;
      }

      id = R.id.item_selection_dialog_positive_button;
      Button itemSelectionDialogPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectionDialogPositiveButton == null) {
        break missingId;
      }

      id = R.id.item_selection_dialog_subtitle;
      TextView itemSelectionDialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectionDialogSubtitle == null) {
        break missingId;
      }

      id = R.id.item_selection_dialog_title;
      TextView itemSelectionDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectionDialogTitle == null) {
        break missingId;
      }

      // The cast happens only after all lookups succeed, so a missing child is reported before a
      // wrong root type would be.
      return new ItemSelectionDialogBinding((ConstraintLayout) rootView,
          itemSelectionDialogBottomLinearLayout, itemSelectionDialogHeader,
          itemSelectionDialogListView, itemSelectionDialogNegativeButton,
          itemSelectionDialogPositiveButton, itemSelectionDialogSubtitle,
          itemSelectionDialogTitle);
    }
    // Turns the failing id into its full resource name; if the title is the only view missing, the
    // message ends in id/item_selection_dialog_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
