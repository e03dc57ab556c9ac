/*
 * Another raw List handle on the same EmptyList instance.
 */
package unnamed;

import java.util.List;

public final class EmptyLists {
    public static final List INSTANCE = EmptyList.INSTANCE;

    private EmptyLists() { }
}
