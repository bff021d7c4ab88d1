/*
 * Binds the tip_change_dialog layout to typed fields: edit fields and labels named tip, total,
 * delivered and exchange, three tip buttons, a form, a tip container and three LinearLayouts named
 * button1, button2 and buttons. bind looks up sixteen child ids in a fixed order and stops at the
 * first one missing, so only the earliest absent view is reported. The root is a RelativeLayout,
 * exposed both through getRoot and through the public parentView field, which is the same object.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.AutoResizeTextView;

public final class TipChangeDialogBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; parentView refers to this same view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final TextView changeLabel;

  @NonNull
  public final EditText deliveredEditText;

  @NonNull
  public final EditText exchangeEditText;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final TextView givenLabel;

  /**
   * Not looked up by id: bind assigns the root itself, so this field and getRoot always return one
   * object.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final AutoResizeTextView tipButton1;

  @NonNull
  public final AutoResizeTextView tipButton2;

  @NonNull
  public final AutoResizeTextView tipButton3;

  @NonNull
  public final RelativeLayout tipContainer;

  @NonNull
  public final EditText tipEditText;

  @NonNull
  public final TextView tipLabel;

  @NonNull
  public final EditText totalEditText;

  @NonNull
  public final TextView totalLabel;

  /**
   * Parameters follow the field order; bind passes the root twice, once as rootView and once as
   * parentView.
   */
  private TipChangeDialogBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout button1,
      @NonNull LinearLayout button2, @NonNull LinearLayout buttons, @NonNull TextView changeLabel,
      @NonNull EditText deliveredEditText, @NonNull EditText exchangeEditText,
      @NonNull LinearLayout form, @NonNull TextView givenLabel, @NonNull RelativeLayout parentView,
      @NonNull AutoResizeTextView tipButton1, @NonNull AutoResizeTextView tipButton2,
      @NonNull AutoResizeTextView tipButton3, @NonNull RelativeLayout tipContainer,
      @NonNull EditText tipEditText, @NonNull TextView tipLabel, @NonNull EditText totalEditText,
      @NonNull TextView totalLabel) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.buttons = buttons;
    this.changeLabel = changeLabel;
    this.deliveredEditText = deliveredEditText;
    this.exchangeEditText = exchangeEditText;
    this.form = form;
    this.givenLabel = givenLabel;
    this.parentView = parentView;
    this.tipButton1 = tipButton1;
    this.tipButton2 = tipButton2;
    this.tipButton3 = tipButton3;
    this.tipContainer = tipContainer;
    this.tipEditText = tipEditText;
    this.tipLabel = tipLabel;
    this.totalEditText = totalEditText;
    this.totalLabel = totalLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipChangeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the caller must add the root to a window or container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TipChangeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root, which bind needs; passing parent
    // still lets the root's layout attributes be resolved against it.
    View root = inflater.inflate(R.layout.tip_change_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipChangeDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // Lookups run in the order below. The first null jumps past the return to the error, leaving
      // later views unchecked.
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

      id = R.id.change_label;
      TextView changeLabel = ViewBindings.findChildViewById(rootView, id);
      if (changeLabel == null) {
        break missingId;
      }

      id = R.id.delivered_edit_text;
      EditText deliveredEditText = ViewBindings.findChildViewById(rootView, id);
      if (deliveredEditText == null) {
        break missingId;
      }

      id = R.id.exchange_edit_text;
      EditText exchangeEditText = ViewBindings.findChildViewById(rootView, id);
      if (exchangeEditText == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.given_label;
      TextView givenLabel = ViewBindings.findChildViewById(rootView, id);
      if (givenLabel == null) {
        break missingId;
      }

      // The root is used directly, with no id lookup and so no id to report. A root that is not a
      // RelativeLayout throws ClassCastException here, before any of the tip views are checked.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.tip_button_1;
      AutoResizeTextView tipButton1 = ViewBindings.findChildViewById(rootView, id);
      if (tipButton1 == null) {
        break missingId;
      }

      id = R.id.tip_button_2;
      AutoResizeTextView tipButton2 = ViewBindings.findChildViewById(rootView, id);
      if (tipButton2 == null) {
        break missingId;
      }

      id = R.id.tip_button_3;
      AutoResizeTextView tipButton3 = ViewBindings.findChildViewById(rootView, id);
      if (tipButton3 == null) {
        break missingId;
      }

      id = R.id.tip_container;
      RelativeLayout tipContainer = ViewBindings.findChildViewById(rootView, id);
      if (tipContainer == null) {
        break missingId;
      }

      id = R.id.tip_edit_text;
      EditText tipEditText = ViewBindings.findChildViewById(rootView, id);
      if (tipEditText == null) {
        break missingId;
      }

      id = R.id.tip_label;
      TextView tipLabel = ViewBindings.findChildViewById(rootView, id);
      if (tipLabel == null) {
        break missingId;
      }

      id = R.id.total_edit_text;
      EditText totalEditText = ViewBindings.findChildViewById(rootView, id);
      if (totalEditText == null) {
        break missingId;
      }

      id = R.id.total_label;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      // All sixteen looked-up views are non-null at this point, so the constructor receives no
      // null argument.
      return new TipChangeDialogBinding((RelativeLayout) rootView, button1, button2, buttons,
          changeLabel, deliveredEditText, exchangeEditText, form, givenLabel, parentView,
          tipButton1, tipButton2, tipButton3, tipContainer, tipEditText, tipLabel, totalEditText,
          totalLabel);
    }
    // Example: if every view up to tip_button_1 exists but tip_button_2 is absent, id still equals
    // R.id.tip_button_2 and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
