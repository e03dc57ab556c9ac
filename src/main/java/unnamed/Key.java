package unnamed;

/**
 * The key of a context element: lookups and removals in a context match elements by key.
 */
public interface Key {
}
