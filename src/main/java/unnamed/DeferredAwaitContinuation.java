/*
 * Cancellable continuation tied to a UsbPermissionHandler job and named AwaitContinuation, whose
 * failure cause is read from the job's state.
 */
package unnamed;

public final class DeferredAwaitContinuation extends CancellableCall {

    public final UsbPermissionHandler job;

    public DeferredAwaitContinuation(ContinuationBase continuationBase, UsbPermissionHandler usbPermissionHandler) {
        super(1, continuationBase);
        this.job = usbPermissionHandler;
    }

    @Override // unnamed.CancellableCall
    public final String getName() {
        return "AwaitContinuation";
    }

    /**
     * Prefers a cancelled job's non-null cause, then a failed job's cause, and otherwise falls
     * back to the cause of the handler passed in.
     */
    @Override // unnamed.CancellableCall
    public final Throwable getFailure(ResultHandler continuationBase) {
        Object next = ResultHandler.stateUpdater.get(this.job);
        if (next instanceof CancelledState) {
            Throwable thCause = ((CancelledState) next).getCause();
            if (thCause != null) {
                return thCause;
            }
        }
        if (next instanceof FailedState) {
            return ((FailedState) next).cause;
        }
        return continuationBase.getCause();
    }
}
