/*
 * Binds a list item layout holding a counter text, an icon image, a name text and two nested
 * RelativeLayouts, all required. inflate builds the item from the layout resource and passes it to
 * bind, which looks up the five children by id in a fixed order and throws naming the first that
 * is missing. It exposes the same five fields as OrdersListitemsBinding but inflates a different
 * layout resource, and the two classes share no type beyond ViewBinding.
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

public final class OrdersActionreviewListitemsBinding implements ViewBinding {
  /**
   * The item root given to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView counter;

  /**
   * The lookup result is assigned to an AppCompatImageView variable, so a view of another class
   * under this id throws ClassCastException inside bind.
   */
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final RelativeLayout rel1;

  @NonNull
  public final RelativeLayout rel2;

  private OrdersActionreviewListitemsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView counter, @NonNull AppCompatImageView icon, @NonNull TextView name,
      @NonNull RelativeLayout rel1, @NonNull RelativeLayout rel2) {
    this.rootView = rootView;
    this.counter = counter;
    this.icon = icon;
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
  public static OrdersActionreviewListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; suited to callers that add the item themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrdersActionreviewListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching happens below.
    View root = inflater.inflate(R.layout.orders_actionreview_listitems, parent, false);
    // Attaching needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrdersActionreviewListitemsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run counter, icon, name, rel1, rel2; with icon and rel2 both missing, the message
    // names icon.
    missingId: {
      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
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

      return new OrdersActionreviewListitemsBinding((RelativeLayout) rootView, counter, icon, name,
          rel1, rel2);
    }
    // Reached only through a break; id holds the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
