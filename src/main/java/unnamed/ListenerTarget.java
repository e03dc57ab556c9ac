/*
 * Class.cast throws ClassCastException for a value of another type and passes null through.
 */
package unnamed;

/** The type of the values a reflective listener receives; values are cast to it on delivery. */
public final class ListenerTarget {
    public final Class type;

    public ListenerTarget(Class type) {
        this.type = type;
    }

    public Object cast(Object value) {
        return this.type.cast(value);
    }
}
