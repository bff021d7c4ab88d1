/*
 * Binds an entity list row: a RelativeLayout root with two TextViews, entityId and entityName.
 * inflate builds the row from its layout resource, optionally adds it to a parent, and hands the
 * root to bind, which returns a binding only when both views are found.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class EntitiesListitemsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView entityId;

  @NonNull
  public final TextView entityName;

  private EntitiesListitemsBinding(@NonNull RelativeLayout rootView, @NonNull TextView entityId,
      @NonNull TextView entityName) {
    this.rootView = rootView;
    this.entityId = entityId;
    this.entityName = entityName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EntitiesListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EntitiesListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false gives the row layout parameters from that parent
    // without adding it, which suits containers that add their children themselves.
    View root = inflater.inflate(R.layout.entities_listitems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntitiesListitemsBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first missing one breaks out with its id.
    int id;
    // entityId is checked before entityName, so when both are absent the exception names entityId.
    missingId: {
      id = R.id.entityId;
      TextView entityId = ViewBindings.findChildViewById(rootView, id);
      if (entityId == null) {
        break missingId;
      }

      id = R.id.entityName;
      TextView entityName = ViewBindings.findChildViewById(rootView, id);
      if (entityName == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a RelativeLayout throws
      // ClassCastException only after both lookups succeed.
      return new EntitiesListitemsBinding((RelativeLayout) rootView, entityId, entityName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
