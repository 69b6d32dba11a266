package task

import android.util.Log

/**
 * Runs named start-up steps at once on the calling thread. A step that throws is logged under its
 * name, and the steps after it still run.
 */
object TaskRunner {
    private const val TAG = "TaskRunner"

    fun runTask(name: String, block: () -> Unit) {
        Log.d(TAG, name)
        try {
            block()
        } catch (e: Throwable) {
            Log.e(TAG, "$name failed", e)
        }
    }
}
