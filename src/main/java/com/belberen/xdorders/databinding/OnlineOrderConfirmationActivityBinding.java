/*
 * Holds typed references to the views of the online order confirmation layout, so callers do not
 * repeat id lookups. An inflate overload builds the view tree from the layout resource and hands
 * it to bind; callers that already have a tree can call bind directly. bind looks up every
 * required child by id and either returns a filled instance or throws naming the first id it could
 * not find. The constructor is private and each field is final, so bind is the only path that
 * produces an instance.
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

public final class OnlineOrderConfirmationActivityBinding implements ViewBinding {
  /**
   * The tree root passed to bind, cast to RelativeLayout; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final LinearLayout button3;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ListView listView;

  /**
   * Same object as rootView: bind casts the root itself instead of searching for a child, so this
   * is never a separate view and can never be missing.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final TextView priceLabel;

  private OnlineOrderConfirmationActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout button1, @NonNull LinearLayout button2, @NonNull LinearLayout button3,
      @NonNull LinearLayout buttons, @NonNull ActionBar customActionBar,
      @NonNull LinearLayout footer, @NonNull ListView listView,
      @NonNull RelativeLayout parentView, @NonNull TextView priceLabel) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.footer = footer;
    this.listView = listView;
    this.parentView = parentView;
    this.priceLabel = priceLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineOrderConfirmationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root gets no layout params from a parent and
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineOrderConfirmationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always done by hand below, so the root is added at most once.
    View root = inflater.inflate(R.layout.online_order_confirmation_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineOrderConfirmationActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id holding the failed
    // lookup; checks run in the order below, so if both button2 and footer are missing the message
    // names button2.
    missingId: {
      id = R.id.button1;
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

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

      // Taken from the root, not looked up; the cast throws ClassCastException if the root is not
      // a RelativeLayout.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.priceLabel;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      return new OnlineOrderConfirmationActivityBinding((RelativeLayout) rootView, button1, button2,
          button3, buttons, customActionBar, footer, listView, parentView, priceLabel);
    }
    // Reached only through a break; getResourceName turns the numeric id into the readable name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
