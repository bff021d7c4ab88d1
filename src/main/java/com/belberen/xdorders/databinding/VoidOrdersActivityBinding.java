/*
 * Inflates or binds the void orders screen layout and keeps typed references to its list, its
 * action bar, its text and its button containers. Both inflate overloads end in bind. bind finds
 * each child id in a fixed order and throws a NullPointerException naming the first missing one.
 * The root must be a RelativeLayout; it is returned by getRoot and is also stored as parentView.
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

public final class VoidOrdersActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A LinearLayout used as a button area, not a Button widget; the same holds for button2.
   */
  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button2;

  /**
   * The container for the button areas; it is still checked on its own id, so the layout must give
   * it an id even if it only wraps the other two.
   */
  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final ListView listView;

  /**
   * Not found by id: it is the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final TextView txt1;

  private VoidOrdersActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout button1, @NonNull LinearLayout button2, @NonNull LinearLayout buttons,
      @NonNull ActionBar customActionBar, @NonNull ListView listView,
      @NonNull RelativeLayout parentView, @NonNull TextView txt1) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.listView = listView;
    this.parentView = parentView;
    this.txt1 = txt1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoidOrdersActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoidOrdersActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout parameters during inflation; attaching happens on the next
    // lines, and only when attachToParent is true, in which case parent must not be null.
    View root = inflater.inflate(R.layout.void_orders_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoidOrdersActivityBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in the order button1, button2, buttons, customActionBar, listView, txt1; the
      // error message names only the first of these that is missing.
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

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Cast from the root rather than looked up, so it cannot trigger the missing-view error; a
      // root of another type throws ClassCastException here.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.txt1;
      TextView txt1 = ViewBindings.findChildViewById(rootView, id);
      if (txt1 == null) {
        break missingId;
      }

      // rootView and parentView are the same object passed twice.
      return new VoidOrdersActivityBinding((RelativeLayout) rootView, button1, button2, buttons,
          customActionBar, listView, parentView, txt1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
