/*
 * Builds an INfcReader from three inputs: an INfcRepository, an OfflineDataProvider and a Context.
 * The component passes a Provider for each to create(), and every get() pulls one value from each
 * Provider and hands all three to NfcModule.provideNfcReader, null-checking the result. Unlike the
 * no-argument factories, this one holds per-instance state, so create() builds a new object on
 * each call.
 */
package com.belberen.xdorders.di.module;

import android.content.Context;

import com.belberen.xdorders.data.local.database.OfflineDataProvider;
import com.belberen.xdorders.ui.nfc_reader.INfcReader;
import com.belberen.xdorders.ui.nfc_reader.INfcRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NfcModule_ProvideNfcReaderFactory implements Factory<INfcReader> {
  private final Provider<INfcRepository> repositoryProvider;

  private final Provider<OfflineDataProvider> offlineDataProvider;

  private final Provider<Context> contextProvider;

  public NfcModule_ProvideNfcReaderFactory(Provider<INfcRepository> repositoryProvider,
      Provider<OfflineDataProvider> offlineDataProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.offlineDataProvider = offlineDataProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public INfcReader get() {
    // Arguments are pulled in the order repository, offline data, context; whether each get()
    // yields a fresh or reused object is up to those providers.
    return provideNfcReader(repositoryProvider.get(), offlineDataProvider.get(), contextProvider.get());
  }

  public static NfcModule_ProvideNfcReaderFactory create(
      Provider<INfcRepository> repositoryProvider, Provider<OfflineDataProvider> offlineDataProvider,
      Provider<Context> contextProvider) {
    return new NfcModule_ProvideNfcReaderFactory(repositoryProvider, offlineDataProvider, contextProvider);
  }

  public static INfcReader provideNfcReader(INfcRepository repository,
      OfflineDataProvider offlineDataProvider, Context context) {
    return Preconditions.checkNotNullFromProvides(NfcModule.INSTANCE.provideNfcReader(repository, offlineDataProvider, context));
  }
}
