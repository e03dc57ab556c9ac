/*
 * Immutable, left-nested list of context elements, where each node adds one element to a smaller
 * context. fold recurses into left before applying element, so the operation sees elements oldest
 * first. get checks the newest element before searching left. minusKey rebuilds only the nodes
 * above the removed element.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * A CoroutineContext of several elements: left holds the earlier ones and element the last one added.
 */
public final class CombinedContext implements CoroutineContext {
    public final CoroutineContext left;
    public final Element element;

    public CombinedContext(CoroutineContext left, Element element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return (CoroutineContext) PrintUtils.combineContexts(this, context);
    }

    @Override
    public ContextElement get(ContextKey key) {
        ContextElement found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        // Only this node's element is checked here; if it holds the key, dropping it leaves
        // exactly left.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext rest = left.minusKey(key);
        // Getting the same object back means the key is absent, so this node is reused rather than
        // copied.
        if (rest == left) {
            return this;
        }
        // When removal empties left, the remaining element stands alone; e.g. [A, B] minus A's key
        // gives B.
        return rest == EmptyContext.INSTANCE ? element : new CombinedContext(rest, element);
    }

    @Override
    public String toString() {
        return "[" + left + ", " + element + "]";
    }
}
