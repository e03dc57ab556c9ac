/*
 * Coroutine scope that, when run as a Runnable, cancels itself with a TimeoutCancellationException
 * that names the timeout and refers back to this coroutine.
 */
package unnamed;

public final class TimeoutCoroutine extends ScopeCoroutine implements Runnable {
    public final long timeMillis;

    public TimeoutCoroutine(long j, CallerContinuation caller) {
        super(caller, caller.getContext());
        this.timeMillis = j;
    }

    @Override
    public final String nameString() {
        // Debug name ends with the timeout, for example "(timeMillis=5000)".
        return super.nameString() + "(timeMillis=" + this.timeMillis + ")";
    }

    @Override
    public final void run() {
        Delays.delayDispatcher(context);
        // For example, a 5000 ms timeout gives "Timed out waiting for 5000 ms".
        String str = "Timed out waiting for " + this.timeMillis + " ms";
        cancel(new TimeoutCancellationException(str, this));
    }
}
