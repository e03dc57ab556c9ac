/*
 * Base for runnable tasks that carry a submission time and a blocking flag. Both fields remain
 * mutable after construction.
 */
package unnamed;

/**
 * A task for a worker pool: submissionTime is when it was submitted, blocking whether it blocks
 * its thread.
 */
public abstract class SchedulerTask implements Runnable {
    public long submissionTime;
    public boolean blocking;

    public SchedulerTask(long submissionTime, boolean blocking) {
        this.submissionTime = submissionTime;
        this.blocking = blocking;
    }
}
