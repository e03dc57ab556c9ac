/*
 * Tracks whether a job is active and which job is its parent. initParent only ever clears active,
 * so a parent that becomes inactive later does not reach children already attached.
 */
package unnamed;

/**
 * A job handle: active while it runs; initParent attaches it under a parent, or leaves it a root
 * when the parent is null.
 */
public class TaskHandle {
    public volatile boolean active;
    public volatile TaskHandle parent;

    public TaskHandle(boolean active) {
        this.active = active;
    }

    /**
     * A child of a parent that is no longer active is not active either.
     */
    public void initParent(TaskHandle parent) {
        this.parent = parent;
        if (parent != null && !parent.active) {
            active = false;
        }
    }
}
