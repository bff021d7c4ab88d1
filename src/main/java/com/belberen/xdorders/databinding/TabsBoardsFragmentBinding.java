/*
 * Binds the tabbed boards layout: two SlidingTabLayout and ViewPager pairs, plus a third ViewPager
 * with no tab strip field of its own. bind looks up all five by id under a LinearLayout root and
 * fails on the first missing one, so the fragment receives all five non-null. Which strip drives
 * which pager is left to the caller; nothing here links them.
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

/**
 * Holds the views of R.layout.tabs_boards_fragment: the zone tabs with their pager, the filter tabs
 * with theirs, and the hidden supply pager used to sync the zone tabs.
 */
public final class TabsBoardsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The secondary and tertiary names pair each strip with a pager of the same prefix; the binding
   * only holds them.
   */
  @NonNull
  public final SlidingTabLayout secondarySlidingTabs;

  @NonNull
  public final ViewPager secondaryViewPager;

  /**
   * supplyViewPager has no matching SlidingTabLayout field.
   */
  @NonNull
  public final ViewPager supplyViewPager;

  @NonNull
  public final SlidingTabLayout tertiarySlidingTabs;

  @NonNull
  public final ViewPager tertiaryViewPager;

  private TabsBoardsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull SlidingTabLayout secondarySlidingTabs, @NonNull ViewPager secondaryViewPager,
      @NonNull ViewPager supplyViewPager, @NonNull SlidingTabLayout tertiarySlidingTabs,
      @NonNull ViewPager tertiaryViewPager) {
    this.rootView = rootView;
    this.secondarySlidingTabs = secondarySlidingTabs;
    this.secondaryViewPager = secondaryViewPager;
    this.supplyViewPager = supplyViewPager;
    this.tertiarySlidingTabs = tertiarySlidingTabs;
    this.tertiaryViewPager = tertiaryViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabsBoardsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabsBoardsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the LinearLayout root for bind. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.tabs_boards_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabsBoardsFragmentBinding bind(@NonNull View rootView) {
    // The first missing required view breaks out to the error below, with its id in "id".
    int id;
    missingId: {
      // Checks run: secondary tabs, secondary pager, supply pager, tertiary tabs, tertiary pager.
      // For example, with supplyViewPager and tertiaryViewPager both absent, only supplyViewPager
      // is named.
      id = R.id.secondarySlidingTabs;
      SlidingTabLayout secondarySlidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (secondarySlidingTabs == null) {
        break missingId;
      }

      id = R.id.secondaryViewPager;
      ViewPager secondaryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (secondaryViewPager == null) {
        break missingId;
      }

      id = R.id.supplyViewPager;
      ViewPager supplyViewPager = ViewBindings.findChildViewById(rootView, id);
      if (supplyViewPager == null) {
        break missingId;
      }

      id = R.id.tertiarySlidingTabs;
      SlidingTabLayout tertiarySlidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (tertiarySlidingTabs == null) {
        break missingId;
      }

      id = R.id.tertiaryViewPager;
      ViewPager tertiaryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryViewPager == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups, so a wrong root type shows as
      // ClassCastException only when every child was found.
      return new TabsBoardsFragmentBinding((LinearLayout) rootView, secondarySlidingTabs,
          secondaryViewPager, supplyViewPager, tertiarySlidingTabs, tertiaryViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
