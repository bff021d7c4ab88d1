/*
 * Binds the user_login_activity layout, a LinearLayout root, to typed fields for a custom action
 * bar, a grid view, a login button, a password box and a TextInputEditText password input. inflate
 * builds the tree detached unless asked to attach, then passes it to bind. bind checks the five
 * ids in order and builds the binding only when all are present. Any missing view ends in a
 * NullPointerException carrying that view's resource name.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class UserLoginActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final GridView gridView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final RelativeLayout passwordBox;

  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * Private; bind is the single place that supplies these references, after confirming that each
   * is non-null.
   */
  private UserLoginActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ActionBar customActionBar, @NonNull GridView gridView, @NonNull Button loginButton,
      @NonNull RelativeLayout passwordBox, @NonNull TextInputEditText passwordInput) {
    this.rootView = rootView;
    this.customActionBar = customActionBar;
    this.gridView = gridView;
    this.loginButton = loginButton;
    this.passwordBox = passwordBox;
    this.passwordInput = passwordInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserLoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserLoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; attaching is left to the check
    // below.
    View root = inflater.inflate(R.layout.user_login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserLoginActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // First of five lookups, so a tree missing several of these views reports the action bar
      // before any other.
      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      id = R.id.gridView;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.passwordBox;
      RelativeLayout passwordBox = ViewBindings.findChildViewById(rootView, id);
      if (passwordBox == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is handed a tree whose root is not a
      // LinearLayout.
      return new UserLoginActivityBinding((LinearLayout) rootView, customActionBar, gridView,
          loginButton, passwordBox, passwordInput);
    }
    // id is the first of the five that was not found, such as R.id.loginButton when the action bar
    // and grid exist but the button does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
