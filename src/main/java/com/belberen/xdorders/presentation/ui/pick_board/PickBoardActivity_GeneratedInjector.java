/*
 * Declares the one method through which a PickBoardActivity receives its injected fields.
 */
package com.belberen.xdorders.presentation.ui.pick_board;

public interface PickBoardActivity_GeneratedInjector {
  void injectPickBoardActivity(PickBoardActivity pickBoardActivity);
}
