/*
 * Turns the list_actions_activity layout into an object holding typed references to its views.
 * Both inflate overloads end in bind. bind looks up five required child views by id in a fixed
 * order, casts the root to RelativeLayout, and hands everything to the private constructor. If any
 * lookup returns null, binding stops with a NullPointerException. Every field is final, and
 * parentView is the root itself rather than a separate child.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class ListActionsActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button1holder;

  @NonNull
  public final AppCompatImageView buttonimg;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final ExpandableListView listView;

  /**
   * Holds the same object as rootView, because bind casts the root instead of searching for a
   * child with this id.
   */
  @NonNull
  public final RelativeLayout parentView;

  private ListActionsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout button1, @NonNull LinearLayout button1holder,
      @NonNull AppCompatImageView buttonimg, @NonNull ActionBar customActionBar,
      @NonNull ExpandableListView listView, @NonNull RelativeLayout parentView) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button1holder = button1holder;
    this.buttonimg = buttonimg;
    this.customActionBar = customActionBar;
    this.listView = listView;
    this.parentView = parentView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListActionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListActionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build LayoutParams suited to that
    // parent without adding the view to it. The add happens on the next lines, and only when
    // asked, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.list_actions_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListActionsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup so that after a break, id names the view that failed.
      // For example, if button1 and button1holder are found but buttonimg is not, the exception
      // message carries the resource name of R.id.buttonimg.
      id = R.id.button1;
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button1holder;
      LinearLayout button1holder = ViewBindings.findChildViewById(rootView, id);
      if (button1holder == null) {
        break missingId;
      }

      id = R.id.buttonimg;
      AppCompatImageView buttonimg = ViewBindings.findChildViewById(rootView, id);
      if (buttonimg == null) {
        break missingId;
      }

      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      id = R.id.listView;
      ExpandableListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. A root that is not a RelativeLayout fails
      // here with ClassCastException instead of the missing-view exception.
      RelativeLayout parentView = (RelativeLayout) rootView;

      return new ListActionsActivityBinding((RelativeLayout) rootView, button1, button1holder,
          buttonimg, customActionBar, listView, parentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
