/*
 * Wraps one inflated inside_menu layout and holds typed references to its buttons and rows. The
 * inflate methods create the view tree and pass its root to bind, which resolves each view by id
 * and builds the instance. button11 and linearLayout3 through linearLayout6 are looked up without
 * a check, so they stay null when the inflated layout lacks them, and the instance is still
 * created. Callers must null-check those five fields before use, while the others are non-null
 * once bind returns.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.RoundedButton;

public final class InsideMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedButton button1;

  /**
   * Null when the inflated layout has no view with this id; bind does not fail because of it.
   */
  @Nullable
  public final RoundedButton button11;

  @NonNull
  public final RoundedButton button2;

  @NonNull
  public final RoundedButton button3;

  @NonNull
  public final RoundedButton button4;

  @NonNull
  public final RoundedButton button5;

  @NonNull
  public final RoundedButton button6;

  @NonNull
  public final RoundedButton button7;

  @NonNull
  public final RoundedButton button8;

  @NonNull
  public final RoundedButton button9;

  /**
   * The root itself, assigned in bind by casting rather than found by id.
   */
  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * This and linearLayout4 to linearLayout6 may each be null independently of one another, so any
   * code that touches them needs its own null check.
   */
  @Nullable
  public final LinearLayout linearLayout3;

  @Nullable
  public final LinearLayout linearLayout4;

  @Nullable
  public final LinearLayout linearLayout5;

  @Nullable
  public final LinearLayout linearLayout6;

  /**
   * Receives null only for the five Nullable parameters; bind has already checked all the others.
   */
  private InsideMenuBinding(@NonNull LinearLayout rootView, @NonNull RoundedButton button1,
      @Nullable RoundedButton button11, @NonNull RoundedButton button2,
      @NonNull RoundedButton button3, @NonNull RoundedButton button4,
      @NonNull RoundedButton button5, @NonNull RoundedButton button6,
      @NonNull RoundedButton button7, @NonNull RoundedButton button8,
      @NonNull RoundedButton button9, @NonNull LinearLayout buttons,
      @NonNull LinearLayout linearLayout1, @NonNull LinearLayout linearLayout2,
      @Nullable LinearLayout linearLayout3, @Nullable LinearLayout linearLayout4,
      @Nullable LinearLayout linearLayout5, @Nullable LinearLayout linearLayout6) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button11 = button11;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.buttons = buttons;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.linearLayout6 = linearLayout6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * One-argument form: no parent and no attaching, so the root gets no parent layout params.
   */
  @NonNull
  public static InsideMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InsideMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching is done separately below so bind
    // always receives that root.
    View root = inflater.inflate(R.layout.inside_menu, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for a missing required view, or ClassCastException if rootView is
   * not a LinearLayout.
   */
  @NonNull
  public static InsideMenuBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first required view that is missing;
    // button11 and linearLayout3 to linearLayout6 are optional.
    int id;
    missingId: {
      id = R.id.button1;
      RoundedButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      // Looked up with the id inline and without assigning id, so a missing button11 neither
      // breaks out nor changes which id an error reports.
      RoundedButton button11 = ViewBindings.findChildViewById(rootView, R.id.button11);

      id = R.id.button2;
      RoundedButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      RoundedButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      RoundedButton button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      RoundedButton button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      RoundedButton button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      RoundedButton button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      RoundedButton button8 = ViewBindings.findChildViewById(rootView, id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      RoundedButton button9 = ViewBindings.findChildViewById(rootView, id);
      if (button9 == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a LinearLayout, before
      // linearLayout1 and linearLayout2 are checked.
      LinearLayout buttons = (LinearLayout) rootView;

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      // Optional rows: each null result is passed unchanged to the constructor.
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, R.id.linearLayout3);

      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, R.id.linearLayout4);

      LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, R.id.linearLayout5);

      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, R.id.linearLayout6);

      return new InsideMenuBinding((LinearLayout) rootView, button1, button11, button2, button3,
          button4, button5, button6, button7, button8, button9, buttons, linearLayout1,
          linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6);
    }
    // id holds the last required id tried; if button1 through button9 and linearLayout1 exist but
    // linearLayout2 does not, the message ends in id/linearLayout2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
