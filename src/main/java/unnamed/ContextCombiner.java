/*
 * Fold operation for merging contexts: it receives the context built so far and the next element,
 * drops an earlier element under ContextKey, and appends the new one.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * One fold step of adding a context to another (mode 1, the only one): the element replaces any
 * element with the same key in the context built so far.
 */
public final class ContextCombiner implements Function2 {
    public final int mode;

    public ContextCombiner(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object acc, Object element) {
        // Any mode other than 1 throws instead of combining.
        if (mode != 1) {
            throw new IllegalStateException("Unknown combine mode " + mode);
        }
        CoroutineContext context = (CoroutineContext) acc;
        Element added = (Element) element;
        // Only an element keyed by ContextKey replaces an earlier one; any other element is
        // appended even if its key already appears.
        if (added instanceof ContextElement && ((ContextElement) added).getKey() instanceof ContextKey) {
            context = context.minusKey((ContextKey) ((ContextElement) added).getKey());
        }
        // With nothing before it, the element alone is the context.
        return context == EmptyContext.INSTANCE ? added : new CombinedContext(context, added);
    }
}
