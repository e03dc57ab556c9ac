/*
 * Holds constants shared by the semaphore's segment code: the number of cells per segment and the
 * marker for cancelled cells.
 */
package unnamed;

/**
 * Semaphore constants: SEGMENT_SIZE is the number of waiter cells per segment, 16 unless the
 * kotlinx.coroutines.semaphore.segmentSize property says otherwise; CANCELLED marks a cancelled cell.
 */
public final class SemaphoreSegments {
    public static final int SEGMENT_SIZE = (int) Bytes.getLongProperty("kotlinx.coroutines.semaphore.segmentSize", 16L, 1L, Integer.MAX_VALUE);
    /**
     * This marker is compared by identity, so code must use this one shared instance.
     */
    public static final SentinelState CANCELLED = new SentinelState("CANCELLED", 3);

    private SemaphoreSegments() {
    }
}
