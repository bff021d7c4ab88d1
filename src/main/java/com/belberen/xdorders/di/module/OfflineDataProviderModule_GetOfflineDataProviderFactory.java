/*
 * Supplies an OfflineDataProvider built from a Context. The factory keeps the Provider<Context>
 * given to create(), reads a Context from it on each get(), and passes it to
 * OfflineDataProviderModule.getOfflineDataProvider, whose result must be non-null.
 */
package com.belberen.xdorders.di.module;

import android.content.Context;

import com.belberen.xdorders.data.local.database.OfflineDataProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OfflineDataProviderModule_GetOfflineDataProviderFactory implements Factory<OfflineDataProvider> {
  private final Provider<Context> contextProvider;

  public OfflineDataProviderModule_GetOfflineDataProviderFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OfflineDataProvider get() {
    return getOfflineDataProvider(contextProvider.get());
  }

  public static OfflineDataProviderModule_GetOfflineDataProviderFactory create(
      Provider<Context> contextProvider) {
    // A new factory per call, because each one carries its own Context provider.
    return new OfflineDataProviderModule_GetOfflineDataProviderFactory(contextProvider);
  }

  public static OfflineDataProvider getOfflineDataProvider(Context context) {
    return Preconditions.checkNotNullFromProvides(OfflineDataProviderModule.INSTANCE.getOfflineDataProvider(context));
  }
}
