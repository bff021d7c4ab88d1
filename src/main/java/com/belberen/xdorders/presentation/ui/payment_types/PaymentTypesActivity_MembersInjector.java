/*
 * Fills the mobilePaymentTypeProvider field of a PaymentTypesActivity. The create method wraps a
 * Provider of IMobilePaymentTypeProvider. On each injectMembers call, one value is drawn from it
 * and passed to the static setter, which assigns the field.
 */
package com.belberen.xdorders.presentation.ui.payment_types;

import com.belberen.xdorders.di.dependency.IMobilePaymentTypeProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PaymentTypesActivity_MembersInjector implements MembersInjector<PaymentTypesActivity> {
  private final Provider<IMobilePaymentTypeProvider> mobilePaymentTypeProvider;

  public PaymentTypesActivity_MembersInjector(
      Provider<IMobilePaymentTypeProvider> mobilePaymentTypeProvider) {
    this.mobilePaymentTypeProvider = mobilePaymentTypeProvider;
  }

  public static MembersInjector<PaymentTypesActivity> create(
      Provider<IMobilePaymentTypeProvider> mobilePaymentTypeProvider) {
    return new PaymentTypesActivity_MembersInjector(mobilePaymentTypeProvider);
  }

  @Override
  public void injectMembers(PaymentTypesActivity instance) {
    // The value is fetched when injection runs, not when this injector is built, so a later
    // injection may get a different instance.
    injectMobilePaymentTypeProvider(instance, mobilePaymentTypeProvider.get());
  }

  public static void injectMobilePaymentTypeProvider(PaymentTypesActivity instance,
      IMobilePaymentTypeProvider mobilePaymentTypeProvider) {
    // The field is assigned directly, so it must not be private and must be visible from this
    // package.
    instance.mobilePaymentTypeProvider = mobilePaymentTypeProvider;
  }
}
