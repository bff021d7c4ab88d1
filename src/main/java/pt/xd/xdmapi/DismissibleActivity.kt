/*
 * Declares a single dismiss() hook for an activity that others can ask to close.
 */
package pt.xd.xdmapi

interface DismissibleActivity { fun dismiss() }
