/*
 * Factory callback that builds the next CancelHandler from an id and the segment before it.
 */
package unnamed;

/**
 * Creates the segment with the given id that follows prev.
 */
public interface SegmentFactory {
    CancelHandler invoke(long id, CancelHandler prev);
}
