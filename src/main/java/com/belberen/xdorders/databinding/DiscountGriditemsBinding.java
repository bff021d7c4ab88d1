/*
 * Binds a discount grid item whose root is a SquareLinearLayout holding one TextView, name. bind
 * takes the root itself as lin1 and then needs only the name lookup, so rootView and lin1 are the
 * same object.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.SquareLinearLayout;

public final class DiscountGriditemsBinding implements ViewBinding {
  @NonNull
  private final SquareLinearLayout rootView;

  @NonNull
  public final SquareLinearLayout lin1;

  @NonNull
  public final TextView name;

  private DiscountGriditemsBinding(@NonNull SquareLinearLayout rootView,
      @NonNull SquareLinearLayout lin1, @NonNull TextView name) {
    this.rootView = rootView;
    this.lin1 = lin1;
    this.name = name;
  }

  @Override
  @NonNull
  public SquareLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscountGriditemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscountGriditemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters here; attaching is a separate step, so bind
    // always gets the item root.
    View root = inflater.inflate(R.layout.discount_griditems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscountGriditemsBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root of another type throws ClassCastException before
    // the name check is reached; because lin1 is the root, it needs no null check.
    SquareLinearLayout lin1 = (SquareLinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new DiscountGriditemsBinding((SquareLinearLayout) rootView, lin1, name);
    }
    // A missing name view gives a message ending in id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
