/*
 * Binds the customer subtotal layout to typed fields: the address, name, city, zip code and VAT
 * entry fields, the tip controls, the price labels, a payment method button and a bill checkbox. A
 * caller either uses inflate, which builds the view tree from the layout resource and hands its
 * root to bind, or calls bind directly on a root inflated elsewhere. bind looks up every child by
 * id and passes them all to the private constructor, so any returned instance has every field set.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.AutoResizeTextView;

/**
 * Holds one reference per view of a single inflated tree; the fields are final, so a binding never
 * follows a newly inflated copy of the layout and a new one has to be bound.
 */
public final class CustomerSubtotalScene2FragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the root to RelativeLayout, so a
   * layout whose root is another type cannot be bound.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText addressValue;

  @NonNull
  public final Button changePaymentMethodButton;

  @NonNull
  public final EditText cityValue;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final RelativeLayout footer2;

  @NonNull
  public final EditText nameValue;

  @NonNull
  public final TextView paymentMethodName;

  @NonNull
  public final TextView price2;

  @NonNull
  public final TextView price3;

  @NonNull
  public final TextView priceLabel2;

  @NonNull
  public final TextView priceLabel3;

  @NonNull
  public final EditText tip2;

  /**
   * The five tip views use the ids tip_button_0, tip_button_1, tip_button_2, tip_button_5 and
   * tip_button_10; the field names drop the underscores and follow the ids' string order, which
   * places tipButton10 before tipButton2.
   */
  @NonNull
  public final AutoResizeTextView tipButton0;

  @NonNull
  public final AutoResizeTextView tipButton1;

  @NonNull
  public final AutoResizeTextView tipButton10;

  @NonNull
  public final AutoResizeTextView tipButton2;

  @NonNull
  public final AutoResizeTextView tipButton5;

  @NonNull
  public final LinearLayout tipContainer;

  @NonNull
  public final TextView tipLabel;

  @NonNull
  public final TextInputEditText vatValue;

  @NonNull
  public final TextInputLayout vatValueLayout;

  @NonNull
  public final CheckBox wantsBill;

  @NonNull
  public final EditText zipCodeValue;

  /**
   * Private, so instances come only from bind, which has already checked every argument; it just
   * stores the references and does no validation.
   */
  private CustomerSubtotalScene2FragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText addressValue, @NonNull Button changePaymentMethodButton,
      @NonNull EditText cityValue, @NonNull LinearLayout container,
      @NonNull LinearLayout detailsContainer, @NonNull RelativeLayout footer2,
      @NonNull EditText nameValue, @NonNull TextView paymentMethodName, @NonNull TextView price2,
      @NonNull TextView price3, @NonNull TextView priceLabel2, @NonNull TextView priceLabel3,
      @NonNull EditText tip2, @NonNull AutoResizeTextView tipButton0,
      @NonNull AutoResizeTextView tipButton1, @NonNull AutoResizeTextView tipButton10,
      @NonNull AutoResizeTextView tipButton2, @NonNull AutoResizeTextView tipButton5,
      @NonNull LinearLayout tipContainer, @NonNull TextView tipLabel,
      @NonNull TextInputEditText vatValue, @NonNull TextInputLayout vatValueLayout,
      @NonNull CheckBox wantsBill, @NonNull EditText zipCodeValue) {
    this.rootView = rootView;
    this.addressValue = addressValue;
    this.changePaymentMethodButton = changePaymentMethodButton;
    this.cityValue = cityValue;
    this.container = container;
    this.detailsContainer = detailsContainer;
    this.footer2 = footer2;
    this.nameValue = nameValue;
    this.paymentMethodName = paymentMethodName;
    this.price2 = price2;
    this.price3 = price3;
    this.priceLabel2 = priceLabel2;
    this.priceLabel3 = priceLabel3;
    this.tip2 = tip2;
    this.tipButton0 = tipButton0;
    this.tipButton1 = tipButton1;
    this.tipButton10 = tipButton10;
    this.tipButton2 = tipButton2;
    this.tipButton5 = tipButton5;
    this.tipContainer = tipContainer;
    this.tipLabel = tipLabel;
    this.vatValue = vatValue;
    this.vatValueLayout = vatValueLayout;
    this.wantsBill = wantsBill;
    this.zipCodeValue = zipCodeValue;
  }

  /**
   * Narrows the View return type of ViewBinding to RelativeLayout, so callers can use
   * layout-specific methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout parameters on the resource's root element are not
   * applied and nothing is attached; the caller must add getRoot() to a hierarchy.
   */
  @NonNull
  public static CustomerSubtotalScene2FragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerSubtotalScene2FragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches afterwards, because with true the inflater
    // would return the parent rather than the new root that bind needs; a given parent still
    // supplies the root's layout parameters. When attachToParent is true, parent must be non-null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.customer_subtotal_scene2_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups use ViewBindings.findChildViewById, which searches the descendants of rootView and not
   * rootView itself, so none of the fields can refer to the root.
   */
  @NonNull
  public static CustomerSubtotalScene2FragmentBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first missing one breaks out with its id.
    int id;
    // Only the first absence is reported: if both cityValue and zipCodeValue are missing, the
    // exception names cityValue because its check comes earlier, and reaching the return means all
    // 24 views were found.
    missingId: {
      id = R.id.addressValue;
      // The generic lookup takes its type from the assignment, so a view with this id but an
      // incompatible class throws ClassCastException here instead of breaking out.
      EditText addressValue = ViewBindings.findChildViewById(rootView, id);
      if (addressValue == null) {
        break missingId;
      }

      id = R.id.changePaymentMethodButton;
      Button changePaymentMethodButton = ViewBindings.findChildViewById(rootView, id);
      if (changePaymentMethodButton == null) {
        break missingId;
      }

      id = R.id.cityValue;
      EditText cityValue = ViewBindings.findChildViewById(rootView, id);
      if (cityValue == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.detailsContainer;
      LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.footer2;
      RelativeLayout footer2 = ViewBindings.findChildViewById(rootView, id);
      if (footer2 == null) {
        break missingId;
      }

      id = R.id.nameValue;
      EditText nameValue = ViewBindings.findChildViewById(rootView, id);
      if (nameValue == null) {
        break missingId;
      }

      id = R.id.paymentMethodName;
      TextView paymentMethodName = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodName == null) {
        break missingId;
      }

      id = R.id.price2;
      TextView price2 = ViewBindings.findChildViewById(rootView, id);
      if (price2 == null) {
        break missingId;
      }

      id = R.id.price3;
      TextView price3 = ViewBindings.findChildViewById(rootView, id);
      if (price3 == null) {
        break missingId;
      }

      id = R.id.priceLabel2;
      TextView priceLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel2 == null) {
        break missingId;
      }

      id = R.id.priceLabel3;
      TextView priceLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel3 == null) {
        break missingId;
      }

      id = R.id.tip2;
      EditText tip2 = ViewBindings.findChildViewById(rootView, id);
      if (tip2 == null) {
        break missingId;
      }

      id = R.id.tip_button_0;
      AutoResizeTextView tipButton0 = ViewBindings.findChildViewById(rootView, id);
      if (tipButton0 == null) {
        break missingId;
      }

      id = R.id.tip_button_1;
      AutoResizeTextView tipButton1 = ViewBindings.findChildViewById(rootView, id);
      if (tipButton1 == null) {
        break missingId;
      }

      id = R.id.tip_button_10;
      AutoResizeTextView tipButton10 = ViewBindings.findChildViewById(rootView, id);
      if (tipButton10 == null) {
        break missingId;
      }

      id = R.id.tip_button_2;
      AutoResizeTextView tipButton2 = ViewBindings.findChildViewById(rootView, id);
      if (tipButton2 == null) {
        break missingId;
      }

      id = R.id.tip_button_5;
      AutoResizeTextView tipButton5 = ViewBindings.findChildViewById(rootView, id);
      if (tipButton5 == null) {
        break missingId;
      }

      id = R.id.tip_container;
      LinearLayout tipContainer = ViewBindings.findChildViewById(rootView, id);
      if (tipContainer == null) {
        break missingId;
      }

      id = R.id.tipLabel;
      TextView tipLabel = ViewBindings.findChildViewById(rootView, id);
      if (tipLabel == null) {
        break missingId;
      }

      id = R.id.vatValue;
      TextInputEditText vatValue = ViewBindings.findChildViewById(rootView, id);
      if (vatValue == null) {
        break missingId;
      }

      id = R.id.vatValueLayout;
      TextInputLayout vatValueLayout = ViewBindings.findChildViewById(rootView, id);
      if (vatValueLayout == null) {
        break missingId;
      }

      id = R.id.wantsBill;
      CheckBox wantsBill = ViewBindings.findChildViewById(rootView, id);
      if (wantsBill == null) {
        break missingId;
      }

      id = R.id.zipCodeValue;
      EditText zipCodeValue = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeValue == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a root that is not a RelativeLayout
      // fails with ClassCastException only once all children have been found.
      return new CustomerSubtotalScene2FragmentBinding((RelativeLayout) rootView, addressValue,
          changePaymentMethodButton, cityValue, container, detailsContainer, footer2, nameValue,
          paymentMethodName, price2, price3, priceLabel2, priceLabel3, tip2, tipButton0, tipButton1,
          tipButton10, tipButton2, tipButton5, tipContainer, tipLabel, vatValue, vatValueLayout,
          wantsBill, zipCodeValue);
    }
    // getResourceName gives the full package:type/entry name, so a missing addressValue produces a
    // message ending in id/addressValue.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the @NonNull return promise, so a layout that does not match fails at
    // bind time instead of at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
