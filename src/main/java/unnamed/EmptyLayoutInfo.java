/*
 * Exposes the shared EmptyList instance as a raw List of layout features.
 */
package unnamed;

import java.util.List;

/** The shared empty list of layout features. */
public final class EmptyLayoutInfo {
    public static final List EMPTY = EmptyList.INSTANCE;

    private EmptyLayoutInfo() { }
}
