package unnamed;

/**
 * The key of a KeyedElement in a KeyedContext.
 */
public interface ElementKey extends Key {
}
