/*
 * Picks the dispatcher for delays by looking up ContextKey.KEY. An element that is not a
 * CoroutineDispatcher, or nothing under that key, falls back to MainDispatcherHolder.defaultDelay.
 */
package unnamed;

/**
 * Context lookups: delayDispatcher(context) is the dispatcher that runs the context's delays, the
 * context's own dispatcher or else MainDispatcherHolder.defaultDelay.
 */
public final class Delays {
    private Delays() {
    }

    public static CoroutineDispatcher delayDispatcher(KeyedContext context) {
        KeyedElement element = context.get(ContextKey.KEY);
        return element instanceof CoroutineDispatcher ? (CoroutineDispatcher) element : MainDispatcherHolder.defaultDelay;
    }
}
