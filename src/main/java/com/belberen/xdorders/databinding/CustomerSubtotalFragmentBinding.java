/*
 * Wraps the customer_subtotal_fragment layout: a RelativeLayout root with a ListView, a
 * LinearLayout footer, and two label and value pairs of text views, discountLabel with discount
 * and priceLabel with price. The inflate overloads build the tree and pass it to bind. bind
 * resolves all six children by id in alphabetical order and throws on the first one missing.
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

public final class CustomerSubtotalFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView discount;

  @NonNull
  public final TextView discountLabel;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceLabel;

  private CustomerSubtotalFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView discount, @NonNull TextView discountLabel, @NonNull LinearLayout footer,
      @NonNull ListView listView, @NonNull TextView price, @NonNull TextView priceLabel) {
    this.rootView = rootView;
    this.discount = discount;
    this.discountLabel = discountLabel;
    this.footer = footer;
    this.listView = listView;
    this.price = price;
    this.priceLabel = priceLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerSubtotalFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller gets a detached root to place itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerSubtotalFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, it supplies layout params only. attachToParent decides separately
    // whether addView runs, and true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.customer_subtotal_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerSubtotalFragmentBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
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

      // Only the root is cast. If the layout's root is not a RelativeLayout, this throws
      // ClassCastException after all six children were found.
      return new CustomerSubtotalFragmentBinding((RelativeLayout) rootView, discount, discountLabel,
          footer, listView, price, priceLabel);
    }
    // Only the first missing id is named. With price and priceLabel both absent, price is
    // reported, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
