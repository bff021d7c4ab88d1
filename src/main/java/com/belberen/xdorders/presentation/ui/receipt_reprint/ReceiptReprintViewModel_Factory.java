/*
 * Builds ReceiptReprintViewModel objects as a Dagger Factory. It holds one provider for a Context
 * and one for an IReceiptReprintController. Each get call fetches one value from each provider and
 * passes them, in that order, to newInstance, which calls the constructor.
 */
package com.belberen.xdorders.presentation.ui.receipt_reprint;

import android.content.Context;

import com.belberen.xdorders.di.dependency.IReceiptReprintController;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ReceiptReprintViewModel_Factory implements Factory<ReceiptReprintViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<IReceiptReprintController> receiptReprintControllerProvider;

  public ReceiptReprintViewModel_Factory(Provider<Context> contextProvider,
      Provider<IReceiptReprintController> receiptReprintControllerProvider) {
    this.contextProvider = contextProvider;
    this.receiptReprintControllerProvider = receiptReprintControllerProvider;
  }

  @Override
  public ReceiptReprintViewModel get() {
    // Both providers are queried on every call and newInstance always uses new, so each get
    // returns a fresh view model.
    return newInstance(contextProvider.get(), receiptReprintControllerProvider.get());
  }

  public static ReceiptReprintViewModel_Factory create(Provider<Context> contextProvider,
      Provider<IReceiptReprintController> receiptReprintControllerProvider) {
    return new ReceiptReprintViewModel_Factory(contextProvider, receiptReprintControllerProvider);
  }

  // Being static, this lets code that already has both dependencies build the view model without
  // any Provider.
  public static ReceiptReprintViewModel newInstance(Context context,
      IReceiptReprintController receiptReprintController) {
    return new ReceiptReprintViewModel(context, receiptReprintController);
  }
}
