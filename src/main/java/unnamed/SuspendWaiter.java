/*
 * Declares the callback through which a waiter in a segment cell reports its cancellation.
 */
package unnamed;

/**
 * A waiter stored in a segment cell: onCancellation records the cell to clean if the waiter is
 * cancelled.
 */
public interface SuspendWaiter {
    void onCancellation(SegmentBase segment, int index);
}
