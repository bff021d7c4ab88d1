/*
 * Unscoped Dagger component that exposes the two payment dependencies, the mobile payment type
 * provider and the external payment operator, each bound by its own module; every accessor may
 * build a fresh instance.
 */
package com.belberen.xdorders.di.component

import com.belberen.xdorders.di.dependency.IExternalPaymentOperator
import com.belberen.xdorders.di.dependency.IMobilePaymentTypeProvider
import com.belberen.xdorders.di.module.ExternalPaymentOperatorModule
import com.belberen.xdorders.di.module.MobilePaymentTypeProviderModule

import dagger.Component

@Component(modules = [MobilePaymentTypeProviderModule::class, ExternalPaymentOperatorModule::class])
interface PaymentComponent {
    val mobilePaymentTypeProvider: IMobilePaymentTypeProvider
    val externalPaymentOperator: IExternalPaymentOperator

}
