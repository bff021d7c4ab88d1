/*
 * Base class holding an activity, a MobileDocument, the auditedEnabled and alwaysAskSumOrReplace
 * flags and a private sessionOperation code. The hooks for inserting, updating and removing
 * details do nothing here, so subclasses must supply that behaviour. The two-argument constructor
 * leaves both flags false and sessionOperation at zero.
 */
package pt.xd.xdmapi.business

import android.app.Activity

import pt.xd.xdmapi.entities.MobileDocument
import pt.xd.xdmapi.entities.MobileDocumentDetail

open class MobileDocumentManager {
    var activity: Activity
    var document: MobileDocument
    protected var auditedEnabled = false
    protected var alwaysAskSumOrReplace = false
    private var sessionOperation = 0

    constructor(activity: Activity, document: MobileDocument) {
        this.activity = activity
        this.document = document
    }

    constructor(
        activity: Activity, document: MobileDocument, auditedEnabled: Boolean,
        alwaysAskSumOrReplace: Boolean, sessionOperation: Int
    ) {
        this.activity = activity
        this.document = document
        this.auditedEnabled = auditedEnabled
        this.alwaysAskSumOrReplace = alwaysAskSumOrReplace
        this.sessionOperation = sessionOperation
    }

    open fun insertOrUpdateDocumentDetail(obj: MobileDocumentDetail, operation: Int) {}
    open fun removeDetail(id: Int) {}
}
