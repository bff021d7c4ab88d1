/*
 * Binds IExternalPaymentOperator to ExternalPaymentOperator; the provider is unscoped and takes no
 * arguments, so each injection builds a fresh operator.
 */
package com.belberen.xdorders.di.module

import com.belberen.xdorders.di.dependency.IExternalPaymentOperator
import com.belberen.xdorders.domain.use_cases.payment.ExternalPaymentOperator

import dagger.Module
import dagger.Provides

@Module
object ExternalPaymentOperatorModule {

    @Provides
    fun provideExternalPaymentOperator(): IExternalPaymentOperator {
        return ExternalPaymentOperator()
    }

}
