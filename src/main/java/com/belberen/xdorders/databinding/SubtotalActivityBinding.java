/*
 * Binds the subtotal screen: a custom ActionBar, a list, a footer with price and discount texts
 * and their labels, and a button row. bind looks up ten views by id under the root in field order
 * and stops at the first absent one; it casts the root for parentView. inflate only creates the
 * tree first and then defers to bind.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

/**
 * Holds the views of R.layout.subtotal_activity. parentView is the root itself; every other field
 * is looked up by id and required.
 */
public final class SubtotalActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The fields start at button2, and bind looks up no button1 id.
   */
  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final LinearLayout button3;

  @NonNull
  public final LinearLayout buttons;

  /**
   * Found by id like any child, so this ActionBar is a view inside the layout, not the window's
   * action bar.
   */
  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final TextView discount;

  @NonNull
  public final TextView discountLabel;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceLabel;

  private SubtotalActivityBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout button2,
      @NonNull LinearLayout button3, @NonNull LinearLayout buttons,
      @NonNull ActionBar customActionBar, @NonNull TextView discount,
      @NonNull TextView discountLabel, @NonNull LinearLayout footer, @NonNull ListView listView,
      @NonNull RelativeLayout parentView, @NonNull TextView price, @NonNull TextView priceLabel) {
    this.rootView = rootView;
    this.button2 = button2;
    this.button3 = button3;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.discount = discount;
    this.discountLabel = discountLabel;
    this.footer = footer;
    this.listView = listView;
    this.parentView = parentView;
    this.price = price;
    this.priceLabel = priceLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubtotalActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubtotalActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the RelativeLayout root that bind casts twice. A true
    // attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.subtotal_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubtotalActivityBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // Lookup order follows the fields. If both discount and price are absent, the error names
      // discount, since it is checked first.
      id = R.id.button2;
      LinearLayout button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      LinearLayout button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      id = R.id.discount;
      TextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.discountLabel;
      TextView discountLabel = ViewBindings.findChildViewById(rootView, id);
      if (discountLabel == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The cast sits between lookups. A root that is not a RelativeLayout passes the first eight
      // checks and then throws ClassCastException, unless one of those eight fails first and
      // reports a missing id instead.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.priceLabel;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      // rootView is cast again here; it and parentView end up as the same object.
      return new SubtotalActivityBinding((RelativeLayout) rootView, button2, button3, buttons,
          customActionBar, discount, discountLabel, footer, listView, parentView, price,
          priceLabel);
    }
    // For example, with only priceLabel missing, every earlier check passed, id holds
    // R.id.priceLabel, and the message ends with that resource's package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
