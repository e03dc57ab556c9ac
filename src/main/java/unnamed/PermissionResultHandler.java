/*
 * A one-shot handoff: the deferred has no parent Job, so no job's cancellation cancels it, and
 * complete ignores every answer after the first.
 */
package unnamed;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

/**
 * Carries the answer to one permission request to the coroutine waiting in Timeouts.awaitResult.
 */
public final class PermissionResultHandler {
    public final CompletableDeferred<Object> result = CompletableDeferredKt.CompletableDeferred((Job) null);

    /**
     * Delivers the answer; only the first one counts.
     */
    public void onResult(Object value) {
        result.complete(value);
    }
}
