/*
 * Binds the payment_record layout, a RelativeLayout root holding two image views, two text views
 * and an edit text, to typed fields. inflate creates the views from the layout and hands the root
 * to bind, and bind can also be called on a root inflated elsewhere. bind finds each child by id
 * in a fixed order and throws NullPointerException naming the first one that is absent. As a
 * result, a constructed binding has every field set.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class PaymentRecordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView checkImageView;

  @NonNull
  public final TextView currencyTextView;

  @NonNull
  public final AppCompatImageView deleteImageView;

  @NonNull
  public final TextView indexTextView;

  @NonNull
  public final EditText valueEditText;

  private PaymentRecordBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView checkImageView, @NonNull TextView currencyTextView,
      @NonNull AppCompatImageView deleteImageView, @NonNull TextView indexTextView,
      @NonNull EditText valueEditText) {
    this.rootView = rootView;
    this.checkImageView = checkImageView;
    this.currencyTextView = currencyTextView;
    this.deleteImageView = deleteImageView;
    this.indexTextView = indexTextView;
    this.valueEditText = valueEditText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent to build layout params from and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params, and attachment is left to the explicit addView
    // below; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.payment_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // On the first null lookup, control jumps past the return, and id still holds that view's id
    // for the error message.
    missingId: {
      id = R.id.check_image_view;
      AppCompatImageView checkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView == null) {
        break missingId;
      }

      id = R.id.currency_text_view;
      TextView currencyTextView = ViewBindings.findChildViewById(rootView, id);
      if (currencyTextView == null) {
        break missingId;
      }

      id = R.id.delete_image_view;
      AppCompatImageView deleteImageView = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageView == null) {
        break missingId;
      }

      id = R.id.index_text_view;
      TextView indexTextView = ViewBindings.findChildViewById(rootView, id);
      if (indexTextView == null) {
        break missingId;
      }

      id = R.id.value_edit_text;
      EditText valueEditText = ViewBindings.findChildViewById(rootView, id);
      if (valueEditText == null) {
        break missingId;
      }

      // Unlike the children, the root is not looked up, and this cast requires the root of
      // payment_record to be a RelativeLayout.
      return new PaymentRecordBinding((RelativeLayout) rootView, checkImageView, currencyTextView,
          deleteImageView, indexTextView, valueEditText);
    }
    // getResourceName resolves the id to a name of the form package:id/value_edit_text for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
