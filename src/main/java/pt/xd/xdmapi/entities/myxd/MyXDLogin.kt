/*
 * Mutable login fields: user and pass default to null, appType to zero.
 */
package pt.xd.xdmapi.entities.myxd

data class MyXDLogin(
    var user: String? = null,
    var pass: String? = null,
    var appType: Int = 0
)
