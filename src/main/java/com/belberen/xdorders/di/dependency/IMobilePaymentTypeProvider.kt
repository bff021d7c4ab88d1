package com.belberen.xdorders.di.dependency

import java.util.ArrayList

import pt.xd.xdmapi.entities.MobilePaymentType

interface IMobilePaymentTypeProvider {
    /**
     * Lists may contain null entries, so callers must skip them.
     */
    val supportedMobilePaymentTypes: ArrayList<MobilePaymentType?>
    val transactionQualifiedMobilePaymentTypes: ArrayList<MobilePaymentType?>
}
