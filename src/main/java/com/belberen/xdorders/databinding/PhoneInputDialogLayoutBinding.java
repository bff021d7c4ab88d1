/*
 * Turns the phone-input dialog layout into one object holding typed references to its five named
 * child views. An inflate overload builds the view tree from the layout resource and passes it to
 * bind. bind looks up each child by ID and calls the private constructor only when all of them are
 * found. Code that already has an inflated tree can call bind directly, and getRoot returns the
 * top ConstraintLayout.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belberen.xdorders.R;

public final class PhoneInputDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelPhoneButton;

  @NonNull
  public final Button confirmPhoneButton;

  @NonNull
  public final TextInputEditText phoneInputEditTextMW;

  @NonNull
  public final TextView phoneInputTitle;

  @NonNull
  public final TextInputLayout phoneTextLayout;

  private PhoneInputDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelPhoneButton, @NonNull Button confirmPhoneButton,
      @NonNull TextInputEditText phoneInputEditTextMW, @NonNull TextView phoneInputTitle,
      @NonNull TextInputLayout phoneTextLayout) {
    this.rootView = rootView;
    this.cancelPhoneButton = cancelPhoneButton;
    this.confirmPhoneButton = confirmPhoneButton;
    this.phoneInputEditTextMW = phoneInputEditTextMW;
    this.phoneInputTitle = phoneInputTitle;
    this.phoneTextLayout = phoneTextLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneInputDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneInputDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies matching layout params here, and attaching is done by addView
    // below. Passing attachToParent true with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.phone_input_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneInputDialogLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // A failed lookup breaks out of this block with id still set to the ID that was not found.
    // Lookups run in this order, so if confirmPhoneButton and phoneTextLayout are both absent,
    // only confirmPhoneButton is reported.
    missingId: {
      id = R.id.cancelPhoneButton;
      // The lookup skips rootView itself. If a view has this ID but another class, this assignment
      // throws ClassCastException before the null check runs.
      Button cancelPhoneButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelPhoneButton == null) {
        break missingId;
      }

      id = R.id.confirmPhoneButton;
      Button confirmPhoneButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmPhoneButton == null) {
        break missingId;
      }

      id = R.id.phoneInputEditText_MW;
      TextInputEditText phoneInputEditTextMW = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputEditTextMW == null) {
        break missingId;
      }

      id = R.id.phoneInputTitle;
      TextView phoneInputTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputTitle == null) {
        break missingId;
      }

      id = R.id.phoneTextLayout;
      TextInputLayout phoneTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextLayout == null) {
        break missingId;
      }

      return new PhoneInputDialogLayoutBinding((ConstraintLayout) rootView, cancelPhoneButton,
          confirmPhoneButton, phoneInputEditTextMW, phoneInputTitle, phoneTextLayout);
    }
    // getResourceName yields the full name, for example com.belberen.xdorders:id/phoneTextLayout,
    // so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
