/*
 * Exposes KeyModule's boolean map entry as a Dagger Factory of Boolean. Both get and provide
 * delegate to KeyModule.provide, and create returns one shared instance.
 */
package com.belberen.xdorders.ui.pick_board;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PickBoardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result of provide is autoboxed to Boolean here.
    return provide();
  }

  public static PickBoardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PickBoardViewModel_HiltModules.KeyModule.provide();
  }

  // This holder idiom builds INSTANCE on the first create call, and JVM class initialisation makes
  // that thread-safe.
  private static final class InstanceHolder {
    private static final PickBoardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PickBoardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
