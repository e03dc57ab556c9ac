/*
 * A single keyed element that acts as a context holding only itself: lookups and removals compare
 * the requested key with its own, fold visits just this element, and combining is delegated to
 * Timeouts.plusElement.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class ContextElement implements KeyedElement {
    public final ElementKey key;

    public ContextElement(ElementKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final ElementKey getKey() {
        return this.key;
    }

    @Override
    public final KeyedContext plus(KeyedContext context) {
        return Timeouts.plusElement(this, context);
    }

    @Override
    public KeyedElement get(ElementKey key) {
        // Throws NullPointerException on a null key before comparing.
        key.getClass();
        if (ObjectUtils.equal(getKey(), key)) {
            return this;
        }
        return null;
    }

    @Override
    public KeyedContext minusKey(ElementKey key) {
        key.getClass();
        if (ObjectUtils.equal(getKey(), key)) {
            return EmptyKeyedContext.INSTANCE;
        }
        return this;
    }
}
