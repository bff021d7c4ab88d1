/*
 * Supplies a Context to the injection graph: get() and the static providesContext() both call the
 * AppModule singleton and reject a null result, and create() hands out one shared factory that has
 * no fields.
 */
package com.belberen.xdorders.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesContextFactory implements Factory<Context> {
  @Override
  public Context get() {
    return providesContext();
  }

  public static AppModule_ProvidesContextFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Context providesContext() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providesContext());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvidesContextFactory INSTANCE = new AppModule_ProvidesContextFactory();
  }
}
