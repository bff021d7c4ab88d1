/*
 * Mutable device identity fields; strings default to null and applicationId to zero.
 */
package pt.xd.xdmapi.entities.myxd

data class MyXDMobileId(
    var configurationId: String? = null,
    var deviceId: String? = null,
    var alias: String? = null,
    var applicationId: Int = 0,
    var credentialsId: String? = null
)
