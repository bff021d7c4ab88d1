/*
 * Builds the component that supplies the offline data provider, which needs a Context. Both
 * bindings are wrapped in DoubleCheck providers created in the constructor, so each factory runs
 * at most once per component. A shared SwitchingProvider picks the binding by id: 0 builds the
 * offline data provider and 1 builds the Context. Asking for the data provider pulls the Context
 * through its own memoized provider first.
 */
package com.belberen.xdorders.di.component;

import android.content.Context;

import com.belberen.xdorders.data.local.database.OfflineDataProvider;
import com.belberen.xdorders.di.module.AppModule_ProvidesContextFactory;
import com.belberen.xdorders.di.module.OfflineDataProviderModule_GetOfflineDataProviderFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class DaggerOfflineDataProviderComponent {
  private DaggerOfflineDataProviderComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static OfflineDataProviderComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public OfflineDataProviderComponent build() {
      return new OfflineDataProviderComponentImpl();
    }
  }

  private static final class OfflineDataProviderComponentImpl implements OfflineDataProviderComponent {
    private final OfflineDataProviderComponentImpl offlineDataProviderComponentImpl = this;

    /**
     * Memoized provider for id 0; the field name matches the getter name, but the field is a
     * Provider, not the provider object itself.
     */
    private Provider<OfflineDataProvider> getOfflineDataProvider;

    private Provider<Context> providesContextProvider;

    private OfflineDataProviderComponentImpl() {

      initialize();
    }

    private void initialize() {
      // Both fields are set before any get can run, which matters because case 0 reads
      // providesContextProvider when the offline provider is first built.
      this.providesContextProvider = DoubleCheck.provider(new SwitchingProvider<Context>(offlineDataProviderComponentImpl, 1));
      this.getOfflineDataProvider = DoubleCheck.provider(new SwitchingProvider<OfflineDataProvider>(offlineDataProviderComponentImpl, 0));
    }

    @Override
    public OfflineDataProvider getOfflineDataProvider() {
      // First call: DoubleCheck runs case 0, which gets the Context through case 1, passes it to
      // the module factory and stores the result; later calls return that same stored instance.
      return getOfflineDataProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final OfflineDataProviderComponentImpl offlineDataProviderComponentImpl;

      private final int id;

      SwitchingProvider(OfflineDataProviderComponentImpl offlineDataProviderComponentImpl, int id) {
        this.offlineDataProviderComponentImpl = offlineDataProviderComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.belberen.xdorders.data.local.database.OfflineDataProvider
          // Reads the Context through the component's memoized provider, so the Context factory
          // still runs only once even if other bindings also need it.
          return (T) OfflineDataProviderModule_GetOfflineDataProviderFactory.getOfflineDataProvider(offlineDataProviderComponentImpl.providesContextProvider.get());

          case 1: // android.content.Context
          return (T) AppModule_ProvidesContextFactory.providesContext();

          // Only ids 0 and 1 are created in initialize; any other value is an internal mismatch.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
