/*
 * Inflates or binds the voice control dialog layout and keeps typed references to its action bar,
 * progress bar, result text and toggle container. Both inflate overloads end in bind. bind finds
 * the four children in a fixed order and stops at the first absent one, reporting it by resource
 * name. The root must be a RelativeLayout because bind casts it.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.ActionBar;

public final class VoiceControlDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the ActionBar class from the pt.xd.xdmapi.views package, so the layout element with
   * this id must be of that class or a subclass.
   */
  @NonNull
  public final ActionBar actionBar;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final TextView returnedText;

  /**
   * Typed as a LinearLayout container, not a Button, so any click handling has to be attached to
   * the layout itself.
   */
  @NonNull
  public final LinearLayout toggleButton;

  private VoiceControlDialogBinding(@NonNull RelativeLayout rootView, @NonNull ActionBar actionBar,
      @NonNull ProgressBar progressBar1, @NonNull TextView returnedText,
      @NonNull LinearLayout toggleButton) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.progressBar1 = progressBar1;
    this.returnedText = returnedText;
    this.toggleButton = toggleButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoiceControlDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoiceControlDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached and attached afterwards only on request; passing attachToParent as
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.voice_control_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoiceControlDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run actionBar, progressBar1, returnedText, toggleButton; if both of the last two are
    // absent, only returnedText is named in the exception, because the first break ends the
    // search.
    missingId: {
      id = R.id.actionBar;
      ActionBar actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.returnedText;
      TextView returnedText = ViewBindings.findChildViewById(rootView, id);
      if (returnedText == null) {
        break missingId;
      }

      id = R.id.toggleButton;
      LinearLayout toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups succeed, so a missing child is reported
      // before a root of the wrong type is.
      return new VoiceControlDialogBinding((RelativeLayout) rootView, actionBar, progressBar1,
          returnedText, toggleButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
