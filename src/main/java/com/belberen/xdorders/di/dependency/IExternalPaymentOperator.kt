/*
 * Contract for an external payment: given the requested transaction data, it suspends and returns
 * a FunctionResponseData that carries the payment detail.
 */
package com.belberen.xdorders.di.dependency

import com.belberen.xdorders.domain.entities.ExternalTransactionRequestedData

import pt.xd.xdmapi.entities.ExternalPaymentDetail
import pt.xd.xdmapi.function_response.FunctionResponseData

interface IExternalPaymentOperator {

    suspend fun pay(externalTransactionRequestedData: ExternalTransactionRequestedData): FunctionResponseData<ExternalPaymentDetail>

}
