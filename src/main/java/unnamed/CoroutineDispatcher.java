/*
 * Base for coroutine dispatchers that act as a single context element under ContextKey.KEY. get
 * and minusKey answer both the plain key and a CoroutineKeyFilter whose base key matches, and the
 * filter's transformer decides whether there is a match. Subclasses supply dispatch and inherit
 * defaults for the other methods.
 */
package unnamed;

public abstract class CoroutineDispatcher extends ContextElement implements Element {
    /**
     * A filter key whose base is ContextKey.KEY; lookups with it pass through IdentityFunction(0)
     * in applyFilter.
     */
    public static final CoroutineKeyFilter DispatcherKey = new CoroutineKeyFilter(ContextKey.KEY, new IdentityFunction(0));

    public CoroutineDispatcher() {
        super(ContextKey.KEY);
    }

    @Override
    public final Element get(Key key) {
        key.getClass();
        // A filter matches when it is this element's key or when its base key is; a null from
        // applyFilter counts as no match, and the method falls through to return null.
        if (key instanceof CoroutineKeyFilter) {
            CoroutineKeyFilter coroutineKeyFilter = (CoroutineKeyFilter) key;
            Key key2 = this.key;
            if (key2 == coroutineKeyFilter || coroutineKeyFilter.baseKey == key2) {
                Element applyFilter = coroutineKeyFilter.applyFilter(this);
                if (applyFilter != null) {
                    return applyFilter;
                }
            }
        } else if (ContextKey.KEY == key) {
            return this;
        }
        return null;
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        CoroutineContext coroutineContext = this;
        key.getClass();
        if (key instanceof CoroutineKeyFilter) {
            CoroutineKeyFilter coroutineKeyFilter = (CoroutineKeyFilter) key;
            Key key2 = this.key;
            // The element is dropped, leaving EmptyContext, exactly when get with the same key
            // would return a non-null element.
            if ((key2 == coroutineKeyFilter || coroutineKeyFilter.baseKey == key2) && coroutineKeyFilter.applyFilter(this) != null) {
                return EmptyContext.INSTANCE;
            }
        } else if (ContextKey.KEY == key) {
            return EmptyContext.INSTANCE;
        }
        return coroutineContext;
    }

    public abstract void dispatch(CoroutineContext coroutineContext, Runnable runnable);

    public boolean isDispatchNeeded(CoroutineContext coroutineContext) {
        // Every dispatcher except Unconfined reports that a dispatch is needed.
        return !(this instanceof Unconfined);
    }

    public CoroutineDispatcher limitedParallelism(int i) {
        Bytes.checkParallelism(i);
        return new LimitedDispatcher(this, i);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Timeouts.hexAddress(this);
    }
}
