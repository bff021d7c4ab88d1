/*
 * Login credentials and authorization state. Every field has a default, so it can be built empty.
 */
package pt.xd.xdmapi.entities.myxd

data class MyXDCredentials(
	var credentialId: String? = "",
	var username: String = "",
	var password: String = "",
	var terminal: Int = 0,
	var authorization: String = "",
	var expirationDate: Long = 0,
	var active: Boolean = false,
	var type: Int = 0
)
