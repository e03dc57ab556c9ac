/*
 * Constants shared by BufferedChannel2 and its segments. SEGMENT_SIZE is read once, when the class
 * loads, so setting the property afterwards has no effect. A value that is not a number, or is
 * below 1, throws and fails class initialization. The tokens are compared by identity, and
 * emptySegment's id -1 is below every real segment id, which starts at 0.
 */
package unnamed;

/**
 * BufferedChannel2's constants. EMPTY: no element received yet; CLOSED: the channel was found
 * closed; DONE: a waiter was stored in its cell; BROKEN: the cell cannot be used, so the caller
 * moves on to another one; SUSPENDED: the element has not arrived and no waiter was given.
 */
public final class ChannelSymbols {
    /**
     * Cells per segment, 32 unless the kotlinx.coroutines.bufferedChannel.segmentSize property says
     * otherwise.
     */
    public static final int SEGMENT_SIZE = (int) Bytes.getLongProperty("kotlinx.coroutines.bufferedChannel.segmentSize", 32L, 1L, Integer.MAX_VALUE);

    public static final ChannelToken EMPTY = new ChannelToken("EMPTY");
    public static final ChannelToken CLOSED = new ChannelToken("CLOSED");
    public static final ChannelToken DONE = new ChannelToken("DONE");
    public static final ChannelToken BROKEN = new ChannelToken("BROKEN");
    public static final ChannelToken SUSPENDED = new ChannelToken("SUSPENDED");

    /**
     * The segment before the first one: id -1, no previous segment and no channel.
     */
    public static final ChannelSegment emptySegment = new ChannelSegment(-1L, null, null, 0);

    private ChannelSymbols() {
    }
}
