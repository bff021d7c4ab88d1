/*
 * Declares the one method through which a ReceiptReprintActivity receives its injected fields.
 */
package com.belberen.xdorders.presentation.ui.receipt_reprint;

public interface ReceiptReprintActivity_GeneratedInjector {
  void injectReceiptReprintActivity(ReceiptReprintActivity receiptReprintActivity);
}
