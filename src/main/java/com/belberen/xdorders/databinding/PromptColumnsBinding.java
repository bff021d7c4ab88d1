/*
 * Binds the prompt_columns layout, rooted at a RelativeLayout, to four typed child references.
 * inflate builds the tree and always ends in bind. bind resolves the children by ID and throws if
 * any is absent, so callers get either a complete binding or an exception.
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

public final class PromptColumnsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GridView gridView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView tableLabel;

  /**
   * Called only by bind, once all four lookups have returned non-null views.
   */
  private PromptColumnsBinding(@NonNull RelativeLayout rootView, @NonNull GridView gridView,
      @NonNull LinearLayout linearLayout1, @NonNull SeekBar seekbar, @NonNull TextView tableLabel) {
    this.rootView = rootView;
    this.gridView = gridView;
    this.linearLayout1 = linearLayout1;
    this.seekbar = seekbar;
    this.tableLabel = tableLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromptColumnsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromptColumnsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.prompt_columns, parent, false);
    // Adding the view by hand, only when asked, keeps inflate's result the layout root.
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptColumnsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Order matters only for error reporting: with seekbar and tableLabel both missing, the
    // message names seekbar.
    missingId: {
      id = R.id.gridView;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tableLabel;
      TextView tableLabel = ViewBindings.findChildViewById(rootView, id);
      if (tableLabel == null) {
        break missingId;
      }

      // A root of any type other than RelativeLayout throws ClassCastException at this cast.
      return new PromptColumnsBinding((RelativeLayout) rootView, gridView, linearLayout1, seekbar,
          tableLabel);
    }
    // id holds whichever lookup last failed, and getResourceName turns it into a package:id/name
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
