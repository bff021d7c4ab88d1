/*
 * Binds a menu layout with a LinearLayout root that holds four RoundedButton views, some optional
 * containers and an optional reprint button. bind stops with the id of the first missing button
 * among button1 to button4. It then fetches the optional views without checks, so those fields may
 * be null and callers must test them before use. The root is also exposed as the buttons field.
 */
package com.belberen.xdorders.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.RoundedButton;

public final class InsideMenu7Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedButton button1;

  @NonNull
  public final RoundedButton button2;

  @NonNull
  public final RoundedButton button3;

  @NonNull
  public final RoundedButton button4;

  @NonNull
  public final LinearLayout buttons;

  @Nullable
  public final LinearLayout linLayout1;

  @Nullable
  public final LinearLayout linLayout2;

  @Nullable
  public final LinearLayout linearLayout1;

  @Nullable
  public final LinearLayout linearLayout2;

  /**
   * Null unless the layout contains a view with id reprint_menu_rounded_button, so callers must
   * check it before attaching listeners or changing it.
   */
  @Nullable
  public final RoundedButton reprintMenuRoundedButton;

  private InsideMenu7Binding(@NonNull LinearLayout rootView, @NonNull RoundedButton button1,
      @NonNull RoundedButton button2, @NonNull RoundedButton button3,
      @NonNull RoundedButton button4, @NonNull LinearLayout buttons,
      @Nullable LinearLayout linLayout1, @Nullable LinearLayout linLayout2,
      @Nullable LinearLayout linearLayout1, @Nullable LinearLayout linearLayout2,
      @Nullable RoundedButton reprintMenuRoundedButton) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.buttons = buttons;
    this.linLayout1 = linLayout1;
    this.linLayout2 = linLayout2;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.reprintMenuRoundedButton = reprintMenuRoundedButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsideMenu7Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InsideMenu7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.inside_menu_7, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsideMenu7Binding bind(@NonNull View rootView) {
    // The four buttons are required; the remaining views may be absent in some layout variants.
    int id;
    missingId: {
      id = R.id.button1;
      RoundedButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      RoundedButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      RoundedButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      RoundedButton button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      // The root itself serves as buttons, so no lookup can fail here; the cast throws
      // ClassCastException if the root is not a LinearLayout, and it runs only after all four
      // buttons were found.
      LinearLayout buttons = (LinearLayout) rootView;

      // The optional lookups pass their ids directly and never update id, so the error path can
      // only ever name one of the four buttons.
      LinearLayout linLayout1 = ViewBindings.findChildViewById(rootView, R.id.linLayout1);

      LinearLayout linLayout2 = ViewBindings.findChildViewById(rootView, R.id.linLayout2);

      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, R.id.linearLayout1);

      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, R.id.linearLayout2);

      RoundedButton reprintMenuRoundedButton = ViewBindings.findChildViewById(rootView,
          R.id.reprint_menu_rounded_button);

      return new InsideMenu7Binding((LinearLayout) rootView, button1, button2, button3, button4,
          buttons, linLayout1, linLayout2, linearLayout1, linearLayout2, reprintMenuRoundedButton);
    }
    // A layout that has button1 and button2 but lacks button3, for example, gives a message ending
    // in id/button3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
