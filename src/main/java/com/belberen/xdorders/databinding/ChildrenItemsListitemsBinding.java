/*
 * Holds the views of the children_items_listitems layout: a RelativeLayout root with three text
 * views (name, plutext, pvptext) and a LinearLayout named secondaryInfo. inflate builds the view
 * tree and hands it to bind, which looks up all four children by id in a fixed order and throws on
 * the first one not found. No field repeats the root, so getRoot alone exposes it.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class ChildrenItemsListitemsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView plutext;

  @NonNull
  public final TextView pvptext;

  @NonNull
  public final LinearLayout secondaryInfo;

  private ChildrenItemsListitemsBinding(@NonNull RelativeLayout rootView, @NonNull TextView name,
      @NonNull TextView plutext, @NonNull TextView pvptext,
      @NonNull LinearLayout secondaryInfo) {
    this.rootView = rootView;
    this.name = name;
    this.plutext = plutext;
    this.pvptext = pvptext;
    this.secondaryInfo = secondaryInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChildrenItemsListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChildrenItemsListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps the inflater from attaching. parent, when given, only shapes the root's
    // layout params, and the optional addView below does the attaching.
    View root = inflater.inflate(R.layout.children_items_listitems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChildrenItemsListitemsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.plutext;
      TextView plutext = ViewBindings.findChildViewById(rootView, id);
      if (plutext == null) {
        break missingId;
      }

      id = R.id.pvptext;
      TextView pvptext = ViewBindings.findChildViewById(rootView, id);
      if (pvptext == null) {
        break missingId;
      }

      id = R.id.secondaryInfo;
      LinearLayout secondaryInfo = ViewBindings.findChildViewById(rootView, id);
      if (secondaryInfo == null) {
        break missingId;
      }

      return new ChildrenItemsListitemsBinding((RelativeLayout) rootView, name, plutext, pvptext,
          secondaryInfo);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view rather than a number. With name and pvptext both absent, only name is reported, because
    // it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
