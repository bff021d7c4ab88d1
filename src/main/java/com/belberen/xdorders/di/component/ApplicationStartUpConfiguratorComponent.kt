/*
 * Dagger component that exposes the start-up configurator built by
 * ApplicationStartUpConfiguratorModule; because it is unscoped, each read may give a new instance.
 */
package com.belberen.xdorders.di.component

import com.belberen.xdorders.di.dependency.ApplicationBaseStartUpConfigurator
import com.belberen.xdorders.di.module.ApplicationStartUpConfiguratorModule

import dagger.Component

@Component(modules = [ApplicationStartUpConfiguratorModule::class])
interface ApplicationStartUpConfiguratorComponent {
    val applicationStartUpConfigurator: ApplicationBaseStartUpConfigurator
}
