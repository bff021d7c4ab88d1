/*
 * Runs a Callable on a shared cached thread pool and posts its result or its Exception to the main
 * looper, so callbacks may touch views.
 */
package pt.xd.xdmapi.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Runs a task off the UI thread and reports its result or its exception on the UI thread.
 */
object CallableTask {
    private val executor = Executors.newCachedThreadPool()

    /**
     * Errors that are not Exceptions are not caught, so no callback runs for them.
     */
    fun <T> invoke(task: Callable<T>, callback: TaskCallback<T>) {
        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            try {
                val result = task.call()
                handler.post { callback.success(result) }
            } catch (e: Exception) {
                handler.post { callback.error(e) }
            }
        }
    }
}
