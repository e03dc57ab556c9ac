package unnamed;

public final class TimeoutCoroutine extends ej implements Runnable {
    public final long timeMillis;

    public TimeoutCoroutine(long j, DispatcherDefaultRunnable dispatcherDefaultRunnable) {
        super(dispatcherDefaultRunnable, dispatcherDefaultRunnable.getContext());
        this.timeMillis = j;
    }

    @Override
    public final String I() {
        // Adds the timeout to the base description.
        return super.I() + "(timeMillis=" + this.timeMillis + ")";
    }

    @Override
    public final void run() {
        bc.l(f);
        String str = "Timed out waiting for " + this.timeMillis + " ms";
        // Cancels with an exception that names this coroutine, so the catcher can tell which
        // timeout fired, for example "Timed out waiting for 500 ms".
        p(new TimeoutCancellationException(str, this));
    }
}
