/*
 * Supplies an INfcRepository, the type NfcModule_ProvideNfcReaderFactory takes as input, by
 * calling NfcModule.INSTANCE.providesNfcRepository() and rejecting null.
 */
package com.belberen.xdorders.di.module;

import com.belberen.xdorders.ui.nfc_reader.INfcRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NfcModule_ProvidesNfcRepositoryFactory implements Factory<INfcRepository> {
  @Override
  public INfcRepository get() {
    return providesNfcRepository();
  }

  public static NfcModule_ProvidesNfcRepositoryFactory create() {
    // No per-call state exists, so one instance serves every caller.
    return InstanceHolder.INSTANCE;
  }

  public static INfcRepository providesNfcRepository() {
    return Preconditions.checkNotNullFromProvides(NfcModule.INSTANCE.providesNfcRepository());
  }

  private static final class InstanceHolder {
    private static final NfcModule_ProvidesNfcRepositoryFactory INSTANCE = new NfcModule_ProvidesNfcRepositoryFactory();
  }
}
