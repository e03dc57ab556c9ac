/*
 * Holds one shared placeholder object under the name factory.
 */
package unnamed;

/** Where lambdas find how to render their type. */
public final class Reflection {
    public static final Object factory = new Object();

    private Reflection() { }
}
