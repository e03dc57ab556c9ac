/*
 * A segment whose cells live in an AtomicReferenceArray, all null at first, and are read,
 * compared-and-set or set one index at a time.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A segment whose slots are cells; onCancellation is told when the waiter in a cell is cancelled.
 */
public abstract class SegmentBase extends CancelHandler {
    public final AtomicReferenceArray<Object> slots;

    public SegmentBase(long id, SegmentBase prev, int pointers, int size) {
        super(id, prev, pointers);
        this.slots = new AtomicReferenceArray<>(size);
    }

    @Override
    public final int slotCount() {
        // The slot count is the array length, which size fixes at construction.
        return slots.length();
    }

    public abstract void onCancellation(int index, Throwable cause);

    public Object getState(int index) {
        return slots.get(index);
    }

    public boolean casState(int index, Object expected, Object update) {
        // This succeeds only if the cell still holds expected, compared by identity.
        return slots.compareAndSet(index, expected, update);
    }

    public void setState(int index, Object value) {
        slots.set(index, value);
    }
}
