/*
 * Channel segment of SEGMENT_SIZE cells built on SegmentBase. cleanup cuts the backward link, and
 * the cell of a cancelled waiter is marked and counted toward the segment's removal.
 */
package unnamed;

/**
 * A segment of BufferedChannel2's cells, ChannelSymbols.SEGMENT_SIZE of them.
 */
public class BufferSegment extends SegmentBase {
    public BufferSegment(long id, BufferSegment prev, int pointers) {
        super(id, prev, pointers, ChannelSymbols.SEGMENT_SIZE);
    }

    /**
     * Drops the link to the previous segment once this one is in use, so finished segments can be
     * collected.
     */
    public void cleanup() {
        prev = null;
    }

    /**
     * A cancelled receiver's cell becomes BROKEN, so no element is left there, and counts as cleaned.
     */
    @Override
    public void onCancellation(int index, Throwable cause) {
        // The cell is marked before it is counted, so a receiver that reaches it gets BROKEN from
        // updateCellReceive instead of the cancelled waiter.
        setState(index, ChannelSymbols.BROKEN);
        onSlotCleaned();
    }
}
