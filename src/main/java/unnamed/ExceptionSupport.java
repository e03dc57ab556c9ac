/*
 * Boolean.getBoolean is true only when the property reads true in any letter case. Any other
 * value, or no property at all, leaves flags at 0.
 */
package unnamed;

/**
 * Exception options read once: bit 0 of flags is set when the kotlinx.coroutines.stacktrace.recovery
 * property enables stack-trace recovery.
 */
public final class ExceptionSupport {
    public static final int flags = Boolean.getBoolean("kotlinx.coroutines.stacktrace.recovery") ? 1 : 0;

    private ExceptionSupport() {
    }
}
