/*
 * Exposes the pair's two values again as x and y, holding the same references that were passed to
 * the Pair.
 */
package unnamed;

/** A pair read as a point. */
public final class FloatPoint extends Pair<Object, Object> {
    public final Object x;
    public final Object y;

    public FloatPoint(Object x, Object y) {
        super(x, y);
        this.x = x;
        this.y = y;
    }
}
