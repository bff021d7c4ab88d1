/*
 * Binds IMobilePrinterController to MobilePrinterController; the provider is unscoped and takes no
 * arguments, so each injection builds a fresh controller.
 */
package com.belberen.xdorders.di.module

import com.belberen.xdorders.di.dependency.IMobilePrinterController
import com.belberen.xdorders.domain.use_cases.printer.MobilePrinterController

import dagger.Module
import dagger.Provides

@Module
object MobilePrinterControllerModule {

    @Provides
    fun provideMobilePrinterController(): IMobilePrinterController {
        return MobilePrinterController()
    }

}
