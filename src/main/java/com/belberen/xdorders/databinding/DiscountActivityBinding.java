/*
 * Binds the discount screen layout, with its RelativeLayout root, custom action bar, grid, seek
 * bar, label and button containers, to typed fields. inflate builds the tree from the layout
 * resource and delegates to bind. bind finds each child under the root and throws a
 * NullPointerException naming the first id it cannot find. The root is exposed twice, through
 * getRoot() and through the public parentView field.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class DiscountActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout askDiscountDialog;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final LinearLayout buttons;

  /**
   * Typed as the ActionBar view imported from pt.xd.xdmapi.views, not the platform
   * android.app.ActionBar.
   */
  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final TextView discountLabel;

  @NonNull
  public final GridView gridView;

  /**
   * Refers to the same object as rootView; bind assigns it from the root itself, not from a
   * lookup, so it can never be reported as missing.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final SeekBar seekBar;

  private DiscountActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout askDiscountDialog, @NonNull LinearLayout button1,
      @NonNull LinearLayout button2, @NonNull LinearLayout buttons,
      @NonNull ActionBar customActionBar, @NonNull TextView discountLabel,
      @NonNull GridView gridView, @NonNull RelativeLayout parentView, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.askDiscountDialog = askDiscountDialog;
    this.button1 = button1;
    this.button2 = button2;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.discountLabel = discountLabel;
    this.gridView = gridView;
    this.parentView = parentView;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscountActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscountActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches only after inflation, so bind always receives the inflated root; attachToParent
    // true needs a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.discount_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscountActivityBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first missing one breaks out with its id.
    int id;
    // Lookup order matters for the message: with both gridView and seekBar absent, the exception
    // names gridView.
    missingId: {
      id = R.id.askDiscountDialog;
      RelativeLayout askDiscountDialog = ViewBindings.findChildViewById(rootView, id);
      if (askDiscountDialog == null) {
        break missingId;
      }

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

      id = R.id.discountLabel;
      TextView discountLabel = ViewBindings.findChildViewById(rootView, id);
      if (discountLabel == null) {
        break missingId;
      }

      id = R.id.gridView;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      // The cast comes before the seekBar lookup, so a root that is not a RelativeLayout throws
      // ClassCastException even when seekBar is also missing.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      return new DiscountActivityBinding((RelativeLayout) rootView, askDiscountDialog, button1,
          button2, buttons, customActionBar, discountLabel, gridView, parentView, seekBar);
    }
    // A layout without seekBar, for example, gives a message ending in id/seekBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
