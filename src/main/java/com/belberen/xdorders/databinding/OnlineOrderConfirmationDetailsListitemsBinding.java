/*
 * Binds the two text views, counter and name, of the layout
 * online_order_confirmation_details_listitems. inflate builds the view tree from that resource and
 * hands it to bind, which looks up both children by id and returns an instance holding them or
 * throws naming the first missing id.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class OnlineOrderConfirmationDetailsListitemsBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to RelativeLayout; any other root type fails with
   * ClassCastException at construction.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView counter;

  @NonNull
  public final TextView name;

  private OnlineOrderConfirmationDetailsListitemsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView counter, @NonNull TextView name) {
    this.rootView = rootView;
    this.counter = counter;
    this.name = name;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineOrderConfirmationDetailsListitemsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineOrderConfirmationDetailsListitemsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching happens below, never inside
    // the inflater.
    View root = inflater.inflate(R.layout.online_order_confirmation_details_listitems, parent, false);
    // Attaching is done by hand, so parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineOrderConfirmationDetailsListitemsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // counter is checked before name, so when both are missing the exception names counter.
    missingId: {
      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new OnlineOrderConfirmationDetailsListitemsBinding((RelativeLayout) rootView, counter,
          name);
    }
    // Reached only through a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
