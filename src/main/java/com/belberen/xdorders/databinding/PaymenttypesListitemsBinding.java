/*
 * Binds the paymenttypes_listitems layout, whose root is a ConstraintLayout, to typed fields.
 * These are an indicator image, an add image, an icon image, description and record counter texts,
 * and an editable value. inflate builds the views and calls bind, and bind can also wrap a root
 * created elsewhere. bind looks up each child by id and stops with a NullPointerException naming
 * the first absent one; otherwise it builds the binding through the private constructor.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class PaymenttypesListitemsBinding implements ViewBinding {
  /**
   * Private; getRoot returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView customGroupIndicatorImageView;

  @NonNull
  public final AppCompatImageView paymentAddImageView;

  @NonNull
  public final TextView paymentDescriptionTextView;

  @NonNull
  public final AppCompatImageView paymentIconImageView;

  /**
   * The root itself, not a child: bind assigns it by casting rootView, so paymentLayout and
   * getRoot return the same object.
   */
  @NonNull
  public final ConstraintLayout paymentLayout;

  @NonNull
  public final TextView paymentRecordCounterTextView;

  /**
   * Typed AppCompatEditText, so a view with this id of another class fails the cast in bind.
   */
  @NonNull
  public final AppCompatEditText paymentValueEditText;

  /**
   * Private, called only from bind after every lookup has returned non-null.
   */
  private PaymenttypesListitemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView customGroupIndicatorImageView,
      @NonNull AppCompatImageView paymentAddImageView, @NonNull TextView paymentDescriptionTextView,
      @NonNull AppCompatImageView paymentIconImageView, @NonNull ConstraintLayout paymentLayout,
      @NonNull TextView paymentRecordCounterTextView,
      @NonNull AppCompatEditText paymentValueEditText) {
    this.rootView = rootView;
    this.customGroupIndicatorImageView = customGroupIndicatorImageView;
    this.paymentAddImageView = paymentAddImageView;
    this.paymentDescriptionTextView = paymentDescriptionTextView;
    this.paymentIconImageView = paymentIconImageView;
    this.paymentLayout = paymentLayout;
    this.paymentRecordCounterTextView = paymentRecordCounterTextView;
    this.paymentValueEditText = paymentValueEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymenttypesListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymenttypesListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attachment, if asked for, is the addView below,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.paymenttypes_listitems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymenttypesListitemsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before every lookup, so after a break it names the view that was not found.
    // Lookups run in field-name order, so the earliest missing name in that order is reported.
    missingId: {
      id = R.id.custom_group_indicator_image_view;
      AppCompatImageView customGroupIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (customGroupIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.payment_add_image_view;
      AppCompatImageView paymentAddImageView = ViewBindings.findChildViewById(rootView, id);
      if (paymentAddImageView == null) {
        break missingId;
      }

      id = R.id.payment_description_text_view;
      TextView paymentDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.payment_icon_image_view;
      AppCompatImageView paymentIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (paymentIconImageView == null) {
        break missingId;
      }

      // Taken by cast because findChildViewById searches beneath the root and never returns the
      // root itself; the cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout paymentLayout = (ConstraintLayout) rootView;

      id = R.id.payment_record_counter_text_view;
      TextView paymentRecordCounterTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentRecordCounterTextView == null) {
        break missingId;
      }

      id = R.id.payment_value_edit_text;
      AppCompatEditText paymentValueEditText = ViewBindings.findChildViewById(rootView, id);
      if (paymentValueEditText == null) {
        break missingId;
      }

      // The root is cast again for rootView, giving the same object as paymentLayout.
      return new PaymenttypesListitemsBinding((ConstraintLayout) rootView,
          customGroupIndicatorImageView, paymentAddImageView, paymentDescriptionTextView,
          paymentIconImageView, paymentLayout, paymentRecordCounterTextView, paymentValueEditText);
    }
    // Resolves the failing id to its resource name, of the form package:id/name, so the error says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
