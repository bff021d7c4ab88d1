/*
 * Binds a list row layout of seven text views (counter, description, discount, name, price,
 * separator, separator2) and four RelativeLayouts (rel1, rel2, relrow1, relrow2), all required.
 * inflate builds the row from the layout resource and hands it to bind. bind looks up the eleven
 * children by id in a fixed order, returns an instance holding them, or throws naming the first
 * missing id. The constructor is private, so bind is the only path that produces an instance.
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

public final class OrdersSubtotalListitemsBinding implements ViewBinding {
  /**
   * The row root passed to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView counter;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView discount;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView price;

  @NonNull
  public final RelativeLayout rel1;

  @NonNull
  public final RelativeLayout rel2;

  @NonNull
  public final RelativeLayout relrow1;

  @NonNull
  public final RelativeLayout relrow2;

  /**
   * Typed as TextView, so the lookup fails with ClassCastException if the layout uses another view
   * class under this id.
   */
  @NonNull
  public final TextView separator;

  @NonNull
  public final TextView separator2;

  /**
   * Eleven child views follow the root in lookup order; the arguments use only TextView and
   * RelativeLayout, so swapping two of the same type still compiles but binds the wrong view.
   */
  private OrdersSubtotalListitemsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView counter, @NonNull TextView description, @NonNull TextView discount,
      @NonNull TextView name, @NonNull TextView price, @NonNull RelativeLayout rel1,
      @NonNull RelativeLayout rel2, @NonNull RelativeLayout relrow1,
      @NonNull RelativeLayout relrow2, @NonNull TextView separator, @NonNull TextView separator2) {
    this.rootView = rootView;
    this.counter = counter;
    this.description = description;
    this.discount = discount;
    this.name = name;
    this.price = price;
    this.rel1 = rel1;
    this.rel2 = rel2;
    this.relrow1 = relrow1;
    this.relrow2 = relrow2;
    this.separator = separator;
    this.separator2 = separator2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrdersSubtotalListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrdersSubtotalListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching happens below, so it is never
    // done twice.
    View root = inflater.inflate(R.layout.orders_subtotal_listitems, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrdersSubtotalListitemsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Eleven lookups run in field order, each setting id first; with price, relrow2 and separator2
    // all missing, the break comes at price and the message names only that one.
    missingId: {
      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.discount;
      TextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.rel1;
      RelativeLayout rel1 = ViewBindings.findChildViewById(rootView, id);
      if (rel1 == null) {
        break missingId;
      }

      id = R.id.rel2;
      RelativeLayout rel2 = ViewBindings.findChildViewById(rootView, id);
      if (rel2 == null) {
        break missingId;
      }

      id = R.id.relrow1;
      RelativeLayout relrow1 = ViewBindings.findChildViewById(rootView, id);
      if (relrow1 == null) {
        break missingId;
      }

      id = R.id.relrow2;
      RelativeLayout relrow2 = ViewBindings.findChildViewById(rootView, id);
      if (relrow2 == null) {
        break missingId;
      }

      id = R.id.separator;
      TextView separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator2;
      TextView separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the row root is not a RelativeLayout.
      return new OrdersSubtotalListitemsBinding((RelativeLayout) rootView, counter, description,
          discount, name, price, rel1, rel2, relrow1, relrow2, separator, separator2);
    }
    // Reached only through a break; getResourceName turns the failed numeric id into its readable
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
