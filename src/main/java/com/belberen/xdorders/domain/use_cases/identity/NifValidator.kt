/*
 * Checks that a nine-character numeric string ends in its mod-11 check digit.
 */
package com.belberen.xdorders.domain.use_cases.identity

class NifValidator : IIdentityDocumentValidator {

    override fun isValid(targetNumber: String): Boolean {
        val number = targetNumber.toIntOrNull()
        if (number == null || targetNumber.count() != 9)
            return false

        // Weights 9 down to 2 on the first eight digits. For 123456789, the sum is 156 and 156 mod
        // 11 is 2.
        val tempNumber = targetNumber.dropLast(1)
            .mapIndexed { index, i -> (i.code - 48) * (9 - index) }
            .sum()
            .rem(11)

        val verificationNumber = 11 - tempNumber
        // Remainders of 0 or 1 give 11 or 10, which both become 0. For the example, 11 - 2 = 9,
        // which matches the last digit.
        val controlDigit = if (verificationNumber >= 10) 0 else verificationNumber

        val nifLastDigit = targetNumber.last().code - 48
        return controlDigit.equals(nifLastDigit)
    }
}
