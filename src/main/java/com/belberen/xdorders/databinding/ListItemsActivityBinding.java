/*
 * Builds a typed view holder for the list_items_activity layout: a list, a row of buttons, a
 * custom action bar and a search bar made of an image and an EditText. inflate creates the view
 * tree and passes it to bind. bind checks seven required children one by one, stopping at the
 * first missing one, then builds the immutable binding through the private constructor. Callers
 * reach the layout's root through getRoot, which returns the same RelativeLayout that parentView
 * holds.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class ListItemsActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout button1;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ActionBar customActionBar;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final RelativeLayout searchBar;

  @NonNull
  public final AppCompatImageView searchBarImg;

  @NonNull
  public final EditText searchBarTxt;

  private ListItemsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout button1, @NonNull LinearLayout buttons,
      @NonNull ActionBar customActionBar, @NonNull ListView listView,
      @NonNull RelativeLayout parentView, @NonNull RelativeLayout searchBar,
      @NonNull AppCompatImageView searchBarImg, @NonNull EditText searchBarTxt) {
    this.rootView = rootView;
    this.button1 = button1;
    this.buttons = buttons;
    this.customActionBar = customActionBar;
    this.listView = listView;
    this.parentView = parentView;
    this.searchBar = searchBar;
    this.searchBarImg = searchBarImg;
    this.searchBarTxt = searchBarTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's LayoutParams from, so layout_
    // attributes on the root element have no effect until something adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_items_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button1;
      LinearLayout button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.customActionBar;
      ActionBar customActionBar = ViewBindings.findChildViewById(rootView, id);
      if (customActionBar == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // This cast runs before the three search-bar lookups. A root that is not a RelativeLayout
      // therefore throws ClassCastException here, even when one of the later views is also
      // missing.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.searchBar;
      RelativeLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchBar_img;
      AppCompatImageView searchBarImg = ViewBindings.findChildViewById(rootView, id);
      if (searchBarImg == null) {
        break missingId;
      }

      id = R.id.searchBar_txt;
      // findChildViewById returns whatever type the assignment asks for. If the view with this id
      // is not an EditText, the assignment itself throws ClassCastException rather than breaking
      // out.
      EditText searchBarTxt = ViewBindings.findChildViewById(rootView, id);
      if (searchBarTxt == null) {
        break missingId;
      }

      return new ListItemsActivityBinding((RelativeLayout) rootView, button1, buttons,
          customActionBar, listView, parentView, searchBar, searchBarImg, searchBarTxt);
    }
    // getResourceName gives the full package:type/entry form of the id, so the message identifies
    // which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
