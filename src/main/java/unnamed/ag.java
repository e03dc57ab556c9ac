package unnamed;

/**
 * A pair of two values, as IndexOfAnyFunction returns a match's index and length.
 */
public final class ag extends Pair<Object, Object> {
    public ag(Object first, Object second) {
        super(first, second);
    }
}
