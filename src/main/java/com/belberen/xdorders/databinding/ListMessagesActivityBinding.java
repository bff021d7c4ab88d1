/*
 * Binds the list_messages_activity layout to typed fields: an expandable list, a footer with a
 * price label, buttons and a custom action bar. inflate delegates to bind. bind runs seven id
 * lookups and one root cast in a set order, and breaks out at the first null so the stored id can
 * be reported. When every view is present, the private constructor stores all references, and the
 * object never changes afterwards.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class ListMessagesActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final AppCompatImageView buttonimg;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ExpandableListView listView;

  /**
   * Is the root view cast to RelativeLayout, not a child found by id, so it always equals
   * getRoot().
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final TextView priceLabel;

  private ListMessagesActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout button1, @NonNull AppCompatImageView buttonimg,
      @NonNull LinearLayout buttons, @NonNull ActionBar customActionBar,
      @NonNull LinearLayout footer, @NonNull ExpandableListView listView,
      @NonNull RelativeLayout parentView, @NonNull TextView priceLabel) {
    this.rootView = rootView;
    this.button1 = button1;
    this.buttonimg = buttonimg;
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
  public static ListMessagesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListMessagesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root gets matching LayoutParams. Attaching is done
    // separately, which means attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.list_messages_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListMessagesActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button1;
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.buttonimg;
      AppCompatImageView buttonimg = ViewBindings.findChildViewById(rootView, id);
      if (buttonimg == null) {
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
      ExpandableListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The cast comes after the listView lookup and before priceLabel. With the six earlier views
      // present and priceLabel missing, a root of the wrong type surfaces as ClassCastException
      // rather than the missing-view message.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.priceLabel;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as parentView, which keeps the two
      // fields identical.
      return new ListMessagesActivityBinding((RelativeLayout) rootView, button1, buttonimg, buttons,
          customActionBar, footer, listView, parentView, priceLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
