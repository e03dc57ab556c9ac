package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends fj {
    /**
     * Holds jj.f cells, the same count f() reports.
     */
    public final AtomicReferenceArray cells;

    public SemaphoreSegment(long j, SemaphoreSegment prev, int i) {
        super(j, prev, i);
        this.cells = new AtomicReferenceArray(jj.f);
    }

    @Override
    public final int f() {
        return jj.f;
    }

    @Override
    public final void g(int i, u4 coroutineContext) {
        this.cells.set(i, jj.e);
        h();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.c + ", hashCode=" + hashCode() + "]";
    }
}
