/*
 * Binds the menu_item_complement_dialog layout, which holds a form, a second label, a list and a
 * button inside a button row. inflate builds the view tree and hands it to bind. bind looks up
 * five required children in order and stops with a NullPointerException naming the first one that
 * is missing. It then casts the root to RelativeLayout and stores all references in the immutable
 * binding.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class MenuItemComplementDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final TextView label2;

  @NonNull
  public final ListView listView;

  /**
   * Holds the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout parentView;

  private MenuItemComplementDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout button1, @NonNull LinearLayout buttons, @NonNull LinearLayout form,
      @NonNull TextView label2, @NonNull ListView listView, @NonNull RelativeLayout parentView) {
    this.rootView = rootView;
    this.button1 = button1;
    this.buttons = buttons;
    this.form = form;
    this.label2 = label2;
    this.listView = listView;
    this.parentView = parentView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemComplementDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemComplementDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here. Attaching is a separate addView call, so
    // attachToParent true must come with a non-null parent.
    View root = inflater.inflate(R.layout.menu_item_complement_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemComplementDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button1;
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.label2;
      // findChildViewById is cast to the variable's type. A view with id label2 that is not a
      // TextView throws ClassCastException here instead of being reported as missing.
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Runs only after all five children are found, so a wrong root type is seen only when
      // nothing is missing.
      RelativeLayout parentView = (RelativeLayout) rootView;

      return new MenuItemComplementDialogBinding((RelativeLayout) rootView, button1, buttons, form,
          label2, listView, parentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
