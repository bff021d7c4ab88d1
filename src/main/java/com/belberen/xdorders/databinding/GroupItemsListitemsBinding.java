/*
 * Binds a list row layout with a LinearLayout root and one TextView, name. A row comes either from
 * inflate or from bind on a root created elsewhere; in both cases a missing name view ends in a
 * NullPointerException naming its id.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class GroupItemsListitemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  private GroupItemsListitemsBinding(@NonNull LinearLayout rootView, @NonNull TextView name) {
    this.rootView = rootView;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupItemsListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout parameters on the resource's root element are not applied; a
    // caller that needs them should use the three-argument overload with its container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupItemsListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.group_items_listitems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupItemsListitemsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // R.id.name is also used by DiscountGriditemsBinding, but the lookup searches only under
      // this root, so it finds this row's view.
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new GroupItemsListitemsBinding((LinearLayout) rootView, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
