/*
 * Binds ApplicationBaseStartUpConfigurator to ApplicationStartUpConfigurator; the provider has no
 * scope, so every injection gets a newly constructed configurator with no constructor arguments.
 */
package com.belberen.xdorders.di.module

import com.belberen.xdorders.di.dependency.ApplicationBaseStartUpConfigurator
import com.belberen.xdorders.domain.use_cases.start_up.ApplicationStartUpConfigurator

import dagger.Module
import dagger.Provides

@Module
object ApplicationStartUpConfiguratorModule {

    @Provides
    fun provideApplicationStartUpConfigurator(): ApplicationBaseStartUpConfigurator {
        return ApplicationStartUpConfigurator()
    }

}
