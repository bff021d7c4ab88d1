/*
 * Binds IMobilePaymentTypeProvider to MobilePaymentTypeProvider; the provider is unscoped and
 * takes no arguments, so each injection builds a fresh instance.
 */
package com.belberen.xdorders.di.module

import com.belberen.xdorders.di.dependency.IMobilePaymentTypeProvider
import com.belberen.xdorders.domain.use_cases.payment.MobilePaymentTypeProvider

import dagger.Module
import dagger.Provides

@Module
object MobilePaymentTypeProviderModule {

    @Provides
    fun provideMobilePaymentTypeProvider(): IMobilePaymentTypeProvider {
        return MobilePaymentTypeProvider()
    }

}
