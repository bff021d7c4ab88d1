/*
 * Binds IReceiptReprintController to ReceiptReprintController under Singleton scope, so all
 * requests within one component receive the same instance, created on first use.
 */
package com.belberen.xdorders.di.module

import com.belberen.xdorders.di.dependency.IReceiptReprintController
import com.belberen.xdorders.domain.use_cases.printer.ReceiptReprintController

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object ReceiptReprintControllerModule {

    @Provides
    @Singleton
    fun getReceiptReprintController(): IReceiptReprintController {
        return ReceiptReprintController()
    }

}
