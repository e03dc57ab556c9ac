/*
 * Static helpers called from both Java and Kotlin; equal and equals are only aliases of areEqual.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

import org.json.JSONObject;

/** Null-safe comparisons, JSON wrapping and resource closing shared by the Java and Kotlin code. */
public final class ObjectUtils {
    private ObjectUtils() { }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal, a null and a non-null are not, and equals is never called on a
        // null.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return areEqual(a, b);
    }

    /** Reports a lateinit-style field read before it was assigned. */
    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    /** Closes the stream; a failure while closing is attached to the pending error, if any. */
    public static void closeFinally(Closeable closeable, Throwable pending) throws IOException {
        // Kotlin's closeFinally closes normally when pending is null; otherwise a failure while
        // closing is added to pending as a suppressed exception.
        kotlin.io.CloseableKt.closeFinally(closeable, pending);
    }

    public static Object wrap(Object value) {
        return JSONObject.wrap(value);
    }
}
