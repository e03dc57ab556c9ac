/*
 * Wraps Arrays.asList, whose list writes through to the array: set changes the array, while add
 * and remove throw.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** Array helpers with the semantics of Kotlin's collection functions. */
public final class ArrayUtils {
    private ArrayUtils() { }

    /** A fixed-size list view of the array. */
    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }
}
