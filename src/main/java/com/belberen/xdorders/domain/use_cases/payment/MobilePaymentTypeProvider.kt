/*
 * Supplies the mobile payment types from the offline database, filtered by the names of every
 * payment mechanism enum constant; transaction-qualified types are the same list as the supported
 * ones.
 */
package com.belberen.xdorders.domain.use_cases.payment

import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.di.dependency.IMobilePaymentTypeProvider
import pt.xd.xdmapi.entities.MobilePaymentType
import pt.xd.xdmapi.utils.Enumerator

class MobilePaymentTypeProvider : IMobilePaymentTypeProvider {
	/**
	 * Each call creates a new context component and offline data provider before querying, so the
	 * list is read afresh every time.
	 */
	override fun getSupportedMobilePaymentTypes(): ArrayList<MobilePaymentType> =
		OfflineDataProvider(DaggerContextComponent.create().provideContext()).getPaymentTypes(
			Enumerator.PaymentMechanisms.values().map { it -> it.name } as List<String>)

	override fun getTransactionQualifiedMobilePaymentTypes(): ArrayList<MobilePaymentType> =
		getSupportedMobilePaymentTypes()
}
