/*
 * Arrays.asList returns a fixed-size list backed by items, not a copy.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class Lists {
    private Lists() { }

    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }
}
