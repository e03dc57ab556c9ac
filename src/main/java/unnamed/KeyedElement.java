/*
 * Lets one element stand wherever a KeyedContext is expected.
 */
package unnamed;

/**
 * One element of a KeyedContext; on its own it is a context holding just itself.
 */
public interface KeyedElement extends KeyedContext {
    ElementKey getKey();
}
