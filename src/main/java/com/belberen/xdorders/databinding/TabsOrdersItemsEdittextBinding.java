/*
 * Binds the tabs_orders_items_edittext layout, a RelativeLayout root with a text field and a grid
 * view, to typed fields. bind checks the text field first and then the grid, so when both are
 * missing the error names the text field. Instances come only from bind, whether it runs after
 * either inflate overload or on a tree the caller inflated.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class TabsOrdersItemsEdittextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final GridView gridView;

  private TabsOrdersItemsEdittextBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText editText, @NonNull GridView gridView) {
    this.rootView = rootView;
    this.editText = editText;
    this.gridView = gridView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabsOrdersItemsEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout parameters are generated for the root and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabsOrdersItemsEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout root itself; attachment happens only when
    // requested.
    View root = inflater.inflate(R.layout.tabs_orders_items_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabsOrdersItemsEdittextBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.gridView;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      // Casting to RelativeLayout throws ClassCastException when bind is given a tree whose root
      // is another type.
      return new TabsOrdersItemsEdittextBinding((RelativeLayout) rootView, editText, gridView);
    }
    // id holds whichever of the two lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
