/*
 * Wraps one inflated inside_menu_activity layout and holds typed references to its views, so
 * callers reach them without repeated id lookups. A caller either uses one of the two inflate
 * methods, which both end in bind, or passes an already inflated root to bind directly. bind looks
 * up each required view by id in a fixed order and throws on the first one absent, so an instance
 * that gets built holds no null view. Every reference is final and set once in the private
 * constructor, and getRoot returns that same root each time.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.AutoResizeTextView;

public final class InsideMenuActivityBinding implements ViewBinding {
  /**
   * Root view as passed to bind; it is private and exposed through getRoot with its concrete
   * RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout button10;

  @NonNull
  public final RelativeLayout button12;

  @NonNull
  public final RelativeLayout button13;

  @NonNull
  public final TextView countMessages;

  @NonNull
  public final TextView countOnQueue;

  @NonNull
  public final TextView countOrders;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final AppCompatImageView messagesImage;

  @NonNull
  public final AutoResizeTextView messagesText;

  @NonNull
  public final AppCompatImageView ordersImage;

  @NonNull
  public final AutoResizeTextView ordersText;

  /**
   * Same object as the root, not a separate child: bind assigns it by casting the root view rather
   * than finding it by id.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final AppCompatImageView queueImage;

  @NonNull
  public final RelativeLayout statusbar;

  @NonNull
  public final RelativeLayout statusbarLeftside;

  @NonNull
  public final LinearLayout statusbarRightside;

  @NonNull
  public final AppCompatImageView userImage;

  @NonNull
  public final AutoResizeTextView userName;

  /**
   * Only bind calls this constructor, and only after every lookup has returned a view, which is
   * what backs the NonNull markings on the fields.
   */
  private InsideMenuActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout button10, @NonNull RelativeLayout button12,
      @NonNull RelativeLayout button13, @NonNull TextView countMessages,
      @NonNull TextView countOnQueue, @NonNull TextView countOrders, @NonNull FrameLayout fragment,
      @NonNull AppCompatImageView messagesImage, @NonNull AutoResizeTextView messagesText,
      @NonNull AppCompatImageView ordersImage, @NonNull AutoResizeTextView ordersText,
      @NonNull RelativeLayout parentView, @NonNull AppCompatImageView queueImage,
      @NonNull RelativeLayout statusbar, @NonNull RelativeLayout statusbarLeftside,
      @NonNull LinearLayout statusbarRightside, @NonNull AppCompatImageView userImage,
      @NonNull AutoResizeTextView userName) {
    this.rootView = rootView;
    this.button10 = button10;
    this.button12 = button12;
    this.button13 = button13;
    this.countMessages = countMessages;
    this.countOnQueue = countOnQueue;
    this.countOrders = countOrders;
    this.fragment = fragment;
    this.messagesImage = messagesImage;
    this.messagesText = messagesText;
    this.ordersImage = ordersImage;
    this.ordersText = ordersText;
    this.parentView = parentView;
    this.queueImage = queueImage;
    this.statusbar = statusbar;
    this.statusbarLeftside = statusbarLeftside;
    this.statusbarRightside = statusbarRightside;
    this.userImage = userImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * parent.
   */
  @NonNull
  public static InsideMenuActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InsideMenuActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching: with true the inflater would return the parent instead of
    // the layout's own root, and bind needs that root. The parent is still passed so its layout
    // params are created for the root.
    View root = inflater.inflate(R.layout.inside_menu_activity, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing required view, or ClassCastException if
   * rootView is not a RelativeLayout.
   */
  @NonNull
  public static InsideMenuActivityBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order of these checks decides which id is reported when several views are missing;
      // with both button12 and countOrders absent, only button12 is named.
      id = R.id.button10;
      RelativeLayout button10 = ViewBindings.findChildViewById(rootView, id);
      if (button10 == null) {
        break missingId;
      }

      id = R.id.button12;
      RelativeLayout button12 = ViewBindings.findChildViewById(rootView, id);
      if (button12 == null) {
        break missingId;
      }

      id = R.id.button13;
      RelativeLayout button13 = ViewBindings.findChildViewById(rootView, id);
      if (button13 == null) {
        break missingId;
      }

      id = R.id.countMessages;
      TextView countMessages = ViewBindings.findChildViewById(rootView, id);
      if (countMessages == null) {
        break missingId;
      }

      id = R.id.countOnQueue;
      TextView countOnQueue = ViewBindings.findChildViewById(rootView, id);
      if (countOnQueue == null) {
        break missingId;
      }

      id = R.id.countOrders;
      TextView countOrders = ViewBindings.findChildViewById(rootView, id);
      if (countOrders == null) {
        break missingId;
      }

      id = R.id.fragment;
      FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.messagesImage;
      AppCompatImageView messagesImage = ViewBindings.findChildViewById(rootView, id);
      if (messagesImage == null) {
        break missingId;
      }

      id = R.id.messagesText;
      AutoResizeTextView messagesText = ViewBindings.findChildViewById(rootView, id);
      if (messagesText == null) {
        break missingId;
      }

      id = R.id.ordersImage;
      AppCompatImageView ordersImage = ViewBindings.findChildViewById(rootView, id);
      if (ordersImage == null) {
        break missingId;
      }

      id = R.id.ordersText;
      AutoResizeTextView ordersText = ViewBindings.findChildViewById(rootView, id);
      if (ordersText == null) {
        break missingId;
      }

      // Cast part way through the sequence rather than looked up; if the root is not a
      // RelativeLayout this throws ClassCastException before queueImage and the views after it are
      // checked.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.queueImage;
      AppCompatImageView queueImage = ViewBindings.findChildViewById(rootView, id);
      if (queueImage == null) {
        break missingId;
      }

      id = R.id.statusbar;
      RelativeLayout statusbar = ViewBindings.findChildViewById(rootView, id);
      if (statusbar == null) {
        break missingId;
      }

      id = R.id.statusbar_leftside;
      RelativeLayout statusbarLeftside = ViewBindings.findChildViewById(rootView, id);
      if (statusbarLeftside == null) {
        break missingId;
      }

      id = R.id.statusbar_rightside;
      LinearLayout statusbarRightside = ViewBindings.findChildViewById(rootView, id);
      if (statusbarRightside == null) {
        break missingId;
      }

      id = R.id.userImage;
      AppCompatImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userName;
      AutoResizeTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the root is cast again here, so
      // rootView and parentView refer to the same object.
      return new InsideMenuActivityBinding((RelativeLayout) rootView, button10, button12, button13,
          countMessages, countOnQueue, countOrders, fragment, messagesImage, messagesText,
          ordersImage, ordersText, parentView, queueImage, statusbar, statusbarLeftside,
          statusbarRightside, userImage, userName);
    }
    // id still holds the last id tried, which is the one that failed; getResourceName turns it
    // into a name of the form package:id/entry, ending in id/userName when userName is the only
    // view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
