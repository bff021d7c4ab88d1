/*
 * Holds view references for the order screen layout; button1, customActionBar, footer, fragment
 * and listView are required, while button2 and buttons may be absent. inflate builds the tree from
 * the layout resource and passes it to bind. bind looks up each child by id, leaves the two
 * optional ones null when not found, and throws naming the first required id that is missing.
 * Callers must null-check button2 and buttons before every use.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class OrderActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  /**
   * Null when the inflated layout has no view with this id; bind does not fail for it.
   */
  @Nullable
  public final LinearLayout button2;

  /**
   * Like button2, may be null, so guard every use.
   */
  @Nullable
  public final LinearLayout buttons;

  @NonNull
  public final ActionBar customActionBar;

  /**
   * Typed as RelativeLayout here, while the confirmation screen binding types its footer as
   * LinearLayout, so code written for one footer does not compile against the other.
   */
  @NonNull
  public final RelativeLayout footer;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final ListView listView;

  /**
   * Same object as rootView, cast from the root rather than looked up.
   */
  @NonNull
  public final RelativeLayout parentView;

  private OrderActivityBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout button1,
      @Nullable LinearLayout button2, @Nullable LinearLayout buttons,
      @NonNull ActionBar customActionBar, @NonNull RelativeLayout footer,
      @NonNull FrameLayout fragment, @NonNull ListView listView,
      @NonNull RelativeLayout parentView) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.footer = footer;
    this.fragment = fragment;
    this.listView = listView;
    this.parentView = parentView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attaching happens below, so it is never done twice.
    View root = inflater.inflate(R.layout.order_activity, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Required lookups set id first, so a break leaves id at the failed lookup.
    missingId: {
      id = R.id.button1;
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      // button2 and buttons are optional in this layout.
      LinearLayout button2 = ViewBindings.findChildViewById(rootView, R.id.button2);

      // Looked up without assigning id, so a missing button2 or buttons never reaches the
      // exception, and id still holds button1 until customActionBar is assigned.
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, R.id.buttons);

      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      id = R.id.footer;
      RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.fragment;
      FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Cast from the root; throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout parentView = (RelativeLayout) rootView;

      return new OrderActivityBinding((RelativeLayout) rootView, button1, button2, buttons,
          customActionBar, footer, fragment, listView, parentView);
    }
    // Reached only through a break from a required lookup, so the name is never that of button2 or
    // buttons.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
