/*
 * Builds maps that keep the pairs' order, sized so that filling them does not make them grow.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Map helpers with the semantics of Kotlin's mapOf. */
public final class MapUtils {
    private MapUtils() { }

    /** Builds an insertion-ordered map; a later pair with the same key wins. */
    public static Map mapOf(Pair... pairs) {
        Map map = new LinkedHashMap(capacityFor(pairs.length));
        // LinkedHashMap keeps a key's first position when it is put again, so only the value
        // changes.
        for (Pair pair : pairs) map.put(pair.key, pair.value);
        return map;
    }

    /** A HashMap capacity that holds the expected size without rehashing. */
    public static int capacityFor(int expectedSize) {
        // Sizing assumes a 0.75 load factor: 6 pairs give 6 / 0.75 + 1 = 9, and 2 pairs give 3.
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }

    public static int mapCapacity(int expectedSize) {
        return capacityFor(expectedSize);
    }
}
