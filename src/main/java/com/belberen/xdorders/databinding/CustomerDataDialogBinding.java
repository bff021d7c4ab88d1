/*
 * Typed access to the customer_data_dialog layout: a RelativeLayout root holding five EditTexts
 * (name, VAT, address, city, zip code), a ListView, and LinearLayouts named button1, button2,
 * buttons, form and selectCustomerButton. Both inflate overloads funnel into bind, which resolves
 * eleven children by id and throws on the first absent one, so callers reading these fields never
 * meet null. parentView is the root itself, not a child.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class CustomerDataDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText addressEditText;

  /**
   * button1 and button2 are typed as LinearLayout here, not Button, so code using them sees only
   * container and View methods.
   */
  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final EditText cityEditText;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final ListView listView;

  @NonNull
  public final EditText nameEditText;

  /**
   * Holds the same object as rootView and getRoot.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final LinearLayout selectCustomerButton;

  @NonNull
  public final EditText vatEditText;

  @NonNull
  public final EditText zipCodeEditText;

  private CustomerDataDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText addressEditText, @NonNull LinearLayout button1,
      @NonNull LinearLayout button2, @NonNull LinearLayout buttons, @NonNull EditText cityEditText,
      @NonNull LinearLayout form, @NonNull ListView listView, @NonNull EditText nameEditText,
      @NonNull RelativeLayout parentView, @NonNull LinearLayout selectCustomerButton,
      @NonNull EditText vatEditText, @NonNull EditText zipCodeEditText) {
    this.rootView = rootView;
    this.addressEditText = addressEditText;
    this.button1 = button1;
    this.button2 = button2;
    this.buttons = buttons;
    this.cityEditText = cityEditText;
    this.form = form;
    this.listView = listView;
    this.nameEditText = nameEditText;
    this.parentView = parentView;
    this.selectCustomerButton = selectCustomerButton;
    this.vatEditText = vatEditText;
    this.zipCodeEditText = zipCodeEditText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerDataDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerDataDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching below splits the two jobs. parent still supplies layout
    // params, while attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.customer_data_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerDataDialogBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      id = R.id.addressEditText;
      EditText addressEditText = ViewBindings.findChildViewById(rootView, id);
      if (addressEditText == null) {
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

      id = R.id.cityEditText;
      EditText cityEditText = ViewBindings.findChildViewById(rootView, id);
      if (cityEditText == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      EditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      // parentView is taken from the root by cast, between the lookups, so it never triggers the
      // missing-view path. A root that is not a RelativeLayout throws ClassCastException here
      // instead.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.selectCustomerButton;
      LinearLayout selectCustomerButton = ViewBindings.findChildViewById(rootView, id);
      if (selectCustomerButton == null) {
        break missingId;
      }

      id = R.id.vatEditText;
      EditText vatEditText = ViewBindings.findChildViewById(rootView, id);
      if (vatEditText == null) {
        break missingId;
      }

      id = R.id.zipCodeEditText;
      EditText zipCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeEditText == null) {
        break missingId;
      }

      // Arguments follow the constructor's order exactly. Adding a view means adding a field, a
      // constructor parameter and a lookup block in matching places.
      return new CustomerDataDialogBinding((RelativeLayout) rootView, addressEditText, button1,
          button2, buttons, cityEditText, form, listView, nameEditText, parentView,
          selectCustomerButton, vatEditText, zipCodeEditText);
    }
    // id still holds the lookup that broke out. With vatEditText and zipCodeEditText both missing,
    // the message names vatEditText, the earlier check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
