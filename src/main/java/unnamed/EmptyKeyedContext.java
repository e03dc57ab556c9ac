/*
 * Acts as the neutral context. fold returns the initial value without calling the operation,
 * lookups find nothing, and removal returns this same instance.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * The empty KeyedContext; INSTANCE is its one instance.
 */
public final class EmptyKeyedContext implements KeyedContext {
    public static final EmptyKeyedContext INSTANCE = new EmptyKeyedContext();

    private EmptyKeyedContext() {
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public KeyedContext plus(KeyedContext context) {
        // Adding to the empty context is the identity: EMPTY plus c is c itself.
        return context;
    }

    @Override
    public KeyedElement get(ElementKey key) {
        return null;
    }

    @Override
    public KeyedContext minusKey(ElementKey key) {
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
