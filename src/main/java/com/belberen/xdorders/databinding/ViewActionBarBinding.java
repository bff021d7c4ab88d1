/*
 * Inflates or binds the action bar layout and keeps typed references to its child views, so
 * callers reach them without repeated lookups. Both inflate overloads end in bind, which is also
 * usable on its own for a view inflated elsewhere. bind looks up each required child by id in a
 * fixed order and throws on the first one it cannot find. The root view must be a RelativeLayout,
 * and it is exposed twice: through getRoot and as the ABparent field.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class ViewActionBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView ABbutton1;

  @NonNull
  public final AppCompatImageView ABbutton2;

  @NonNull
  public final LinearLayout ABbuttons;

  @NonNull
  public final TextView ABdescription;

  @NonNull
  public final EditText ABeditText;

  @NonNull
  public final LinearLayout ABfinishArea;

  @NonNull
  public final AppCompatImageView ABimage1;

  @NonNull
  public final AppCompatImageView ABimage2;

  /**
   * Never looked up by id: it holds the same RelativeLayout object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout ABparent;

  @NonNull
  public final TextView ABtitle;

  private ViewActionBarBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView ABbutton1,
      @NonNull AppCompatImageView ABbutton2, @NonNull LinearLayout ABbuttons,
      @NonNull TextView ABdescription, @NonNull EditText ABeditText,
      @NonNull LinearLayout ABfinishArea, @NonNull AppCompatImageView ABimage1,
      @NonNull AppCompatImageView ABimage2, @NonNull RelativeLayout ABparent,
      @NonNull TextView ABtitle) {
    this.rootView = rootView;
    this.ABbutton1 = ABbutton1;
    this.ABbutton2 = ABbutton2;
    this.ABbuttons = ABbuttons;
    this.ABdescription = ABdescription;
    this.ABeditText = ABeditText;
    this.ABfinishArea = ABfinishArea;
    this.ABimage1 = ABimage1;
    this.ABimage2 = ABimage2;
    this.ABparent = ABparent;
    this.ABtitle = ABtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent, so the returned root has no layout parameters from a
   * container and is not attached anywhere.
   */
  @NonNull
  public static ViewActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false, with parent used only to size the
    // layout parameters; attaching is then done by the explicit addView below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the required ids, whoever inflated it; the result is only
   * as valid as that tree.
   */
  @NonNull
  public static ViewActionBarBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break out of this labeled block skips the return and lands on the error path with id still
    // holding the lookup that failed, so each id assignment must come before its lookup.
    missingId: {
      id = R.id.ABbutton1;
      AppCompatImageView ABbutton1 = ViewBindings.findChildViewById(rootView, id);
      if (ABbutton1 == null) {
        break missingId;
      }

      id = R.id.ABbutton2;
      AppCompatImageView ABbutton2 = ViewBindings.findChildViewById(rootView, id);
      if (ABbutton2 == null) {
        break missingId;
      }

      id = R.id.ABbuttons;
      LinearLayout ABbuttons = ViewBindings.findChildViewById(rootView, id);
      if (ABbuttons == null) {
        break missingId;
      }

      id = R.id.ABdescription;
      TextView ABdescription = ViewBindings.findChildViewById(rootView, id);
      if (ABdescription == null) {
        break missingId;
      }

      id = R.id.ABeditText;
      EditText ABeditText = ViewBindings.findChildViewById(rootView, id);
      if (ABeditText == null) {
        break missingId;
      }

      id = R.id.ABfinishArea;
      LinearLayout ABfinishArea = ViewBindings.findChildViewById(rootView, id);
      if (ABfinishArea == null) {
        break missingId;
      }

      id = R.id.ABimage1;
      AppCompatImageView ABimage1 = ViewBindings.findChildViewById(rootView, id);
      if (ABimage1 == null) {
        break missingId;
      }

      id = R.id.ABimage2;
      AppCompatImageView ABimage2 = ViewBindings.findChildViewById(rootView, id);
      if (ABimage2 == null) {
        break missingId;
      }

      // No lookup is needed because ABparent is the root itself; a root of any other type fails
      // here with a ClassCastException, not the missing-view error.
      RelativeLayout ABparent = (RelativeLayout) rootView;

      id = R.id.ABtitle;
      TextView ABtitle = ViewBindings.findChildViewById(rootView, id);
      if (ABtitle == null) {
        break missingId;
      }

      return new ViewActionBarBinding((RelativeLayout) rootView, ABbutton1, ABbutton2, ABbuttons,
          ABdescription, ABeditText, ABfinishArea, ABimage1, ABimage2, ABparent, ABtitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a missing ABtitle
    // is reported by that name and not by a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
