/*
 * Singleton key: the private constructor keeps KEY the only instance, so keys can be compared by
 * identity.
 */
package unnamed;

/**
 * The key of a context's dispatcher element; KEY is its one instance.
 */
public final class ContextKey implements ElementKey {
    public static final ContextKey KEY = new ContextKey();

    private ContextKey() {
    }

    @Override
    public String toString() {
        return "ContextKey";
    }
}
