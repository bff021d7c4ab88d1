/*
 * Binds the complements_listitems layout: a RelativeLayout root with a check box, a counter text
 * view, two image views named decreaseQtt and increaseQtt, and an inner RelativeLayout rel2. The
 * inflate overloads create the tree and pass it to bind, which resolves the five children by id in
 * declaration order. The constructor is private, so each instance comes from bind with every field
 * set to a non-null view.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class ComplementsListitemsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView counter;

  @NonNull
  public final AppCompatImageView decreaseQtt;

  @NonNull
  public final AppCompatImageView increaseQtt;

  @NonNull
  public final RelativeLayout rel2;

  private ComplementsListitemsBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox checkBox, @NonNull TextView counter,
      @NonNull AppCompatImageView decreaseQtt, @NonNull AppCompatImageView increaseQtt,
      @NonNull RelativeLayout rel2) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.counter = counter;
    this.decreaseQtt = decreaseQtt;
    this.increaseQtt = increaseQtt;
    this.rel2 = rel2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplementsListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is built without a container's layout params and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplementsListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.complements_listitems, parent, false);
    // Attaching only after inflating with false leaves the choice to the caller. A null parent
    // with true fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplementsListitemsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.decreaseQtt;
      AppCompatImageView decreaseQtt = ViewBindings.findChildViewById(rootView, id);
      if (decreaseQtt == null) {
        break missingId;
      }

      id = R.id.increaseQtt;
      AppCompatImageView increaseQtt = ViewBindings.findChildViewById(rootView, id);
      if (increaseQtt == null) {
        break missingId;
      }

      id = R.id.rel2;
      RelativeLayout rel2 = ViewBindings.findChildViewById(rootView, id);
      if (rel2 == null) {
        break missingId;
      }

      // The root is cast, not looked up. A layout whose root is not a RelativeLayout throws
      // ClassCastException here even after all five children were found.
      return new ComplementsListitemsBinding((RelativeLayout) rootView, checkBox, counter,
          decreaseQtt, increaseQtt, rel2);
    }
    // Reached only through a break, so id holds the first missing one. With counter and rel2 both
    // absent, counter is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
