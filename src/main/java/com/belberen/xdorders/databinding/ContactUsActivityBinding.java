/*
 * Exposes the views of the contact_us_activity layout: a LinearLayout root with an ActionBar from
 * pt.xd.xdmapi.views and two text views, contactEmailContent and contactWebsiteContent. Callers
 * inflate the layout or bind an existing root. Either way, bind checks the three children in the
 * order email, action bar, website and stops at the first missing one.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class ContactUsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactEmailContent;

  @NonNull
  public final ActionBar contactUsActionBar;

  @NonNull
  public final TextView contactWebsiteContent;

  private ContactUsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactEmailContent, @NonNull ActionBar contactUsActionBar,
      @NonNull TextView contactWebsiteContent) {
    this.rootView = rootView;
    this.contactEmailContent = contactEmailContent;
    this.contactUsActionBar = contactUsActionBar;
    this.contactWebsiteContent = contactWebsiteContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactUsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactUsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent when one is passed, but it is attached only if
    // attachToParent asks for it below.
    View root = inflater.inflate(R.layout.contact_us_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactUsActivityBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      id = R.id.contactEmailContent;
      TextView contactEmailContent = ViewBindings.findChildViewById(rootView, id);
      if (contactEmailContent == null) {
        break missingId;
      }

      id = R.id.contactUsActionBar;
      // findChildViewById returns the view typed as the receiving variable. A view with this id
      // but of another type therefore fails with ClassCastException rather than reaching the null
      // check.
      ActionBar contactUsActionBar = ViewBindings.findChildViewById(rootView, id);
      if (contactUsActionBar == null) {
        break missingId;
      }

      id = R.id.contactWebsiteContent;
      TextView contactWebsiteContent = ViewBindings.findChildViewById(rootView, id);
      if (contactWebsiteContent == null) {
        break missingId;
      }

      return new ContactUsActivityBinding((LinearLayout) rootView, contactEmailContent,
          contactUsActionBar, contactWebsiteContent);
    }
    // The message carries the full resource name of the first id not found. For example, when only
    // contactUsActionBar is missing, the message names the action bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
