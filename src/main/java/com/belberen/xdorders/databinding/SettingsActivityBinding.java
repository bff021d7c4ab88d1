/*
 * Binds the settings screen's root layout and gives the activity its custom ActionBar and a
 * FrameLayout container, both found by id under the root. The root needs no lookup of its own;
 * bind only casts it, so the two lookups are the only checks that can report a missing view.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

/**
 * Holds the views of R.layout.settings_activity: the ActionBar and the container that receives the
 * preference fragment. settingsContainer is the root itself.
 */
public final class SettingsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final LinearLayout settingsContainer;

  private SettingsActivityBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container,
      @NonNull ActionBar customActionBar, @NonNull LinearLayout settingsContainer) {
    this.rootView = rootView;
    this.container = container;
    this.customActionBar = customActionBar;
    this.settingsContainer = settingsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the LinearLayout root that bind casts. The parent, if any, only
    // supplies layout params until addView runs.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out to the error below, with its id in "id".
    int id;
    // container is checked before customActionBar, so when both are absent the error names
    // container.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      // Cast, not looked up, because findChildViewById never matches rootView itself. A root of
      // another type throws ClassCastException.
      LinearLayout settingsContainer = (LinearLayout) rootView;

      return new SettingsActivityBinding((LinearLayout) rootView, container, customActionBar,
          settingsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
