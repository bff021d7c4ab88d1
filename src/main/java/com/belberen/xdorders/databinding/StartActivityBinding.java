/*
 * Binds the start screen: an image view, a version text and three RoundedButtons held in one
 * LinearLayout. inflate or an outside caller supplies the root. bind checks six ids in declaration
 * order and returns a binding only when all are present, so the activity can wire its button
 * listeners without null checks.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.RoundedButton;

/**
 * Holds the views of R.layout.start_activity: the logo, the three RoundedButtons (users, settings,
 * start) and the version text. activityStart is the root itself.
 */
public final class StartActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityStart;

  @NonNull
  public final RoundedButton button1;

  @NonNull
  public final RoundedButton button2;

  @NonNull
  public final RoundedButton button3;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final TextView vText;

  private StartActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityStart, @NonNull RoundedButton button1,
      @NonNull RoundedButton button2, @NonNull RoundedButton button3, @NonNull LinearLayout buttons,
      @NonNull AppCompatImageView imageView, @NonNull TextView vText) {
    this.rootView = rootView;
    this.activityStart = activityStart;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.buttons = buttons;
    this.imageView = imageView;
    this.vText = vText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the RelativeLayout root itself. It is not the parent, which is
    // what bind must receive. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.start_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartActivityBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // Done before any lookup, so a root of the wrong type throws ClassCastException before a
      // missing child could be reported.
      RelativeLayout activityStart = (RelativeLayout) rootView;

      // The three buttons are checked in number order. For example, with button2 and vText both
      // gone, id stops at R.id.button2 and only that name is reported.
      id = R.id.button1;
      RoundedButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      RoundedButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      RoundedButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // vText is the last check, so reaching the return means all six lookups found a view.
      id = R.id.vText;
      TextView vText = ViewBindings.findChildViewById(rootView, id);
      if (vText == null) {
        break missingId;
      }

      return new StartActivityBinding((RelativeLayout) rootView, activityStart, button1, button2,
          button3, buttons, imageView, vText);
    }
    // id here is always one that failed a lookup, never the root's, because the root is only cast.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
