/*
 * Fills the offlineDataProvider field of a PickBoardActivity. The create method wraps a Provider
 * of OfflineDataProvider. On each injectMembers call, one value is drawn from it and handed to the
 * static setter, which writes the field.
 */
package com.belberen.xdorders.presentation.ui.pick_board;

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
public final class PickBoardActivity_MembersInjector implements MembersInjector<PickBoardActivity> {
  private final Provider<OfflineDataProvider> offlineDataProvider;

  public PickBoardActivity_MembersInjector(
      Provider<OfflineDataProvider> offlineDataProvider) {
    this.offlineDataProvider = offlineDataProvider;
  }

  public static MembersInjector<PickBoardActivity> create(
      Provider<OfflineDataProvider> offlineDataProvider) {
    return new PickBoardActivity_MembersInjector(offlineDataProvider);
  }

  @Override
  public void injectMembers(PickBoardActivity instance) {
    // The value is fetched when injection runs, not when this injector is built.
    injectOfflineDataProvider(instance, offlineDataProvider.get());
  }

  public static void injectOfflineDataProvider(PickBoardActivity instance,
      OfflineDataProvider offlineDataProvider) {
    // The field is assigned directly, so it must not be private and must be visible from this
    // package.
    instance.offlineDataProvider = offlineDataProvider;
  }
}
