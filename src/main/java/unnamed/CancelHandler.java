/*
 * Reference-counted node of a doubly linked list of segments. Each cleaned slot increments cleaned
 * atomically, and the call that brings it to slotCount starts tryRemove. tryRemove splices the
 * segment out by pointing prev's next past it and pointing the successor's prev back to prev.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * A segment of a linked list of segments numbered by id. It counts its cleaned slots; once every slot
 * is cleaned, no pointer holds it and it has a successor, it is removed, and tryRemove unlinks it.
 */
public abstract class CancelHandler extends ListNode {
    private static final AtomicIntegerFieldUpdater<CancelHandler> cleanedUpdater = AtomicIntegerFieldUpdater.newUpdater(CancelHandler.class, "cleaned");

    public final long id;
    public volatile CancelHandler prev;
    public volatile int cleaned;
    public volatile int pointers;

    public CancelHandler(long id, CancelHandler prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }

    public abstract int slotCount();

    public boolean isRemoved() {
        Object successor = next;
        // A successor is required, so the tail always stays in the list; PrintUtils.CLOSED as next
        // marks a closed list and counts as no successor.
        return cleaned == slotCount() && pointers == 0 && successor != null && successor != PrintUtils.CLOSED;
    }

    /**
     * Counts one more cleaned slot; the last one removes the segment.
     */
    public void onSlotCleaned() {
        // incrementAndGet returns the new count, so exactly one caller sees it reach slotCount and
        // starts removal; tryRemove still returns early while pointers is not zero.
        if (cleanedUpdater.incrementAndGet(this) == slotCount()) {
            tryRemove();
        }
    }

    /**
     * Links a removed segment's predecessor straight to its successor.
     */
    public void tryRemove() {
        if (!isRemoved()) {
            return;
        }
        CancelHandler before = prev;
        Object after = next;
        if (before != null) {
            // The compare-and-set changes prev's next only if it still points here, so a
            // concurrent relink is not overwritten.
            ListNode.updater.compareAndSet(before, this, after);
        }
        if (after instanceof CancelHandler) {
            ((CancelHandler) after).prev = before;
        }
    }
}
