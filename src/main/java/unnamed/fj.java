package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * A segment of a semaphore's waiter list: c is its id and prev the segment before it. f() is its
 * number of cells, g(index, context) cancels the waiter in a cell, and h() counts a cleaned cell;
 * once all cells are cleaned and no pointer holds the segment, it is removed.
 */
public abstract class fj {
    private static final AtomicIntegerFieldUpdater<fj> cleanedUpdater = AtomicIntegerFieldUpdater.newUpdater(fj.class, "cleaned");

    public final long c;
    public volatile fj prev;
    public volatile int cleaned;
    public volatile int pointers;
    public volatile boolean removed;

    public fj(long c, fj prev, int pointers) {
        this.c = c;
        this.prev = prev;
        this.pointers = pointers;
    }

    public abstract int f();

    public abstract void g(int index, u4 context);

    public final void h() {
        if (cleanedUpdater.incrementAndGet(this) == f() && pointers == 0) {
            removed = true;
            prev = null;
        }
    }
}
