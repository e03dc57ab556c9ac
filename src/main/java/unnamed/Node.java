/*
 * Both fields are volatile, so other threads see their latest values without locking.
 */
package unnamed;

/**
 * An entry of a SyncQueue's waiter stack: the waiting thread and the entry below it.
 */
public final class Node {
    public volatile Thread thread;
    public volatile Node next;
}
