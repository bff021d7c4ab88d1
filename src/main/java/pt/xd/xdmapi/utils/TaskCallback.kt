/*
 * Receives a task's outcome: a result of type T, or the exception.
 */
package pt.xd.xdmapi.utils

interface TaskCallback<T> {
    fun success(result: T)
    fun error(e: Exception)
}
