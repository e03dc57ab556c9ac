/*
 * Wraps a Runnable as a SchedulerTask and passes the long and boolean constructor arguments
 * unchanged to SchedulerTask; running the task runs the wrapped runnable.
 */
package unnamed;

public final class BlockingTask extends SchedulerTask {
    public final Runnable block;

    public BlockingTask(Runnable runnable, long j, boolean z) {
        super(j, z);
        this.block = runnable;
    }

    @Override
    public final void run() {
        // Runs on whatever thread invokes the task, and any exception from the wrapped runnable
        // reaches the caller unchanged.
        this.block.run();
    }

    @Override
    public final String toString() {
        // Shows the runnable's class and identity hash, then submissionTime and blocking, for example
        // "Task[Worker@1b6d3586, 0, Blocking]".
        StringBuilder stringBuilder = new StringBuilder("Task[");
        Runnable runnable = this.block;
        Class kClass = runnable.getClass();
        String simpleName = kClass.getSimpleName();
        stringBuilder.append(simpleName);
        stringBuilder.append('@');
        stringBuilder.append(FlowUtils.identityHash(runnable));
        stringBuilder.append(", ");
        stringBuilder.append(this.submissionTime);
        stringBuilder.append(", ");
        stringBuilder.append(this.blocking ? "Blocking" : "Non-blocking");
        stringBuilder.append(']');
        return stringBuilder.toString();
    }
}
