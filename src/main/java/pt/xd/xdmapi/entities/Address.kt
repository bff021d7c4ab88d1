package pt.xd.xdmapi.entities

import java.io.Serializable

/**
 * Postal address of a customer entity, kept as Gson JSON in the entities table.
 */
data class Address(
    var line1: String? = null,
    var postalCode: String? = null,
    var city: String? = null
) : Serializable
