/*
 * A serializable pairing of an attribute id with a value id.
 */
package pt.xd.xdmapi.entities

import java.io.Serializable

data class ItemAttributeElement(
    var itemAttributeId: Int,
    var itemAttributeValueId: Int
) : Serializable
