/*
 * The same left-nested list as CombinedContext, but over KeyedContext and KeyedElement, with plus
 * handed to Timeouts.plusElement. fold recurses into left first, so the operation sees elements in
 * the order they were added, and get answers from the newest node that holds the key.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * A KeyedContext of several elements: left holds the earlier ones and element the last one added.
 * Keys are unique, since Timeouts.plusElement removes an element's key before adding it.
 */
public final class CombinedElements implements KeyedContext {
    public final KeyedContext left;
    public final KeyedElement element;

    public CombinedElements(KeyedContext left, KeyedElement element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public KeyedContext plus(KeyedContext context) {
        return Timeouts.plusElement(this, context);
    }

    @Override
    public KeyedElement get(ElementKey key) {
        KeyedElement found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public KeyedContext minusKey(ElementKey key) {
        // e.g. [[A, B], C] minus B's key: C lacks the key, left reduces to A, and the result is a
        // new [A, C].
        if (element.get(key) != null) {
            return left;
        }
        KeyedContext rest = left.minusKey(key);
        if (rest == left) {
            return this;
        }
        // Returning the bare element avoids a node with an empty left side.
        return rest == EmptyKeyedContext.INSTANCE ? element : new CombinedElements(rest, element);
    }

    @Override
    public String toString() {
        return "[" + left + ", " + element + "]";
    }
}
