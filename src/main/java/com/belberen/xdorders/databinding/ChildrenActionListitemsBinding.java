/*
 * Typed access to the views of the children_action_listitems layout: a LinearLayout root with two
 * buttons and a text view named errordesc. Both inflate overloads end in bind, which finds each
 * child by id and throws on the first one absent, so a binding never holds a null view. The parent
 * field is the root itself, so it and getRoot return one object.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class ChildrenActionListitemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final TextView errordesc;

  @NonNull
  public final LinearLayout parent;

  private ChildrenActionListitemsBinding(@NonNull LinearLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull TextView errordesc, @NonNull LinearLayout parent) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.errordesc = errordesc;
    this.parent = parent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChildrenActionListitemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChildrenActionListitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root layout params that fit it.
    // Attaching is left to the check below, which throws NullPointerException if attachToParent is
    // true but parent is null.
    View root = inflater.inflate(R.layout.children_action_listitems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChildrenActionListitemsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.errordesc;
      TextView errordesc = ViewBindings.findChildViewById(rootView, id);
      if (errordesc == null) {
        break missingId;
      }

      // parent is the root itself cast to LinearLayout, not a looked-up child. A different root
      // type makes this cast throw ClassCastException.
      LinearLayout parent = (LinearLayout) rootView;

      return new ChildrenActionListitemsBinding((LinearLayout) rootView, button1, button2, errordesc,
          parent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
