/*
 * Supplies the ApplicationBaseStartUpConfigurator binding by asking the
 * ApplicationStartUpConfiguratorModule singleton for it; Preconditions.checkNotNullFromProvides
 * throws a NullPointerException if that module returns null, so consumers never receive null.
 */
package com.belberen.xdorders.di.module;

import com.belberen.xdorders.di.dependency.ApplicationBaseStartUpConfigurator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationStartUpConfiguratorModule_ProvideApplicationStartUpConfiguratorFactory implements Factory<ApplicationBaseStartUpConfigurator> {
  @Override
  public ApplicationBaseStartUpConfigurator get() {
    return provideApplicationStartUpConfigurator();
  }

  public static ApplicationStartUpConfiguratorModule_ProvideApplicationStartUpConfiguratorFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static ApplicationBaseStartUpConfigurator provideApplicationStartUpConfigurator() {
    return Preconditions.checkNotNullFromProvides(ApplicationStartUpConfiguratorModule.INSTANCE.provideApplicationStartUpConfigurator());
  }

  /**
   * Lazy holder idiom: the JVM creates INSTANCE the first time this class is used, so create()
   * returns the same field-less factory every time without explicit locking.
   */
  private static final class InstanceHolder {
    private static final ApplicationStartUpConfiguratorModule_ProvideApplicationStartUpConfiguratorFactory INSTANCE = new ApplicationStartUpConfiguratorModule_ProvideApplicationStartUpConfiguratorFactory();
  }
}
