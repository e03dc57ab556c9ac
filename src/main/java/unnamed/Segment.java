/*
 * Base for linked segments that count their cleaned slots atomically. A segment unlinks itself
 * from its predecessor once every slot is cleaned and no pointer refers to it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * A segment of a semaphore's waiter list: id is its number and prev the segment before it.
 * numberOfSlots() is its number of cells, onCancellation(index, context) cancels the waiter in a
 * cell, and onSlotCleaned() counts a cleaned cell; once all cells are cleaned and no pointer holds
 * the segment, it is removed.
 */
public abstract class Segment {
    private static final AtomicIntegerFieldUpdater<Segment> cleanedUpdater = AtomicIntegerFieldUpdater.newUpdater(Segment.class, "cleaned");

    public final long id;
    public volatile Segment prev;
    public volatile int cleaned;
    public volatile int pointers;
    public volatile boolean removed;

    public Segment(long id, Segment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }

    public abstract int numberOfSlots();

    public abstract void onCancellation(int index, KeyedContext context);

    public final void onSlotCleaned() {
        // Only the increment that reaches numberOfSlots() exactly can remove the segment, and if
        // pointers is nonzero at that moment the segment stays. For example, with 16 slots, the
        // sixteenth clean triggers the check.
        if (cleanedUpdater.incrementAndGet(this) == numberOfSlots() && pointers == 0) {
            removed = true;
            prev = null;
        }
    }
}
