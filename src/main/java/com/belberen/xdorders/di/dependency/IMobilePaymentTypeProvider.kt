/*
 * Contract that lists mobile payment types: every supported type, and the types that qualify for
 * transactions.
 */
package com.belberen.xdorders.di.dependency

import java.util.ArrayList

import pt.xd.xdmapi.entities.MobilePaymentType

interface IMobilePaymentTypeProvider {
    fun getSupportedMobilePaymentTypes(): ArrayList<MobilePaymentType>
    fun getTransactionQualifiedMobilePaymentTypes(): ArrayList<MobilePaymentType>
}
