/*
 * Holds typed references to the seven named child views of the pick-board screen layout, whose top
 * view is a RelativeLayout. The one-argument inflate delegates to the three-argument one, which
 * builds the tree and hands it to bind. bind resolves every child by ID in a fixed order and
 * throws on the first one absent, so a constructed instance never holds a null field. The public
 * fields are final and assigned once in the private constructor.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class PickBoardActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout askTableDialog;

  @NonNull
  public final CardView button1;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final EditText personsNumberInsert;

  @NonNull
  public final EditText tableInsert;

  @NonNull
  public final FrameLayout tabsFragment;

  @NonNull
  public final TextView text;

  /**
   * Reached only from bind, after every lookup has succeeded, so each argument is non-null.
   */
  private PickBoardActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout askTableDialog, @NonNull CardView button1,
      @NonNull ActionBar customActionBar, @NonNull EditText personsNumberInsert,
      @NonNull EditText tableInsert, @NonNull FrameLayout tabsFragment, @NonNull TextView text) {
    this.rootView = rootView;
    this.askTableDialog = askTableDialog;
    this.button1 = button1;
    this.customActionBar = customActionBar;
    this.personsNumberInsert = personsNumberInsert;
    this.tableInsert = tableInsert;
    this.tabsFragment = tabsFragment;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickBoardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickBoardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than the
    // parent. bind below needs that root.
    View root = inflater.inflate(R.layout.pick_board_activity, parent, false);
    // Attaching afterwards keeps the returned view the layout root. A null parent with
    // attachToParent true fails here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickBoardActivityBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Checks go in field order, and id is reassigned before each lookup so the code after the
    // block knows which one failed. For example, a layout lacking both tableInsert and text
    // reports tableInsert.
    missingId: {
      id = R.id.askTableDialog;
      RelativeLayout askTableDialog = ViewBindings.findChildViewById(rootView, id);
      if (askTableDialog == null) {
        break missingId;
      }

      id = R.id.button1;
      CardView button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      id = R.id.personsNumberInsert;
      EditText personsNumberInsert = ViewBindings.findChildViewById(rootView, id);
      if (personsNumberInsert == null) {
        break missingId;
      }

      id = R.id.tableInsert;
      EditText tableInsert = ViewBindings.findChildViewById(rootView, id);
      if (tableInsert == null) {
        break missingId;
      }

      id = R.id.tabsFragment;
      FrameLayout tabsFragment = ViewBindings.findChildViewById(rootView, id);
      if (tabsFragment == null) {
        break missingId;
      }

      // This is the last check, and passing it means all seven views were found.
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a RelativeLayout, since getRoot
      // promises that type.
      return new PickBoardActivityBinding((RelativeLayout) rootView, askTableDialog, button1,
          customActionBar, personsNumberInsert, tableInsert, tabsFragment, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
