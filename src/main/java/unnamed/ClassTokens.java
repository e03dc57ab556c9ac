/*
 * Each call builds a new ListenerTarget for the given class.
 */
package unnamed;

/** Makes the listener target for a class. */
public final class ClassTokens {
    private ClassTokens() { }

    public static ListenerTarget of(Class type) {
        return new ListenerTarget(type);
    }
}
