/*
 * Receive path of a lock-free buffered channel. Senders and receivers each take a cell number from
 * their counter. findSegment moves receiveSegment forward to the segment that holds the cell.
 * updateCellReceive then settles the cell by compare-and-set, taking an element, parking a waiter
 * or marking the cell BROKEN. isClosed decides from one snapshot of sendersAndCloseStatus whether
 * a receiver may still find elements.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The receiving side of a buffered channel. Cell number n lives in segment n / SEGMENT_SIZE at
 * index n % SEGMENT_SIZE; the n-th sender and the n-th receiver meet in it. sendersAndCloseStatus
 * holds the senders counter in its low 60 bits and the close status in the top bits (0 open,
 * 1 closed, 2 cancelled); cause is the close cause, or null.
 */
public class BufferedChannel2 {
    public static final AtomicLongFieldUpdater<BufferedChannel2> sendersCounterUpdater = AtomicLongFieldUpdater.newUpdater(BufferedChannel2.class, "sendersAndCloseStatus");
    public static final AtomicLongFieldUpdater<BufferedChannel2> receiversCounterUpdater = AtomicLongFieldUpdater.newUpdater(BufferedChannel2.class, "receivers");
    public static final AtomicReferenceFieldUpdater<BufferedChannel2, Object> receiveSegmentUpdater = AtomicReferenceFieldUpdater.newUpdater(BufferedChannel2.class, Object.class, "receiveSegment");

    /**
     * All of the low 60 bits are set; e.g. a word of (1L << 60) + 5 means closed with 5 senders
     * counted.
     */
    private static final long COUNTER_MASK = (1L << 60) - 1;

    public volatile long sendersAndCloseStatus;
    public volatile long receivers;
    public volatile Object receiveSegment;
    public volatile Throwable cause;

    public BufferedChannel2() {
        // Starts at segment 0, so the first receivers use cells 0 to SEGMENT_SIZE - 1.
        this.receiveSegment = new ChannelSegment(0L, null, this, 0);
    }

    public long sendersCounter() {
        return sendersAndCloseStatus & COUNTER_MASK;
    }

    public Throwable closeCause() {
        return cause;
    }

    /**
     * Whether the channel is closed, judged from a sendersAndCloseStatus value. Receivers of a
     * closed (not cancelled) channel still take the elements sent before the close.
     */
    public boolean isClosed(long sendersAndCloseStatus, boolean forReceive) {
        // The unsigned shift leaves only the status bits; e.g. (1L << 60) + 5 gives status 1,
        // while a cancelled word gives 2 and falls through to true.
        long status = sendersAndCloseStatus >>> 60;
        if (status == 0) {
            return false;
        }
        if (status == 1 && forReceive) {
            // Closed with 5 senders: with receivers at 3 this returns false, since cells 3 and 4
            // may still hold elements; with receivers at 5 or more it returns true.
            return receivers >= (sendersAndCloseStatus & COUNTER_MASK);
        }
        return true;
    }

    /**
     * The segment with the given id, searched from start and created when missing, and made the
     * receive segment. Null when the list was closed, or when that segment was removed: then the
     * receivers counter skips to the first cell of the next segment.
     */
    public BufferSegment findSegment(long id, BufferSegment start) {
        // Any segments missing between start and id are created as ChannelSegments of this
        // channel.
        Object found = PrintUtils.findOrCreateSegment(start, id, (nextId, prev) -> new ChannelSegment(nextId, (ChannelSegment) prev, this, 0));
        if (found == PrintUtils.CLOSED) {
            return null;
        }
        BufferSegment segment = (BufferSegment) found;
        // receiveSegment only moves forward: if another thread already set it to this segment or a
        // later one, it is left as it is.
        while (true) {
            BufferSegment current = (BufferSegment) receiveSegment;
            if (current.id >= segment.id || receiveSegmentUpdater.compareAndSet(this, current, segment)) {
                break;
            }
        }
        // A found segment with another id means the requested one was removed; e.g. with
        // SEGMENT_SIZE 32, asking for id 2 and finding segment 3 raises receivers to at least 96,
        // so no receiver takes a cell of the removed segment.
        if (segment.id != id) {
            long firstCell = segment.id * ChannelSymbols.SEGMENT_SIZE;
            while (true) {
                long current = receivers;
                // The counter is raised, never lowered: a value already at or past firstCell is
                // kept.
                if (current >= firstCell || receiversCounterUpdater.compareAndSet(this, current, firstCell)) {
                    break;
                }
            }
            return null;
        }
        return segment;
    }

    /**
     * Receives from cell index of segment, the cell of receiver number r. Returns the element when a
     * sender left one (the cell becomes DONE), BROKEN when the cell cannot be used, and when no
     * element is there yet: SUSPENDED without a waiter, or DONE once waiter is stored in the cell for
     * the sender to resume.
     */
    public Object updateCellReceive(BufferSegment segment, int index, long r, SuspendWaiter waiter) {
        // Retries after a failed compare-and-set, because another thread changed the cell in
        // between.
        while (true) {
            Object state = segment.getState(index);
            if (state == null) {
                if (r >= sendersCounter()) {
                    // The sender of this cell has not come yet.
                    if (waiter == null) {
                        return ChannelSymbols.SUSPENDED;
                    }
                    // The waiter is left in the cell for the later sender to find; if the
                    // compare-and-set loses, a sender wrote first and the loop reads its value.
                    if (segment.casState(index, null, waiter)) {
                        return ChannelSymbols.DONE;
                    }
                } else if (segment.casState(index, null, ChannelSymbols.BROKEN)) {
                    // The sender was counted but has not stored its element: it must use another cell.
                    return ChannelSymbols.BROKEN;
                }
                continue;
            }
            // A token or a waiter already in the cell means it was broken, taken or claimed, so
            // this receiver must use another cell.
            if (state instanceof ChannelToken || state instanceof SuspendWaiter) {
                return ChannelSymbols.BROKEN;
            }
            // Any other value is the element; swapping in DONE ensures that only one thread takes
            // it when two race.
            if (segment.casState(index, state, ChannelSymbols.DONE)) {
                return state;
            }
        }
    }
}
