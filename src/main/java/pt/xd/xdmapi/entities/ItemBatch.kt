/*
 * A serializable batch record where every field has a default, so it can be created empty and
 * filled in later.
 */
package pt.xd.xdmapi.entities

import java.io.Serializable
import java.util.Date

data class ItemBatch(
    var keyId: String? = null,
    var batchTypeId: Int = 0,
    var quantity: Double = 0.0,
    var expirationDate: Date? = null,
    var productionDate: Date? = null,
    var batchType: BatchType? = null
) : Serializable
