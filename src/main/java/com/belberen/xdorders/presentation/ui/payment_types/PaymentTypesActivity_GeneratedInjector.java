/*
 * Declares the one method through which a PaymentTypesActivity receives its injected fields.
 */
package com.belberen.xdorders.presentation.ui.payment_types;

public interface PaymentTypesActivity_GeneratedInjector {
  void injectPaymentTypesActivity(PaymentTypesActivity paymentTypesActivity);
}
