/*
 * Binds the tabs_items_fragment layout to typed fields for two tab strips and two view pagers, one
 * pair named primary and one named secondary. Either inflate overload builds the view tree and
 * passes it to bind. Callers may also call bind directly on a tree they inflated elsewhere. bind
 * looks up each child by id and constructs the binding only once all four are found. The root must
 * be a LinearLayout, and the private constructor sets every field once; none changes afterwards.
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
import androidx.viewpager.widget.ViewPager;

import com.belberen.xdorders.R;

import pt.xd.xdmapi.views.SlidingTabLayout;

public final class TabsItemsFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is private, so callers reach it only
   * through that method.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SlidingTabLayout primarySlidingTab;

  @NonNull
  public final ViewPager primaryViewPager;

  @NonNull
  public final SlidingTabLayout secondarySlidingTab;

  @NonNull
  public final ViewPager secondaryViewPager;

  /**
   * Private, so instances come only from bind, which has already checked that no argument is null.
   */
  private TabsItemsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull SlidingTabLayout primarySlidingTab, @NonNull ViewPager primaryViewPager,
      @NonNull SlidingTabLayout secondarySlidingTab, @NonNull ViewPager secondaryViewPager) {
    this.rootView = rootView;
    this.primarySlidingTab = primarySlidingTab;
    this.primaryViewPager = primaryViewPager;
    this.secondarySlidingTab = secondarySlidingTab;
    this.secondaryViewPager = secondaryViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabsItemsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabsItemsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent only supplies layout parameters. Attaching is done
    // separately below so that bind always receives the layout's own root. With attachToRoot true,
    // inflate would return the parent instead.
    View root = inflater.inflate(R.layout.tabs_items_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabsItemsFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.primarySlidingTab;
      SlidingTabLayout primarySlidingTab = ViewBindings.findChildViewById(rootView, id);
      if (primarySlidingTab == null) {
        break missingId;
      }

      id = R.id.primaryViewPager;
      ViewPager primaryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (primaryViewPager == null) {
        break missingId;
      }

      id = R.id.secondarySlidingTab;
      SlidingTabLayout secondarySlidingTab = ViewBindings.findChildViewById(rootView, id);
      if (secondarySlidingTab == null) {
        break missingId;
      }

      id = R.id.secondaryViewPager;
      ViewPager secondaryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (secondaryViewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a LinearLayout, so bind only
      // suits trees whose root matches this layout.
      return new TabsItemsFragmentBinding((LinearLayout) rootView, primarySlidingTab,
          primaryViewPager, secondarySlidingTab, secondaryViewPager);
    }
    // Reached only through a break, with id left at the first lookup that failed. For example, if
    // only secondaryViewPager is missing, the message ends in that entry's full resource name, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
