/*
 * Provides IMobilePaymentTypeProvider from the MobilePaymentTypeProviderModule singleton and
 * checks the module's result for null before returning it.
 */
package com.belberen.xdorders.di.module;

import com.belberen.xdorders.di.dependency.IMobilePaymentTypeProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MobilePaymentTypeProviderModule_ProvideMobilePaymentTypeProviderFactory implements Factory<IMobilePaymentTypeProvider> {
  @Override
  public IMobilePaymentTypeProvider get() {
    return provideMobilePaymentTypeProvider();
  }

  public static MobilePaymentTypeProviderModule_ProvideMobilePaymentTypeProviderFactory create(
      ) {
    // Returns the one factory held by InstanceHolder; it can be shared because it has no fields,
    // so no call can change it.
    return InstanceHolder.INSTANCE;
  }

  public static IMobilePaymentTypeProvider provideMobilePaymentTypeProvider() {
    return Preconditions.checkNotNullFromProvides(MobilePaymentTypeProviderModule.INSTANCE.provideMobilePaymentTypeProvider());
  }

  private static final class InstanceHolder {
    private static final MobilePaymentTypeProviderModule_ProvideMobilePaymentTypeProviderFactory INSTANCE = new MobilePaymentTypeProviderModule_ProvideMobilePaymentTypeProviderFactory();
  }
}
