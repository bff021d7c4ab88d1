/*
 * Binds the users_griditems layout to typed fields for a SquareRelativeLayout, an image and a name
 * text. bind looks up three children by id. The rellayout field is not looked up; it is the root
 * itself, so it and getRoot return the same RelativeLayout. Inflation is detached by default, and
 * a missing child makes bind throw a NullPointerException that names it.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.SquareRelativeLayout;

public final class UsersGriditemsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SquareRelativeLayout rel1;

  /**
   * Same object as rootView; bind sets it from the root, never from an id lookup.
   */
  @NonNull
  public final RelativeLayout rellayout;

  @NonNull
  public final AppCompatImageView userImage;

  @NonNull
  public final TextView userName;

  private UsersGriditemsBinding(@NonNull RelativeLayout rootView,
      @NonNull SquareRelativeLayout rel1, @NonNull RelativeLayout rellayout,
      @NonNull AppCompatImageView userImage, @NonNull TextView userName) {
    this.rootView = rootView;
    this.rel1 = rel1;
    this.rellayout = rellayout;
    this.userImage = userImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsersGriditemsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller adds the returned root wherever it is used.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsersGriditemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the layout root rather than the parent.
    View root = inflater.inflate(R.layout.users_griditems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsersGriditemsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.rel1;
      SquareRelativeLayout rel1 = ViewBindings.findChildViewById(rootView, id);
      if (rel1 == null) {
        break missingId;
      }

      // Taking the root directly means this view cannot be reported missing. A root of another
      // type throws ClassCastException here, after rel1 has already been found.
      RelativeLayout rellayout = (RelativeLayout) rootView;

      id = R.id.userImage;
      AppCompatImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new UsersGriditemsBinding((RelativeLayout) rootView, rel1, rellayout, userImage,
          userName);
    }
    // id is rel1, userImage or userName, whichever lookup failed first in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
