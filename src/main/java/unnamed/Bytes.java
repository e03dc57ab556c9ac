/*
 * Static helpers that forward to ObjectUtils and PermissionsKt or check numeric settings, throwing
 * on values out of range rather than clamping them.
 */
package unnamed;

import android.content.Context;

/** Equality, system-property and permission helpers. */
public final class Bytes {
    private Bytes() { }

    public static boolean areEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }

    /** Reads a long system property, falling back to the default; values outside min..max are an error. */
    public static long getLongProperty(String name, long defaultValue, long min, long max) {
        // An unset property returns the default without any range check, so the default is
        // returned as it is.
        String text = System.getProperty(name);
        if (text == null) return defaultValue;
        long value;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + text + "'");
        }
        // e.g. a value of 0 with min 1 throws IllegalStateException rather than returning 0.
        if (value < min || value > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + value + "'");
        }
        return value;
    }

    public static void checkParallelism(int parallelism) {
        // Zero and negative levels throw; 1 is the smallest level accepted.
        if (parallelism < 1) throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
    }

    /** Whether the Bluetooth connect permission this Android version needs is granted. */
    public static boolean hasPermission(Context context) {
        return PermissionsKt.hasBluetoothPermission(context);
    }
}
