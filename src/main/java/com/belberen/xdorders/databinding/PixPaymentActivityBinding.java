/*
 * Gives typed, non-null access to the six named child views of the Pix payment screen layout,
 * under a LinearLayout root. Views are created through inflate or supplied to bind. bind either
 * returns a fully populated instance or throws NullPointerException naming the first absent ID, so
 * no partially bound object is returned. The order of checks in bind fixes which ID is reported
 * when several are absent.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class PixPaymentActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ActionBar pixActionBar;

  @NonNull
  public final ImageView pixQrCodeImageView;

  @NonNull
  public final ProgressBar pixQrCodeTimerProgressBar;

  @NonNull
  public final TextView pixQrCodeTimerTextView;

  @NonNull
  public final TextView pixTransactionAmountTextView;

  @NonNull
  public final TextView timerCountCaption;

  /**
   * Fields are assigned only here and are final, so the references stay fixed for the life of the
   * binding.
   */
  private PixPaymentActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ActionBar pixActionBar, @NonNull ImageView pixQrCodeImageView,
      @NonNull ProgressBar pixQrCodeTimerProgressBar, @NonNull TextView pixQrCodeTimerTextView,
      @NonNull TextView pixTransactionAmountTextView, @NonNull TextView timerCountCaption) {
    this.rootView = rootView;
    this.pixActionBar = pixActionBar;
    this.pixQrCodeImageView = pixQrCodeImageView;
    this.pixQrCodeTimerProgressBar = pixQrCodeTimerProgressBar;
    this.pixQrCodeTimerTextView = pixQrCodeTimerTextView;
    this.pixTransactionAmountTextView = pixTransactionAmountTextView;
    this.timerCountCaption = timerCountCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PixPaymentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned root has no parent and no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PixPaymentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, the inflater gives the root that parent's kind of layout params
    // without adding it.
    View root = inflater.inflate(R.layout.pix_payment_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PixPaymentActivityBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // The labeled block lets every failed check share the one throw below instead of repeating it
    // six times.
    missingId: {
      id = R.id.pixActionBar;
      // Matches only descendants of rootView. If the ID belongs to a view of a different class,
      // this assignment throws ClassCastException.
      ActionBar pixActionBar = ViewBindings.findChildViewById(rootView, id);
      if (pixActionBar == null) {
        break missingId;
      }

      id = R.id.pixQrCodeImageView;
      ImageView pixQrCodeImageView = ViewBindings.findChildViewById(rootView, id);
      if (pixQrCodeImageView == null) {
        break missingId;
      }

      id = R.id.pixQrCodeTimerProgressBar;
      ProgressBar pixQrCodeTimerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (pixQrCodeTimerProgressBar == null) {
        break missingId;
      }

      id = R.id.pixQrCodeTimerTextView;
      TextView pixQrCodeTimerTextView = ViewBindings.findChildViewById(rootView, id);
      if (pixQrCodeTimerTextView == null) {
        break missingId;
      }

      id = R.id.pixTransactionAmountTextView;
      TextView pixTransactionAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (pixTransactionAmountTextView == null) {
        break missingId;
      }

      id = R.id.timerCountCaption;
      TextView timerCountCaption = ViewBindings.findChildViewById(rootView, id);
      if (timerCountCaption == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new PixPaymentActivityBinding((LinearLayout) rootView, pixActionBar, pixQrCodeImageView,
          pixQrCodeTimerProgressBar, pixQrCodeTimerTextView, pixTransactionAmountTextView,
          timerCountCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resolved name, for example
    // com.belberen.xdorders:id/timerCountCaption when that caption is the first view not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
