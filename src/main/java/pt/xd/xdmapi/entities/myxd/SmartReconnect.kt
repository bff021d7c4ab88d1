/*
 * Carries an optional token that defaults to null, so it can be built without arguments.
 */
package pt.xd.xdmapi.entities.myxd

data class SmartReconnect(
	var token: String? = null
)
