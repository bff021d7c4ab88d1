/*
 * Picks a validator from the app license: one starting with "XDBR" gets the CPF/CNPJ check, and
 * any other gets the NIF check. Each call builds a new context component to read the license.
 */
package com.belberen.xdorders.domain.use_cases.identity

import android.content.Context
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.domain.utils.Application

class IdentityDocumentValidatorFactory {
    companion object {
        fun create() : IIdentityDocumentValidator {
            val contextFactory = DaggerContextComponent.create()
            val context = contextFactory.provideContext()
            val isBrazil = Application.get(context).license.startsWith("XDBR")
            return if (isBrazil) CpfCnpjValidator() else NifValidator()
        }
    }
}
