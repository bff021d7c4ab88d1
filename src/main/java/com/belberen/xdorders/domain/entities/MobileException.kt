/*
 * Extends the library's MobileException and passes the original phrase from the app's translate
 * settings, lowercased in the default locale, to the super constructor. The username is resolved
 * from an offline data provider by userId. Setting objectContext to a MobileAction copies that
 * action's employee id into userId, which getUsername then looks up.
 */
package com.belberen.xdorders.domain.entities

import android.content.Context
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.di.component.DaggerOfflineDataProviderComponent
import com.belberen.xdorders.domain.utils.Application
import java.util.Locale
import pt.xd.xdmapi.entities.MobileAction

class MobileException : pt.xd.xdmapi.entities.MobileException {

    /**
     * A new offline provider component is created for each exception instance.
     */
    val dataProvider: OfflineDataProvider = DaggerOfflineDataProviderComponent.create().offlineDataProvider;

    constructor(exCode: Int) : super(exCode) {}

    constructor(code: Int, description: String?, cxt: Context?) : super(
        code, null, description,
        lowerOriginalPhrase(
            cxt
        ), 0
    ) {
    }

    constructor(exCode: Int, actionCxt: MobileAction) : super(exCode, actionCxt, null) {}

    /**
     * Without an action, the employee id passed on is 0.
     */
    constructor(
        exCode: Int, actionCxt: MobileAction?, description: String?,
        cxt: Context?
    ) : super(exCode, actionCxt, description, lowerOriginalPhrase(cxt), actionCxt?.employeeId ?: 0) {
    }

    override var objectContext: Any?
        get() = super.objectContext
        set(objectContext) {
            super.objectContext = objectContext
            // The user of the exception follows the employee of the action it was raised in
            if (objectContext != null && objectContext.javaClass == MobileAction::class.java) {
                // javaClass equality is exact, so a subclass of MobileAction leaves userId
                // unchanged.
                userId = (objectContext as MobileAction).employeeId
            }
        }

    override fun getUsername(cxt: Context): String? {
        val employee = dataProvider.getUser(userId);
        // Falls back to the superclass when no user is found or the user has no name.
        return employee?.name ?: super.getUsername(cxt)
    }

    fun setContext(cxt: Context) {
        val originalPhrase = Application.getMobileSettings(cxt).translateSettings.originalPhrase
    }


    companion object {
        /**
         * Without a context no settings can be read, so an empty phrase is passed.
         */
        private fun lowerOriginalPhrase(cxt: Context?): String {
            return if (cxt != null) Application.getMobileSettings(cxt).translateSettings.originalPhrase.lowercase(
                Locale.getDefault()
            ) else ""
        }
    }
}
