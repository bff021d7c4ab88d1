/*
 * Singleton-scoped Dagger component that builds the OfflineDataProvider from bindings in
 * OfflineDataProviderModule and AppModule, so one provider exists per component instance.
 */
package com.belberen.xdorders.di.component

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.di.module.AppModule
import com.belberen.xdorders.di.module.OfflineDataProviderModule

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [OfflineDataProviderModule::class, AppModule::class])
interface OfflineDataProviderComponent {
    val offlineDataProvider: OfflineDataProvider
}
