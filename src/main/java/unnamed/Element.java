/*
 * Makes a single element act as a whole context. fold applies the operation once to the element
 * itself, and plus defers to PrintUtils.combineContexts. The ContextKey overloads cast the key to
 * Key and reuse the element's own get and minusKey.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * One element of a CoroutineContext; on its own it is a context holding just itself. get and
 * minusKey by Key are the element's own; the context operations follow from them.
 */
public interface Element extends CoroutineContext {
    Element get(Key key);

    CoroutineContext minusKey(Key key);

    @Override
    default Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    default CoroutineContext plus(CoroutineContext context) {
        return (CoroutineContext) PrintUtils.combineContexts(this, context);
    }

    @Override
    default ContextElement get(ContextKey key) {
        // A match that is not also a ContextElement is reported as null, the same as no match.
        Element found = get((Key) key);
        return found instanceof ContextElement ? (ContextElement) found : null;
    }

    @Override
    default CoroutineContext minusKey(ContextKey key) {
        return minusKey((Key) key);
    }
}
