/*
 * Reads the default channel buffer size once, when the class loads, from a system property, and
 * keeps it as an int.
 */
package unnamed;

public final class ChannelConfig {
    public static final ChannelConfig INSTANCE = new ChannelConfig();
    public static final int defaultBuffer;

    static {
        long longProperty = Bytes.getLongProperty("kotlinx.coroutines.channels.defaultBuffer", 64L, 1L, 2147483646L);
        // The upper bound 2147483646 passed above fits in an int, so a value within the passed
        // range keeps its value through this cast.
        defaultBuffer = (int) longProperty;
    }
}
