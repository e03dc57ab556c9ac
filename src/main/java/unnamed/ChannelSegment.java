/*
 * Adds the owning channel to a BufferSegment; BufferedChannel2 builds each of its segments as this
 * type and passes itself as cells.
 */
package unnamed;

/**
 * A segment made for a channel: cells is the channel the cells belong to, null only for
 * ChannelSymbols.emptySegment.
 */
public final class ChannelSegment extends BufferSegment {
    public final BufferedChannel2 cells;

    public ChannelSegment(long id, ChannelSegment prev, BufferedChannel2 cells, int pointers) {
        super(id, prev, pointers);
        this.cells = cells;
    }
}
