/*
 * Links one permission callback to a suspending caller: the first answer completes the deferred,
 * later answers are ignored, and awaitPermission returns the stored answer.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred

/** Waits for the system's answer to one USB permission request. */
class UsbPermissionHandler {
    private val answer = CompletableDeferred<Boolean>()

    fun onPermissionResult(granted: Boolean) {
        answer.complete(granted)
    }

    suspend fun awaitPermission(): Boolean = answer.await()
}
