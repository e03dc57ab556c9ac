/*
 * Implementations find and remove elements by ElementKey, and plus merges two contexts, so a
 * single KeyedElement is already a one-element context.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * A context of KeyedElement elements: fold folds over the elements, plus adds another context's
 * elements, get looks an element up by key and minusKey returns the context without that key's
 * element.
 */
public interface KeyedContext {
    Object fold(Object initial, Function2 operation);

    KeyedContext plus(KeyedContext context);

    KeyedElement get(ElementKey key);

    KeyedContext minusKey(ElementKey key);
}
