/*
 * Binds a layout whose LinearLayout root holds a single ExpandableListView. inflate builds the
 * tree and passes the root to bind. bind returns a binding only when expListView is found among
 * the root's descendants, and otherwise throws a NullPointerException carrying its resource name.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class ExplistItemsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExpandableListView expListView;

  private ExplistItemsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ExpandableListView expListView) {
    this.rootView = rootView;
    this.expListView = expListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExplistItemsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExplistItemsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.explist_items_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExplistItemsFragmentBinding bind(@NonNull View rootView) {
    // id holds the last id tried so the code after the labeled block can name it; here that can
    // only be expListView.
    int id;
    missingId: {
      id = R.id.expListView;
      ExpandableListView expListView = ViewBindings.findChildViewById(rootView, id);
      if (expListView == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new ExplistItemsFragmentBinding((LinearLayout) rootView, expListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
