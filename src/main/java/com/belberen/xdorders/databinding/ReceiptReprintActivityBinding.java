/*
 * Binds the receipt_reprint_activity layout, rooted at a ConstraintLayout, to five typed child
 * references plus the root itself as main. inflate builds the tree and hands it to bind. bind
 * resolves the children by ID in order and throws NullPointerException naming the first ID not
 * found, so no instance is created with a missing view. getRoot and main return the same
 * ConstraintLayout.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class ReceiptReprintActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView. bind takes it from the root directly, since child lookups
   * skip the root.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ActionBar receiptReprintActionBar;

  @NonNull
  public final RecyclerView receiptReprintRecyclerView;

  @NonNull
  public final TextView receiptReprintWarningBodyTextView;

  @NonNull
  public final TextView receiptReprintWarningTitleTextView;

  @NonNull
  public final LinearLayout warningMessageLinearLayout;

  /**
   * Only bind calls this, after all five lookups succeed, so every field is set once and is
   * non-null.
   */
  private ReceiptReprintActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull ActionBar receiptReprintActionBar,
      @NonNull RecyclerView receiptReprintRecyclerView,
      @NonNull TextView receiptReprintWarningBodyTextView,
      @NonNull TextView receiptReprintWarningTitleTextView,
      @NonNull LinearLayout warningMessageLinearLayout) {
    this.rootView = rootView;
    this.main = main;
    this.receiptReprintActionBar = receiptReprintActionBar;
    this.receiptReprintRecyclerView = receiptReprintRecyclerView;
    this.receiptReprintWarningBodyTextView = receiptReprintWarningBodyTextView;
    this.receiptReprintWarningTitleTextView = receiptReprintWarningTitleTextView;
    this.warningMessageLinearLayout = warningMessageLinearLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptReprintActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptReprintActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the layout root instead of the parent, which
    // bind relies on. Attaching, if requested, happens by addView.
    View root = inflater.inflate(R.layout.receipt_reprint_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptReprintActivityBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      // This cast runs before any lookup and before id is set. A root that is not a
      // ConstraintLayout throws ClassCastException here rather than the missing-view error.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.receipt_reprint_action_bar;
      // Resource IDs use underscores while the fields use camel case, as with
      // receipt_reprint_action_bar and receiptReprintActionBar. A view with this ID but another
      // class throws ClassCastException on assignment.
      ActionBar receiptReprintActionBar = ViewBindings.findChildViewById(rootView, id);
      if (receiptReprintActionBar == null) {
        break missingId;
      }

      id = R.id.receipt_reprint_recycler_view;
      RecyclerView receiptReprintRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (receiptReprintRecyclerView == null) {
        break missingId;
      }

      // The body is checked before the title, so a layout missing both reports
      // receipt_reprint_warning_body_text_view.
      id = R.id.receipt_reprint_warning_body_text_view;
      TextView receiptReprintWarningBodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (receiptReprintWarningBodyTextView == null) {
        break missingId;
      }

      id = R.id.receipt_reprint_warning_title_text_view;
      TextView receiptReprintWarningTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (receiptReprintWarningTitleTextView == null) {
        break missingId;
      }

      id = R.id.warning_message_linear_layout;
      LinearLayout warningMessageLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (warningMessageLinearLayout == null) {
        break missingId;
      }

      // This second cast of rootView repeats the one above, which has already succeeded.
      return new ReceiptReprintActivityBinding((ConstraintLayout) rootView, main,
          receiptReprintActionBar, receiptReprintRecyclerView, receiptReprintWarningBodyTextView,
          receiptReprintWarningTitleTextView, warningMessageLinearLayout);
    }
    // id still holds the failed lookup's ID here, and getResourceName turns it into a
    // package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
