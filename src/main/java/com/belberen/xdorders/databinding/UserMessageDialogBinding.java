/*
 * Binds the user_message_dialog layout, a RelativeLayout root, to typed fields. They cover an
 * action bar, LinearLayouts named button1, button2 and buttons, a text input with its holder, and
 * a list view. Either inflate overload builds the tree, unattached by default, and passes it to
 * bind. bind resolves the seven child ids in order and reports the first missing one. Fields are
 * final and set once, so a binding always refers to the views of one inflated tree.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class UserMessageDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ActionBar actionBar;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout button2;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final LinearLayout inputTextHolder;

  @NonNull
  public final ListView listView;

  /**
   * Called only from bind after every lookup succeeded, so each argument is non-null.
   */
  private UserMessageDialogBinding(@NonNull RelativeLayout rootView, @NonNull ActionBar actionBar,
      @NonNull LinearLayout button1, @NonNull LinearLayout button2, @NonNull LinearLayout buttons,
      @NonNull EditText inputText, @NonNull LinearLayout inputTextHolder,
      @NonNull ListView listView) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.button1 = button1;
    this.button2 = button2;
    this.buttons = buttons;
    this.inputText = inputText;
    this.inputTextHolder = inputTextHolder;
    this.listView = listView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserMessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached for the caller to attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserMessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so bind receives the layout root; addView below does the
    // attaching when requested.
    View root = inflater.inflate(R.layout.user_message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserMessageDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The first lookup; a failure here means none of the later views are checked.
      id = R.id.actionBar;
      ActionBar actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.button1;
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      LinearLayout button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.inputText;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.inputTextHolder;
      LinearLayout inputTextHolder = ViewBindings.findChildViewById(rootView, id);
      if (inputTextHolder == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Cast throws ClassCastException if bind receives a tree whose root is not a RelativeLayout.
      return new UserMessageDialogBinding((RelativeLayout) rootView, actionBar, button1, button2,
          buttons, inputText, inputTextHolder, listView);
    }
    // Example: a layout lacking only listView gets through six lookups and reports R.id.listView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
