/*
 * first throws NoSuchElementException on an empty list instead of returning null. distinct keeps
 * the first copy of each item in the original order. shuffled returns a new list and leaves items
 * unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

/** List helpers with the semantics of Kotlin's collection functions. */
public final class ListUtils {
    private ListUtils() { }

    public static Object first(List list) {
        if (list.isEmpty()) throw new NoSuchElementException("List is empty.");
        return list.get(0);
    }

    public static List distinct(Collection items) {
        return new ArrayList<>(new LinkedHashSet<>(items));
    }

    public static List shuffled(Collection items) {
        List copy = new ArrayList<>(items);
        Collections.shuffle(copy);
        return copy;
    }
}
