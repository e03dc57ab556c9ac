/*
 * A read-only list view over the given JobStatus array, not a copy of it. AbstractList makes set,
 * add and remove throw UnsupportedOperationException, and a bad index fails in the array access.
 */
package unnamed;

import java.util.AbstractList;

/** The JobStatus constants as a read-only list, in declaration order. */
public final class JobStatusValues extends AbstractList<JobStatus> {
    private final JobStatus[] entries;

    public JobStatusValues(JobStatus[] entries) {
        this.entries = entries;
    }

    @Override
    public JobStatus get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
