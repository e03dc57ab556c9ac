/*
 * Delegates static equality to ObjectUtils.areEqual, the same call that Endpoints uses.
 */
package unnamed;

public final class Intrinsics {
    private Intrinsics() { }

    public static boolean areEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }
}
