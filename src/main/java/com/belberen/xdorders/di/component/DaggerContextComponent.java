/*
 * Builds the component that supplies an Android Context from the app module's factory. The builder
 * takes no inputs, and create is shorthand for builder().build(). The Context binding is wrapped
 * in a DoubleCheck provider, so the factory runs at most once per component and later calls return
 * that same instance. A SwitchingProvider chooses the binding to build by its integer id.
 */
package com.belberen.xdorders.di.component;

import android.content.Context;

import com.belberen.xdorders.di.module.AppModule_ProvidesContextFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class DaggerContextComponent {
  private DaggerContextComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static ContextComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public ContextComponent build() {
      return new ContextComponentImpl();
    }
  }

  private static final class ContextComponentImpl implements ContextComponent {
    private final ContextComponentImpl contextComponentImpl = this;

    private Provider<Context> providesContextProvider;

    private ContextComponentImpl() {

      // The provider field is filled here, in the constructor, so it is set before provideContext
      // can be called.
      initialize();
    }

    private void initialize() {
      // DoubleCheck memoizes thread-safely: the first get runs case 0 of the switch below, and
      // later gets return the stored Context.
      this.providesContextProvider = DoubleCheck.provider(new SwitchingProvider<Context>(contextComponentImpl, 0));
    }

    @Override
    public Context provideContext() {
      return providesContextProvider.get();
    }

    /**
     * Holds one binding id; get maps that id to a factory call, and the component reference lets
     * cases reach other providers.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final ContextComponentImpl contextComponentImpl;

      private final int id;

      SwitchingProvider(ContextComponentImpl contextComponentImpl, int id) {
        this.contextComponentImpl = contextComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          return (T) AppModule_ProvidesContextFactory.providesContext();

          // Only id 0 is created by this component, so any other value means a mismatch with
          // initialize.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
