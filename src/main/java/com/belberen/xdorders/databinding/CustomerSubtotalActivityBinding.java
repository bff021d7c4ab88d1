/*
 * Views of the customer_subtotal_activity layout, reached through typed fields. The RelativeLayout
 * root holds an ActionBar and a NonSwipeableViewPager from pt.xd.xdmapi.views, a queueStatus text
 * view, an image view, a RelativeLayout named end, and LinearLayouts button1, button2 and buttons.
 * It also holds image and text views button1img, button1txt, button2img and button2txt. Callers
 * inflate the layout or bind an existing root, and bind resolves these twelve children by id in a
 * fixed order, throwing on the first one absent. parentView repeats the root.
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

import pt.xd.xdmapi.views.ActionBar;
import pt.xd.xdmapi.views.NonSwipeableViewPager;

public final class CustomerSubtotalActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * button1 is a LinearLayout. button1img and button1txt are held as separate fields, so each must
   * be updated on its own.
   */
  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final AppCompatImageView button1img;

  @NonNull
  public final TextView button1txt;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final AppCompatImageView button2img;

  @NonNull
  public final TextView button2txt;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final RelativeLayout end;

  @NonNull
  public final AppCompatImageView imageView;

  /**
   * Typed as NonSwipeableViewPager, so a view of another class under this id fails with
   * ClassCastException at lookup, not with the missing-view error.
   */
  @NonNull
  public final NonSwipeableViewPager pager;

  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final TextView queueStatus;

  private CustomerSubtotalActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout button1, @NonNull AppCompatImageView button1img,
      @NonNull TextView button1txt, @NonNull LinearLayout button2,
      @NonNull AppCompatImageView button2img, @NonNull TextView button2txt,
      @NonNull LinearLayout buttons, @NonNull ActionBar customActionBar,
      @NonNull RelativeLayout end, @NonNull AppCompatImageView imageView,
      @NonNull NonSwipeableViewPager pager, @NonNull RelativeLayout parentView,
      @NonNull TextView queueStatus) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button1img = button1img;
    this.button1txt = button1txt;
    this.button2 = button2;
    this.button2img = button2img;
    this.button2txt = button2txt;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.end = end;
    this.imageView = imageView;
    this.pager = pager;
    this.parentView = parentView;
    this.queueStatus = queueStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerSubtotalActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving placement of the returned root to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerSubtotalActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate from attaching. The check below attaches only on request, and passing
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.customer_subtotal_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerSubtotalActivityBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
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
      TextView button1txt = ViewBindings.findChildViewById(rootView, id);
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
      TextView button2txt = ViewBindings.findChildViewById(rootView, id);
      if (button2txt == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      id = R.id.end;
      RelativeLayout end = ViewBindings.findChildViewById(rootView, id);
      if (end == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.pager;
      NonSwipeableViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Cast rather than looked up, so parentView never reaches the missing-view path. queueStatus
      // is still checked after it.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.queueStatus;
      TextView queueStatus = ViewBindings.findChildViewById(rootView, id);
      if (queueStatus == null) {
        break missingId;
      }

      // Twelve looked-up children plus the root twice, once as rootView and once as parentView,
      // make the fourteen constructor arguments.
      return new CustomerSubtotalActivityBinding((RelativeLayout) rootView, button1, button1img,
          button1txt, button2, button2img, button2txt, buttons, customActionBar, end, imageView, pager,
          parentView, queueStatus);
    }
    // id is the lookup that broke out. For example, a layout lacking both pager and queueStatus
    // reports pager, which is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
