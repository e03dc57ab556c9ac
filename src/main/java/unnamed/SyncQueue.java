/*
 * Holds three volatile fields, each with a shared AtomicReferenceFieldUpdater, so other code can
 * compare-and-set them atomically without wrapping each field in an atomic object. Each updater
 * names its field by string, so renaming a field or changing its type makes newUpdater throw when
 * the class is initialized.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A value slot with a stack of waiting threads. state, value and waiters change only by
 * compare-and-set through the updaters, as PrintUtils does.
 */
public class SyncQueue {
    public static final AtomicReferenceFieldUpdater<SyncQueue, State> stateUpdater = AtomicReferenceFieldUpdater.newUpdater(SyncQueue.class, State.class, "state");
    public static final AtomicReferenceFieldUpdater<SyncQueue, Object> valueUpdater = AtomicReferenceFieldUpdater.newUpdater(SyncQueue.class, Object.class, "value");
    public static final AtomicReferenceFieldUpdater<SyncQueue, Node> waitersUpdater = AtomicReferenceFieldUpdater.newUpdater(SyncQueue.class, Node.class, "waiters");

    public volatile State state;
    public volatile Object value;
    public volatile Node waiters;
}
