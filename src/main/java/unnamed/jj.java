package unnamed;

/**
 * Semaphore cell values: f is the number of cells per segment, e the marker of a cancelled cell.
 */
public final class jj {
    public static final int f = SemaphoreSegments.SEGMENT_SIZE;
    public static final SentinelState e = new SentinelState("CANCELLED", 3);

    private jj() {
    }
}
