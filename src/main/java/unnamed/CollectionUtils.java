/*
 * Gives a capacity hint: a Collection gives its size, and any other Iterable gets 10, whatever it
 * holds.
 */
package unnamed;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() { }

    /** The size of a collection, or the default capacity 10 for any other iterable. */
    public static int collectionSizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
