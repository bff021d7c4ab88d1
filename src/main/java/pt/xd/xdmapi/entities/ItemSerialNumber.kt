/*
 * A serializable serial-number record. The item key and the three identifiers are mutable, while
 * the private vals are fixed at construction and hidden from callers.
 */
package pt.xd.xdmapi.entities

import java.io.Serializable

data class ItemSerialNumber(
    var itemKeyId: String? = null,
    private val guid: String? = null,
    var identifier1: String? = null,
    var identifier2: String? = null,
    var identifier3: String? = null,
    private val serialNumberType: SerialNumberType? = null,
    private val attributeCode: String? = null,
    private val batchGuid: String? = null,
    private val availableQuantity: Int = 0,
    private val isNew: Boolean = false
) : Serializable
