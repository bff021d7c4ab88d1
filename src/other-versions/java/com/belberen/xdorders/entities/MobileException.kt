/*
 * Extends the library's MobileException so that an error carries the employee id of the action it
 * concerns, along with a lowercased phrase from the translate settings. The constructors forward
 * to the parent. They derive the phrase through lowerOriginalPhrase and take the employee id from
 * the action, or 0 when no action is given. Assigning a MobileAction to objectContext also sets
 * userId, which getUsername looks up in the offline user store before falling back to the parent's
 * lookup.
 */
package com.belberen.xdorders.entities

import android.content.Context
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.utils.Application
import java.util.Locale
import pt.xd.xdmapi.entities.MobileAction

class MobileException : pt.xd.xdmapi.entities.MobileException {

    constructor(exCode: Int) : super(exCode)

    constructor(exCode: Int, actionCxt: MobileAction) : super(exCode, actionCxt, null)

    constructor (code: Int, description: String?, cxt: Context?): super(
        code,
        null,
        description,
        cxt.lowerOriginalPhrase(),
        0
    )

    constructor(exCode: Int, actionCxt: MobileAction?, description: String?, cxt: Context?): super(
        exCode,
        actionCxt,
        description,
        cxt.lowerOriginalPhrase(),
        actionCxt?.employeeId ?: 0
    )

    override fun getUsername(cxt: Context): String {
        val user = OfflineDataProvider(cxt).getUser(userId)
        return user?.name ?: super.getUsername(cxt)
    }

    fun setContext (cxt: Context) {
        val employeeTranslate = Application.getMobileSettings(cxt).translateSettings.originalPhrase
    }
    override var objectContext: Any?
        get() = super.objectContext
        set(value) {
            super.objectContext = value

            // Compares the exact runtime class, so a subclass of MobileAction does not update
            // userId.
            when(value?.javaClass) {
                MobileAction::class.java -> {
                    userId = (value as MobileAction).employeeId
                }
            }
        }
}

/**
 * Lowercases with the device's default locale; a null context yields an empty string instead of
 * reading settings.
 */
private fun Context?.lowerOriginalPhrase(): String {
    return this?.let { it ->
        Application.getMobileSettings(it).translateSettings.originalPhrase.lowercase(Locale.getDefault())
    } ?: ""
}
