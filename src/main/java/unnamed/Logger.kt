/*
 * The Nothing return type lets warn and error end an expression or a branch, and @JvmStatic lets
 * Java call them as static methods.
 */
package unnamed

import android.util.Log

/**
 * Failure reporting. [warn] rejects a bad argument and [error] an illegal state: both throw, so
 * they can stand where a value is needed. [log] only writes to the log.
 */
object Logger {
    @JvmStatic
    fun warn(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun error(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun log(message: String) {
        Log.w("KTPrintService", message)
    }
}
