/*
 * Wraps one inflated items_griditems layout whose root is a SquareRelativeLayout, giving typed
 * access to an image, a resizing text, an overlay layout and two text views. inflate creates the
 * tree and passes its root to bind. bind finds the five child views by id, throws on the first
 * absent one, and takes rel1 from the root itself.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.AutoResizeTextView;
import pt.xd.xdmapi.views.SquareRelativeLayout;

public final class ItemsGriditemsBinding implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final AppCompatImageView backgroundImage;

  @NonNull
  public final AutoResizeTextView name;

  @NonNull
  public final RelativeLayout overlay;

  @NonNull
  public final TextView plutext;

  @NonNull
  public final TextView pvptext;

  /**
   * Same object as the root; bind casts the root rather than looking this up.
   */
  @NonNull
  public final SquareRelativeLayout rel1;

  /**
   * Called only from bind, after all five child lookups have succeeded.
   */
  private ItemsGriditemsBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull AppCompatImageView backgroundImage, @NonNull AutoResizeTextView name,
      @NonNull RelativeLayout overlay, @NonNull TextView plutext, @NonNull TextView pvptext,
      @NonNull SquareRelativeLayout rel1) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.name = name;
    this.overlay = overlay;
    this.plutext = plutext;
    this.pvptext = pvptext;
    this.rel1 = rel1;
  }

  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemsGriditemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemsGriditemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the item root so bind can cast it; attaching, when asked for,
    // follows.
    View root = inflater.inflate(R.layout.items_griditems, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for a missing child, or ClassCastException when rootView is not a
   * SquareRelativeLayout.
   */
  @NonNull
  public static ItemsGriditemsBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.backgroundImage;
      AppCompatImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.name;
      AutoResizeTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.overlay;
      RelativeLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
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

      // A wrong root type is detected only after all five children were found.
      SquareRelativeLayout rel1 = (SquareRelativeLayout) rootView;

      return new ItemsGriditemsBinding((SquareRelativeLayout) rootView, backgroundImage, name,
          overlay, plutext, pvptext, rel1);
    }
    // id is the last one tried; with backgroundImage present and name absent, the message ends in
    // id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
