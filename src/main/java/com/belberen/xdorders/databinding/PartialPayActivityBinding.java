/*
 * Holds typed references to the views of the partial_pay_activity layout, so callers need no
 * findViewById calls of their own. A caller either inflates the layout through one of the inflate
 * methods or passes an already inflated root to bind. Both paths end in bind, which looks up each
 * child view by id and stops with the name of the first one that is missing. Otherwise it passes
 * them all to the private constructor. The root must be a RelativeLayout, and parentView and
 * getRoot both return that same root.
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

public final class PartialPayActivityBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final ListView listView;

  /**
   * This is the same object as rootView, because bind takes it from the root by cast rather than
   * by lookup.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final RelativeLayout rel1;

  @NonNull
  public final TextView txt1;

  @NonNull
  public final TextView txt2;

  /**
   * Private, so instances come only from bind, and bind has already checked each argument for
   * null.
   */
  private PartialPayActivityBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout button1,
      @NonNull LinearLayout button2, @NonNull LinearLayout buttons,
      @NonNull ActionBar customActionBar, @NonNull ListView listView,
      @NonNull RelativeLayout parentView, @NonNull RelativeLayout rel1, @NonNull TextView txt1,
      @NonNull TextView txt2) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.listView = listView;
    this.parentView = parentView;
    this.rel1 = rel1;
    this.txt1 = txt1;
    this.txt2 = txt2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialPayActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialPayActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false keeps the
    // root detached so the add below happens only on request; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.partial_pay_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialPayActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id in id before testing the result, so a break out of this block
    // carries the id of the first view not found, in the order listed here.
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

      // The root is not one of its own children, so findChildViewById cannot return it; it is
      // taken by cast instead, which throws ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.rel1;
      RelativeLayout rel1 = ViewBindings.findChildViewById(rootView, id);
      if (rel1 == null) {
        break missingId;
      }

      id = R.id.txt1;
      TextView txt1 = ViewBindings.findChildViewById(rootView, id);
      if (txt1 == null) {
        break missingId;
      }

      id = R.id.txt2;
      TextView txt2 = ViewBindings.findChildViewById(rootView, id);
      if (txt2 == null) {
        break missingId;
      }

      return new PartialPayActivityBinding((RelativeLayout) rootView, button1, button2, buttons,
          customActionBar, listView, parentView, rel1, txt1, txt2);
    }
    // Turns the failing id into its full resource name, of the form package:id/rel1, so the
    // message names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
