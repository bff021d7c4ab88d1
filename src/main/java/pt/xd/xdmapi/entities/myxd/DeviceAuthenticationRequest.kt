/*
 * Mutable device authentication fields; every field has a default, null or zero.
 */
package pt.xd.xdmapi.entities.myxd

data class DeviceAuthenticationRequest(
    var applicationId: Int = 0,
    var authorizationCode: String? = null,
    var alias: String? = null,
    var deviceId: String? = null
)
