/*
 * Satisfies the external payment operator contract without carrying out any payment: every call to
 * pay ignores the requested transaction data and returns an error response.
 */
package com.belberen.xdorders.domain.use_cases.payment

import com.belberen.xdorders.di.dependency.IExternalPaymentOperator
import com.belberen.xdorders.domain.entities.ExternalTransactionRequestedData
import pt.xd.xdmapi.entities.ExternalPaymentDetail
import pt.xd.xdmapi.function_response.FunctionResponseData

class ExternalPaymentOperator : IExternalPaymentOperator {
    override suspend fun pay(externalTransactionRequestedData: ExternalTransactionRequestedData): FunctionResponseData<ExternalPaymentDetail> {
        return FunctionResponseData.Error(false)
    }
}
