/*
 * Binds the views of the ask_board_activity layout to typed fields so callers can reach each child
 * without repeated lookups. Both inflate overloads build the view tree and hand it to bind, which
 * searches the root for each required child by id. When all seven are found it builds the binding,
 * and otherwise it throws, naming the first id that was not found. The root view itself is cast to
 * RelativeLayout, so the layout's top element must be one.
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

public final class AskBoardActivityBinding implements ViewBinding {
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
   * Private, so bind is the only way to create an instance, and it passes only views it has
   * already checked for null.
   */
  private AskBoardActivityBinding(@NonNull RelativeLayout rootView,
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
  public static AskBoardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AskBoardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so its layout params apply to the root, but attaching is done by
    // hand below; when attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.ask_board_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskBoardActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so after a break id holds the first view not found,
    // checked in the order written here.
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

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a RelativeLayout.
      return new AskBoardActivityBinding((RelativeLayout) rootView, askTableDialog, button1,
          customActionBar, personsNumberInsert, tableInsert, tabsFragment, text);
    }
    // The numeric id is turned into its full resource name so the exception message says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
