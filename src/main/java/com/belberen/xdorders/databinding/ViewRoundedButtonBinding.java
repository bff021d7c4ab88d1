/*
 * Inflates or binds the rounded button layout and keeps typed references to its image and text
 * children. Both inflate overloads end in bind. bind checks the two child ids in order and throws
 * a NullPointerException naming the first one missing. The root is cast to RelativeLayout and
 * serves both as getRoot and as the button field.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class ViewRoundedButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout button;

  @NonNull
  public final AppCompatImageView buttonimg;

  /**
   * Typed as plain View, so whatever view class carries this id in the layout is accepted without
   * a cast.
   */
  @NonNull
  public final View buttontxt;

  private ViewRoundedButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout button, @NonNull AppCompatImageView buttonimg,
      @NonNull View buttontxt) {
    this.rootView = rootView;
    this.button = button;
    this.buttonimg = buttonimg;
    this.buttontxt = buttontxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRoundedButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRoundedButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and only adds the view to parent when asked, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_rounded_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRoundedButtonBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The button is the root itself, so there is no lookup and no missing-id check; a root that
      // is not a RelativeLayout throws ClassCastException here.
      RelativeLayout button = (RelativeLayout) rootView;

      id = R.id.buttonimg;
      AppCompatImageView buttonimg = ViewBindings.findChildViewById(rootView, id);
      if (buttonimg == null) {
        break missingId;
      }

      id = R.id.buttontxt;
      View buttontxt = ViewBindings.findChildViewById(rootView, id);
      if (buttontxt == null) {
        break missingId;
      }

      return new ViewRoundedButtonBinding((RelativeLayout) rootView, button, buttonimg, buttontxt);
    }
    // Reached only through a break, with id set to the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
