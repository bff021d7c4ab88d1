/*
 * Callback a screen implements to be told a progress dialog closed.
 */
package pt.xd.xdmapi

interface DismissableActivity {
    fun dismiss()
}
