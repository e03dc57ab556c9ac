/*
 * Stream helpers: closing a resource while keeping a pending error, and building printer darkness
 * commands.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() { }

    public static void closeFinally(Closeable closeable, Throwable pending) throws IOException {
        ObjectUtils.closeFinally(closeable, pending);
    }

    /**
     * The command that sets print darkness: GS ( K function 49 takes -6..6 (lighter to darker),
     * DC2 # takes a density of 0..31; NONE sends nothing.
     */
    public static byte[] encodeDarkness(DarknessMode mode, int level) {
        switch (mode) {
            case GS_K:
                // For example, level 9 is clamped to 6, and level -8 is clamped to -6 and sent as
                // the byte 0xFA.
                return new byte[]{0x1D, 0x28, 0x4B, 2, 0, 0x31, (byte) Math.max(-6, Math.min(6, level))};
            case DC2:
                // For example, level 40 is sent as 31.
                return new byte[]{0x12, 0x23, (byte) Math.max(0, Math.min(31, level))};
            default:
                return new byte[0];
        }
    }
}
