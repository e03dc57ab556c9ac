/*
 * Formats an object's identity hash in lowercase hex, so 255 becomes ff, whatever hashCode the
 * object overrides.
 */
package unnamed;

public final class FlowUtils {
    private FlowUtils() { }

    /** The identity hash as hex, as in Object.toString. */
    public static String identityHash(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }
}
