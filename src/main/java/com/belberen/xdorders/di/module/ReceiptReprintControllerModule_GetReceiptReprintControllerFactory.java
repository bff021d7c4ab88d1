/*
 * Supplies IReceiptReprintController by calling
 * ReceiptReprintControllerModule.INSTANCE.getReceiptReprintController() and null-checking the
 * answer; the factory needs no inputs, so create() returns one shared instance from
 * InstanceHolder.
 */
package com.belberen.xdorders.di.module;

import com.belberen.xdorders.di.dependency.IReceiptReprintController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReceiptReprintControllerModule_GetReceiptReprintControllerFactory implements Factory<IReceiptReprintController> {
  @Override
  public IReceiptReprintController get() {
    return getReceiptReprintController();
  }

  public static ReceiptReprintControllerModule_GetReceiptReprintControllerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IReceiptReprintController getReceiptReprintController() {
    // Static so a component can obtain the controller without a factory object; a null from the
    // module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ReceiptReprintControllerModule.INSTANCE.getReceiptReprintController());
  }

  private static final class InstanceHolder {
    private static final ReceiptReprintControllerModule_GetReceiptReprintControllerFactory INSTANCE = new ReceiptReprintControllerModule_GetReceiptReprintControllerFactory();
  }
}
