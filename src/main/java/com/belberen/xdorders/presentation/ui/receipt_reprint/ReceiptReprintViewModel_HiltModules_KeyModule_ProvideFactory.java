/*
 * Exposes KeyModule's boolean map entry as a Dagger Factory of Boolean. Both get and provide
 * delegate to KeyModule.provide, and create hands back one shared instance.
 */
package com.belberen.xdorders.presentation.ui.receipt_reprint;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ReceiptReprintViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result of provide is autoboxed to Boolean here.
    return provide();
  }

  public static ReceiptReprintViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReceiptReprintViewModel_HiltModules.KeyModule.provide();
  }

  // This holder idiom builds INSTANCE on the first create call, and JVM class initialisation keeps
  // that thread-safe without locks.
  private static final class InstanceHolder {
    private static final ReceiptReprintViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReceiptReprintViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
