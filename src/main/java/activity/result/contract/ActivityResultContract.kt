/*
 * Maps an input to a launch Intent through createIntent, and the returned code and Intent to an
 * output through parseResult.
 */
package activity.result.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {

    class SynchronousResult<T>(val value: T)

    abstract fun createIntent(context: Context, input: I): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null
}
