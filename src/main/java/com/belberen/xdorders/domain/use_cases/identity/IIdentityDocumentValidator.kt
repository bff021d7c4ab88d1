/*
 * Contract for checking whether a string is a valid identity document number.
 */
package com.belberen.xdorders.domain.use_cases.identity

interface IIdentityDocumentValidator {
    fun isValid(targetNumber: String) : Boolean
}
