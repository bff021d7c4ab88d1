/*
 * Binds a list item layout with a counter text, a name text, three image views (decreaseQtt,
 * delete, increaseQtt) and two nested RelativeLayouts, all required. inflate builds the item from
 * the layout resource and hands it to bind. bind looks up the seven children by id in a fixed
 * order, returns an instance holding them, or throws naming the first missing id. Callers reach
 * the image views through the public fields, for example to attach click listeners.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class OrdersLargeListitemsBinding implements ViewBinding {
  /**
   * The item root passed to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView counter;

  @NonNull
  public final AppCompatImageView decreaseQtt;

  @NonNull
  public final AppCompatImageView delete;

  @NonNull
  public final AppCompatImageView increaseQtt;

  @NonNull
  public final TextView name;

  @NonNull
  public final RelativeLayout rel1;

  @NonNull
  public final RelativeLayout rel2;

  /**
   * Seven child views follow the root in lookup order; three arguments share AppCompatImageView
   * and two share TextView, so swapping two of the same type still compiles but binds the wrong
   * view.
   */
  private OrdersLargeListitemsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView counter, @NonNull AppCompatImageView decreaseQtt,
      @NonNull AppCompatImageView delete, @NonNull AppCompatImageView increaseQtt,
      @NonNull TextView name, @NonNull RelativeLayout rel1, @NonNull RelativeLayout rel2) {
    this.rootView = rootView;
    this.counter = counter;
    this.decreaseQtt = decreaseQtt;
    this.delete = delete;
    this.increaseQtt = increaseQtt;
    this.name = name;
    this.rel1 = rel1;
    this.rel2 = rel2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrdersLargeListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrdersLargeListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching happens below, never in the
    // inflater.
    View root = inflater.inflate(R.layout.orders_large_listitems, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrdersLargeListitemsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The three image lookups sit between counter and name, so a layout missing both increaseQtt
    // and name reports increaseQtt.
    missingId: {
      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.decreaseQtt;
      AppCompatImageView decreaseQtt = ViewBindings.findChildViewById(rootView, id);
      if (decreaseQtt == null) {
        break missingId;
      }

      id = R.id.delete;
      AppCompatImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.increaseQtt;
      AppCompatImageView increaseQtt = ViewBindings.findChildViewById(rootView, id);
      if (increaseQtt == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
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

      return new OrdersLargeListitemsBinding((RelativeLayout) rootView, counter, decreaseQtt,
          delete, increaseQtt, name, rel1, rel2);
    }
    // Reached only through a break; getResourceName gives the readable id name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
