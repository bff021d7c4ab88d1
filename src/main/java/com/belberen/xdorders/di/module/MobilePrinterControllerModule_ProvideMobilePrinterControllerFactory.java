/*
 * Obtains the IMobilePrinterController from the MobilePrinterControllerModule singleton; get() is
 * the path through the Factory interface and provideMobilePrinterController() the static path, and
 * both end in the same null-checked module call.
 */
package com.belberen.xdorders.di.module;

import com.belberen.xdorders.di.dependency.IMobilePrinterController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MobilePrinterControllerModule_ProvideMobilePrinterControllerFactory implements Factory<IMobilePrinterController> {
  @Override
  public IMobilePrinterController get() {
    return provideMobilePrinterController();
  }

  public static MobilePrinterControllerModule_ProvideMobilePrinterControllerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IMobilePrinterController provideMobilePrinterController() {
    // A null from the module stops here with a NullPointerException instead of reaching a
    // consumer.
    return Preconditions.checkNotNullFromProvides(MobilePrinterControllerModule.INSTANCE.provideMobilePrinterController());
  }

  private static final class InstanceHolder {
    private static final MobilePrinterControllerModule_ProvideMobilePrinterControllerFactory INSTANCE = new MobilePrinterControllerModule_ProvideMobilePrinterControllerFactory();
  }
}
