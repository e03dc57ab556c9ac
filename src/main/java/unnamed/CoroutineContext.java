/*
 * Declares the keyed context's combine, lookup and removal operations. The default get(Object)
 * passes TaskContext lookups on to the typed get after narrowing the key to ContextKey.
 */
package unnamed;

/**
 * A context of elements keyed by ContextKey; EmptyContext is the empty one and CombinedContext holds
 * several.
 */
public interface CoroutineContext extends TaskContext {
    CoroutineContext plus(CoroutineContext context);

    ContextElement get(ContextKey key);

    CoroutineContext minusKey(ContextKey key);

    /**
     * Only a ContextKey can match; any other key finds nothing.
     */
    @Override
    default Object get(Object key) {
        return key instanceof ContextKey ? get((ContextKey) key) : null;
    }
}
