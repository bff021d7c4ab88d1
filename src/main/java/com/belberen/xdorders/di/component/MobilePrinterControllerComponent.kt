/*
 * Singleton-scoped Dagger component that hands out the mobile printer controller built by
 * MobilePrinterControllerModule, one per component instance.
 */
package com.belberen.xdorders.di.component

import com.belberen.xdorders.di.dependency.IMobilePrinterController
import com.belberen.xdorders.di.module.MobilePrinterControllerModule

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [MobilePrinterControllerModule::class])
interface MobilePrinterControllerComponent {
    fun getMobilePrinterController(): IMobilePrinterController
}
