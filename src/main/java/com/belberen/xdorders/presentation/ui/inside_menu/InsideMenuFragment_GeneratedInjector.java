/*
 * Declares the one method through which an InsideMenuFragment receives its injected fields.
 */
package com.belberen.xdorders.presentation.ui.inside_menu;

public interface InsideMenuFragment_GeneratedInjector {
  void injectInsideMenuFragment(InsideMenuFragment insideMenuFragment);
}
