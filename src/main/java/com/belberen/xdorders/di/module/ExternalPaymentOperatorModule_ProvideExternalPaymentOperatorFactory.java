/*
 * Exposes the IExternalPaymentOperator binding as a Dagger Factory. The instance method get()
 * forwards to the static provideExternalPaymentOperator(), so a component can call the static
 * method directly without holding the factory object.
 */
package com.belberen.xdorders.di.module;

import com.belberen.xdorders.di.dependency.IExternalPaymentOperator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExternalPaymentOperatorModule_ProvideExternalPaymentOperatorFactory implements Factory<IExternalPaymentOperator> {
  @Override
  public IExternalPaymentOperator get() {
    return provideExternalPaymentOperator();
  }

  public static ExternalPaymentOperatorModule_ProvideExternalPaymentOperatorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IExternalPaymentOperator provideExternalPaymentOperator() {
    // Each call asks the module again and this factory keeps no copy, so any reuse of one operator
    // is decided by the module or by scoping.
    return Preconditions.checkNotNullFromProvides(ExternalPaymentOperatorModule.INSTANCE.provideExternalPaymentOperator());
  }

  private static final class InstanceHolder {
    private static final ExternalPaymentOperatorModule_ProvideExternalPaymentOperatorFactory INSTANCE = new ExternalPaymentOperatorModule_ProvideExternalPaymentOperatorFactory();
  }
}
