/*
 * One segment of a chain of semaphore cells. Each segment holds SEGMENT_SIZE atomic cells, and
 * cancelling a slot marks its cell CANCELLED and tells Segment that the slot has been cleaned.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends Segment {
    /**
     * Holds SemaphoreSegments.SEGMENT_SIZE cells, the same count numberOfSlots() reports.
     */
    public final AtomicReferenceArray cells;

    /**
     * The id, previous segment and int are passed unchanged to Segment, and all cells start null.
     */
    public SemaphoreSegment(long j, SemaphoreSegment prev, int i) {
        super(j, prev, i);
        this.cells = new AtomicReferenceArray(SemaphoreSegments.SEGMENT_SIZE);
    }

    @Override
    public final int numberOfSlots() {
        return SemaphoreSegments.SEGMENT_SIZE;
    }

    @Override
    public final void onCancellation(int i, KeyedContext coroutineContext) {
        // The cell is marked before onSlotCleaned, so it already reads CANCELLED when the slot is
        // counted as cleaned.
        this.cells.set(i, SemaphoreSegments.CANCELLED);
        onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
    }
}
