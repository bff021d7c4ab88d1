/*
 * Accepts a number that passes either the Brazilian CPF check or the CNPJ check. Each check first
 * keeps only the digits and demands an exact count: 11 for CPF and 14 for CNPJ. A number made of
 * one repeated digit is rejected. The computed check digits must match the last two digits.
 */
package com.belberen.xdorders.domain.use_cases.identity

class CpfCnpjValidator : IIdentityDocumentValidator {
    override fun isValid(targetNumber: String): Boolean {
        return isCpfValid(targetNumber) || isCnpjValid(targetNumber)
    }

    /**
     * Non-digit characters are dropped first, so formatted input is accepted and only exactly 11
     * digits are checked.
     */
    private fun isCpfValid(cpf: String): Boolean {
        if (cpf.isEmpty())
            return false

        val stringOfDigits = cpf.filter { it.isDigit() }
        val cpfList = stringOfDigits.map { it.digitToInt() }.toMutableList()

        if (cpfList.count() != 11) {
            return false
        }

        // Numbers made of a single repeated digit are never valid
        cpfList.forEach {firstDigit ->
            if (firstDigit != cpfList[0]) {
                // The loop returns at the first digit differing from the first, so this body runs
                // at most once.
                var multiplyTargetsFromId = getSlicedList(cpfList, 0..8)

                // Weights 1 to 9 on the first nine digits, with a remainder of 10 mapped to 0. For
                // example, 111.444.777-35 sums to 234, and 234 mod 11 is 3.
                multiplyTargetsFromId = multiplyTargetsFromId.mapIndexed { index, i -> i * (index + 1) }.toMutableList()

                val validationList = multiplyTargetsFromId
                val firstDigitValidationNumber =
                    validationList.sum().rem(11).let { if (it.equals(10)) 0 else it }

                multiplyTargetsFromId = getSlicedList(cpfList, 0..9)
                // Weights 0 to 9 over the first ten digits, including the first check digit. For
                // the example, the sum is 225 and 225 mod 11 is 5, so the number is valid.
                multiplyTargetsFromId = multiplyTargetsFromId.mapIndexed { index, i -> i * index }.toMutableList()
                val secondDigitValidationNumber =
                    multiplyTargetsFromId.sum().rem(11).let { if (it.equals(10)) 0 else it }

                // Both check digits must match.
                return cpfList[9].equals(firstDigitValidationNumber) && cpfList[10].equals(secondDigitValidationNumber)
            }
        }

        // Reached only when every digit equals the first.
        return false
    }

    /**
     * The range must lie inside the list, or slice throws.
     */
    private fun getSlicedList(collection: List<Int>, range: IntRange) : MutableList<Int> {
        return collection.slice(range).toMutableList()
    }

    private fun isCnpjValid(cnpj: String): Boolean {
        if (cnpj.isEmpty())
            return false

        val stringOfDigits = cnpj.filter { it.isDigit() }
        val cnpjList = stringOfDigits.map { it.digitToInt() }.toMutableList()

        if (cnpjList.count() != 14) {
            return false
        }

        // Numbers made of a single repeated digit are never valid
        cnpjList.forEach {firstDigit ->
            if (firstDigit != cnpjList[0]) {
                val firstMultiplyTargets = intArrayOf(5,4,3,2,9,8,7,6,5,4,3,2)
                val modeloVerificador1CNPJ = 11

                var firstValidationList = firstMultiplyTargets.take(12).mapIndexed {index, i -> i * cnpjList[index]}
                // Eleven minus the remainder, with results of 10 or 11 mapped to 0. For
                // 11.222.333/0001-81, the sum is 102, the remainder is 3 and the digit is 8.
                var firstVerificatorNumber = (modeloVerificador1CNPJ - firstValidationList.sum().rem(11)).let{if (it >= 10) 0 else it}
                cnpjList.add(firstVerificatorNumber)

                val secondMultiplyTargets = intArrayOf(6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2)
                val modeloVerificador2CNPJ = 11

                // Weighs the first thirteen input digits, including the input's own first check
                // digit. For the example, the sum is 120, the remainder is 10 and the digit is 1.
                val secondValidationList = secondMultiplyTargets.take(13).mapIndexed { index, i -> i * cnpjList[index] }
                val secondVerificatorNumber = (modeloVerificador2CNPJ - secondValidationList.sum().rem(11)).let{if (it >= 10) 0 else it}

                return cnpjList[12].equals(firstVerificatorNumber) && cnpjList[13].equals(secondVerificatorNumber)
            }
        }

        return false
    }


}
