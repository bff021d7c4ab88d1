/*
 * Wraps an inflated reprint option row so callers reach its arrow, icon and description views as
 * typed fields instead of by id lookups. Either inflate creates the row and hands it to bind, or a
 * caller with an existing view calls bind directly; bind resolves every view once and fails fast
 * if one is absent, so every field of a returned binding is non-null.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

/**
 * Holds the views of one R.layout.receipt_reprint_option row. reprintOptionConstraintLayout is the
 * root itself.
 */
public final class ReceiptReprintOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView reprintOptionArrow;

  /**
   * Same object as rootView, so a listener set here acts on the whole row that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout reprintOptionConstraintLayout;

  @NonNull
  public final TextView reprintOptionDescription;

  @NonNull
  public final ImageView reprintOptionIcon;

  private ReceiptReprintOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView reprintOptionArrow,
      @NonNull ConstraintLayout reprintOptionConstraintLayout,
      @NonNull TextView reprintOptionDescription, @NonNull ImageView reprintOptionIcon) {
    this.rootView = rootView;
    this.reprintOptionArrow = reprintOptionArrow;
    this.reprintOptionConstraintLayout = reprintOptionConstraintLayout;
    this.reprintOptionDescription = reprintOptionDescription;
    this.reprintOptionIcon = reprintOptionIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptReprintOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the row gets no layout params from a parent and is not attached; the
    // caller adds it where it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptReprintOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the row's own root, which bind needs, while the
    // parent only supplies layout params. When attachToParent is true, parent must be non-null,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.receipt_reprint_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptReprintOptionBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      id = R.id.reprint_option_arrow;
      ImageView reprintOptionArrow = ViewBindings.findChildViewById(rootView, id);
      if (reprintOptionArrow == null) {
        break missingId;
      }

      // Cast rather than looked up, because findChildViewById searches only below rootView; a root
      // of another type throws ClassCastException here.
      ConstraintLayout reprintOptionConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.reprint_option_description;
      TextView reprintOptionDescription = ViewBindings.findChildViewById(rootView, id);
      if (reprintOptionDescription == null) {
        break missingId;
      }

      id = R.id.reprint_option_icon;
      ImageView reprintOptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (reprintOptionIcon == null) {
        break missingId;
      }

      return new ReceiptReprintOptionBinding((ConstraintLayout) rootView, reprintOptionArrow,
          reprintOptionConstraintLayout, reprintOptionDescription, reprintOptionIcon);
    }
    // Reached only through a break. For example, if the arrow is found but
    // reprint_option_description is not, id still holds R.id.reprint_option_description and the
    // message ends with that resource's full package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
