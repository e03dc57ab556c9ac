/*
 * Small factories: listOf returns an immutable one-element list, and toContinuation wraps a
 * Continuation2 in a new CancellableImpl on each call.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ChannelUtils {
    private ChannelUtils() { }

    public static List listOf(Object item) {
        return Collections.singletonList(item);
    }

    /** The continuation a suspending call resumes, wrapping the caller's state machine. */
    public static CancellableImpl toContinuation(Continuation2 continuation) {
        return new CancellableImpl(continuation);
    }
}
