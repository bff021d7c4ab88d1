/*
 * Binds the prompt_item_info layout, whose top view is a LinearLayout, to typed references for
 * twenty child views found by ID plus the root itself. inflate builds the tree and passes it to
 * bind. bind checks each child in a fixed order, breaks out on the first one absent and throws
 * with that view's resource name; it constructs an instance only when every check passes. The root
 * is exposed twice, through getRoot and the layoutRoot field, which point to the same object.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

public final class PromptItemInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView button1;

  @NonNull
  public final AppCompatImageView button2;

  @NonNull
  public final AppCompatImageView button3;

  @NonNull
  public final AppCompatImageView button4;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final LinearLayout buttons2;

  @NonNull
  public final AppCompatImageView editButton;

  @NonNull
  public final EditText editText1;

  @NonNull
  public final EditText editText2;

  @NonNull
  public final EditText editText3;

  @NonNull
  public final AppCompatImageView itemIcon;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  /**
   * Same object as rootView and getRoot(). It is taken from the root itself rather than looked up,
   * because child lookups never match the root.
   */
  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RelativeLayout rellayout;

  @NonNull
  public final RelativeLayout rellayout2;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * Arguments come in the same order as the fields, with layoutRoot passed as the same object as
   * rootView. All are non-null when bind reaches this call.
   */
  private PromptItemInfoBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView button1,
      @NonNull AppCompatImageView button2, @NonNull AppCompatImageView button3,
      @NonNull AppCompatImageView button4, @NonNull LinearLayout buttons,
      @NonNull LinearLayout buttons2, @NonNull AppCompatImageView editButton,
      @NonNull EditText editText1, @NonNull EditText editText2, @NonNull EditText editText3,
      @NonNull AppCompatImageView itemIcon, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull TextView label3, @NonNull LinearLayout layoutRoot, @NonNull ListView listView,
      @NonNull RelativeLayout rellayout, @NonNull RelativeLayout rellayout2,
      @NonNull TextView textView1, @NonNull TextView textView2, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.buttons = buttons;
    this.buttons2 = buttons2;
    this.editButton = editButton;
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.editText3 = editText3;
    this.itemIcon = itemIcon;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.layoutRoot = layoutRoot;
    this.listView = listView;
    this.rellayout = rellayout;
    this.rellayout2 = rellayout2;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the new root detached, with no container layout params.
   */
  @NonNull
  public static PromptItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromptItemInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root, which bind needs. A
    // non-null parent still supplies its kind of layout params.
    View root = inflater.inflate(R.layout.prompt_item_info, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptItemInfoBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // id is overwritten before each lookup, so after a break it holds the ID that was not found.
    // If editText2 and listView were both absent, the message would name editText2 because it is
    // checked first.
    missingId: {
      id = R.id.button1;
      // Searches only the views below rootView. If the ID exists but belongs to a view of another
      // class, this assignment throws ClassCastException instead of returning null.
      AppCompatImageView button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      AppCompatImageView button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      AppCompatImageView button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      AppCompatImageView button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.buttons2;
      LinearLayout buttons2 = ViewBindings.findChildViewById(rootView, id);
      if (buttons2 == null) {
        break missingId;
      }

      id = R.id.editButton;
      AppCompatImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.editText1;
      EditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = R.id.editText2;
      EditText editText2 = ViewBindings.findChildViewById(rootView, id);
      if (editText2 == null) {
        break missingId;
      }

      id = R.id.editText3;
      EditText editText3 = ViewBindings.findChildViewById(rootView, id);
      if (editText3 == null) {
        break missingId;
      }

      // The field name itemIcon differs from the resource ID item_icon, so a search for one name
      // does not find the other.
      id = R.id.item_icon;
      AppCompatImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label3;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      // This is not a lookup, so it cannot fail and leaves id unchanged. A root that is not a
      // LinearLayout throws ClassCastException here, before the remaining six lookups run.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.rellayout;
      RelativeLayout rellayout = ViewBindings.findChildViewById(rootView, id);
      if (rellayout == null) {
        break missingId;
      }

      id = R.id.rellayout2;
      RelativeLayout rellayout2 = ViewBindings.findChildViewById(rootView, id);
      if (rellayout2 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // This is the last check, and getting past it means all twenty children were found.
      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // rootView is cast again for the root field. It already passed the same cast above, so this
      // one cannot fail.
      return new PromptItemInfoBinding((LinearLayout) rootView, button1, button2, button3,
          button4, buttons, buttons2, editButton, editText1, editText2, editText3, itemIcon,
          label1, label2, label3, layoutRoot, listView, rellayout, rellayout2, textView1, textView2,
          textView3);
    }
    // getResourceName returns a package:type/entry string, such as
    // com.belberen.xdorders:id/rellayout2, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
