package unnamed;

/**
 * Context lookups: l(context) is the dispatcher that runs the context's delays, the context's own
 * dispatcher or else MainDispatcherHolder.defaultDelay.
 */
public final class bc {
    private bc() {
    }

    public static CoroutineDispatcher l(u4 context) {
        s4 element = context.k(ContextKey.KEY);
        return element instanceof CoroutineDispatcher ? (CoroutineDispatcher) element : MainDispatcherHolder.defaultDelay;
    }
}
