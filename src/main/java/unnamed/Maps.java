/*
 * Delegates to MapUtils.mapOf, keeping its ordering and duplicate-key rules.
 */
package unnamed;

import java.util.Map;

/** Builds maps from pairs. */
public final class Maps {
    private Maps() { }

    public static Map of(Pair[] pairs) {
        return MapUtils.mapOf(pairs);
    }
}
