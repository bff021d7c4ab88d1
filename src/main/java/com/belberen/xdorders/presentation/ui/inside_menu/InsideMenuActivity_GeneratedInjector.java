/*
 * Declares the one method through which an InsideMenuActivity receives its injected fields.
 */
package com.belberen.xdorders.presentation.ui.inside_menu;

public interface InsideMenuActivity_GeneratedInjector {
  void injectInsideMenuActivity(InsideMenuActivity insideMenuActivity);
}
