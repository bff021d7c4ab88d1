/*
 * Provides OfflineDataProvider built from the graph's Context; the Singleton scope makes every
 * request within one component share that instance.
 */
package com.belberen.xdorders.di.module

import android.content.Context

import com.belberen.xdorders.data.local.database.OfflineDataProvider

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object OfflineDataProviderModule {

    @Provides
    @Singleton
    fun getOfflineDataProvider(context: Context): OfflineDataProvider {
        return OfflineDataProvider(context)
    }

}
