/*
 * Builds PickBoardViewModel objects as a Dagger Factory. It holds a provider for an INfcReader and
 * one for an OfflineDataProvider. Each get call draws one value from each provider and passes
 * them, NFC reader first, to newInstance, which calls the constructor.
 */
package com.belberen.xdorders.ui.pick_board;

import com.belberen.xdorders.data.local.database.OfflineDataProvider;
import com.belberen.xdorders.ui.nfc_reader.INfcReader;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PickBoardViewModel_Factory implements Factory<PickBoardViewModel> {
  private final Provider<INfcReader> nfcReaderProvider;

  private final Provider<OfflineDataProvider> offlineDataProvider;

  public PickBoardViewModel_Factory(Provider<INfcReader> nfcReaderProvider,
      Provider<OfflineDataProvider> offlineDataProvider) {
    this.nfcReaderProvider = nfcReaderProvider;
    this.offlineDataProvider = offlineDataProvider;
  }

  @Override
  public PickBoardViewModel get() {
    // Both providers are queried on every call and newInstance always uses new, so each get
    // returns a separate view model.
    return newInstance(nfcReaderProvider.get(), offlineDataProvider.get());
  }

  public static PickBoardViewModel_Factory create(Provider<INfcReader> nfcReaderProvider,
      Provider<OfflineDataProvider> offlineDataProvider) {
    return new PickBoardViewModel_Factory(nfcReaderProvider, offlineDataProvider);
  }

  // Being static, this lets code that already has both dependencies build the view model without
  // any Provider.
  public static PickBoardViewModel newInstance(INfcReader nfcReader,
      OfflineDataProvider offlineDataProvider) {
    return new PickBoardViewModel(nfcReader, offlineDataProvider);
  }
}
