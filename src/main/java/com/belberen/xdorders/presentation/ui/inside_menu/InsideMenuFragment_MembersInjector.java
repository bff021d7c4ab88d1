/*
 * Fills the dataProvider field of an InsideMenuFragment. The create method wraps a Provider of
 * OfflineDataProvider. On each injectMembers call, one value is drawn from that Provider and
 * passed to the static setter, which writes the field.
 */
package com.belberen.xdorders.presentation.ui.inside_menu;

import com.belberen.xdorders.data.local.database.OfflineDataProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class InsideMenuFragment_MembersInjector implements MembersInjector<InsideMenuFragment> {
  private final Provider<OfflineDataProvider> dataProvider;

  public InsideMenuFragment_MembersInjector(Provider<OfflineDataProvider> dataProvider) {
    this.dataProvider = dataProvider;
  }

  public static MembersInjector<InsideMenuFragment> create(
      Provider<OfflineDataProvider> dataProvider) {
    return new InsideMenuFragment_MembersInjector(dataProvider);
  }

  @Override
  public void injectMembers(InsideMenuFragment instance) {
    // The Provider is asked for a value on every injection, never once at construction.
    injectDataProvider(instance, dataProvider.get());
  }

  public static void injectDataProvider(InsideMenuFragment instance,
      OfflineDataProvider dataProvider) {
    // The field is assigned directly, so it must not be private and must be visible from this
    // package.
    instance.dataProvider = dataProvider;
  }
}
