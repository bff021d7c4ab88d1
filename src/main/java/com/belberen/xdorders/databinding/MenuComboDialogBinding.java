/*
 * Binds the menu_combo_dialog layout, which holds two buttons with image and text, quantity
 * increase and decrease images with a quantity text, a list inside a container, and a FrameLayout.
 * inflate builds the tree and passes it to bind. bind checks fourteen children in a fixed order,
 * with the root cast to RelativeLayout between the twelfth and thirteenth checks. The first null
 * lookup ends binding with a NullPointerException that names its id. On success, the private
 * constructor stores every reference in a final field, so the set of views cannot change after
 * binding.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.AutoResizeTextView;

public final class MenuComboDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final AppCompatImageView button1img;

  @NonNull
  public final AutoResizeTextView button1txt;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final AppCompatImageView button2img;

  @NonNull
  public final AutoResizeTextView button2txt;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final AppCompatImageView decreaseQtt;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final AppCompatImageView increaseQtt;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout listViewContainer;

  /**
   * Is the root itself, cast in bind, so it and getRoot return one object.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final TextView quantityTxt;

  @NonNull
  public final RelativeLayout quantityView;

  private MenuComboDialogBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout button1,
      @NonNull AppCompatImageView button1img, @NonNull AutoResizeTextView button1txt,
      @NonNull LinearLayout button2, @NonNull AppCompatImageView button2img,
      @NonNull AutoResizeTextView button2txt, @NonNull LinearLayout buttons,
      @NonNull AppCompatImageView decreaseQtt, @NonNull FrameLayout fragment,
      @NonNull AppCompatImageView increaseQtt, @NonNull ListView listView,
      @NonNull LinearLayout listViewContainer, @NonNull RelativeLayout parentView,
      @NonNull TextView quantityTxt, @NonNull RelativeLayout quantityView) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button1img = button1img;
    this.button1txt = button1txt;
    this.button2 = button2;
    this.button2img = button2img;
    this.button2txt = button2txt;
    this.buttons = buttons;
    this.decreaseQtt = decreaseQtt;
    this.fragment = fragment;
    this.increaseQtt = increaseQtt;
    this.listView = listView;
    this.listViewContainer = listViewContainer;
    this.parentView = parentView;
    this.quantityTxt = quantityTxt;
    this.quantityView = quantityView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuComboDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are not resolved into LayoutParams at
    // inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuComboDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater create LayoutParams for that parent
    // type. The explicit addView below is the only attach, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.menu_combo_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuComboDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The lookups run in this order: twelve children, the root cast, then quantityTxt and
      // quantityView. For example, if only quantityView is missing, thirteen lookups and the cast
      // succeed first, and the exception then names R.id.quantityView.
      id = R.id.button1;
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button1img;
      AppCompatImageView button1img = ViewBindings.findChildViewById(rootView, id);
      if (button1img == null) {
        break missingId;
      }

      id = R.id.button1txt;
      // Each lookup's result is cast to the type of its variable. If the view under this id has
      // another type, the assignment throws ClassCastException instead of taking the break.
      AutoResizeTextView button1txt = ViewBindings.findChildViewById(rootView, id);
      if (button1txt == null) {
        break missingId;
      }

      id = R.id.button2;
      LinearLayout button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button2img;
      AppCompatImageView button2img = ViewBindings.findChildViewById(rootView, id);
      if (button2img == null) {
        break missingId;
      }

      id = R.id.button2txt;
      AutoResizeTextView button2txt = ViewBindings.findChildViewById(rootView, id);
      if (button2txt == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.decreaseQtt;
      AppCompatImageView decreaseQtt = ViewBindings.findChildViewById(rootView, id);
      if (decreaseQtt == null) {
        break missingId;
      }

      id = R.id.fragment;
      FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.increaseQtt;
      AppCompatImageView increaseQtt = ViewBindings.findChildViewById(rootView, id);
      if (increaseQtt == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.listViewContainer;
      LinearLayout listViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (listViewContainer == null) {
        break missingId;
      }

      // The cast sits before the quantity lookups. A root that is not a RelativeLayout throws
      // here, even if quantityTxt or quantityView would also be missing.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.quantityTxt;
      TextView quantityTxt = ViewBindings.findChildViewById(rootView, id);
      if (quantityTxt == null) {
        break missingId;
      }

      id = R.id.quantityView;
      RelativeLayout quantityView = ViewBindings.findChildViewById(rootView, id);
      if (quantityView == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order. Several are the same type, such as
      // button1img, button2img, decreaseQtt and increaseQtt, so swapping two of them would still
      // compile but put views in the wrong fields.
      return new MenuComboDialogBinding((RelativeLayout) rootView, button1, button1img, button1txt,
          button2, button2img, button2txt, buttons, decreaseQtt, fragment, increaseQtt, listView,
          listViewContainer, parentView, quantityTxt, quantityView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
