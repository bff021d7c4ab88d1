/*
 * Builds the component for payment dependencies and exposes two of them: the external payment
 * operator and the mobile payment type provider. The builder takes no inputs, and create is
 * shorthand for builder().build(). Each getter calls its module's static provide method directly
 * on every call, and the component keeps no state between calls.
 */
package com.belberen.xdorders.di.component;

import com.belberen.xdorders.di.dependency.IExternalPaymentOperator;
import com.belberen.xdorders.di.dependency.IMobilePaymentTypeProvider;
import com.belberen.xdorders.di.module.ExternalPaymentOperatorModule_ProvideExternalPaymentOperatorFactory;
import com.belberen.xdorders.di.module.MobilePaymentTypeProviderModule_ProvideMobilePaymentTypeProviderFactory;

public final class DaggerPaymentComponent {
  private DaggerPaymentComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static PaymentComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public PaymentComponent build() {
      return new PaymentComponentImpl();
    }
  }

  private static final class PaymentComponentImpl implements PaymentComponent {
    private final PaymentComponentImpl paymentComponentImpl = this;

    @Override
    public IExternalPaymentOperator getExternalPaymentOperator() {
      // No memoization here, so repeated calls get whatever the factory method returns each time.
      return ExternalPaymentOperatorModule_ProvideExternalPaymentOperatorFactory.provideExternalPaymentOperator();
    }

    @Override
    public IMobilePaymentTypeProvider getMobilePaymentTypeProvider() {
      // Independent of the operator getter: the two can be called in any order, and neither uses
      // the other.
      return MobilePaymentTypeProviderModule_ProvideMobilePaymentTypeProviderFactory.provideMobilePaymentTypeProvider();
    }
  }
}
