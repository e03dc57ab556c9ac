/*
 * Static bridges from Java to Kotlin runtime helpers. They cover cancellation checks, running a
 * block on another context, closing with a pending exception, and equality and hashing that accept
 * null. RESUMED is a shared sentinel state.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.JobKt;

/** Small shared helpers: coroutine checks, equality and hashing of boxed values, closing. */
public class Endpoints {
    public static final SentinelState RESUMED = new SentinelState("RESUMED", 3);

    /** Throws the job's CancellationException when the context's job is no longer active. */
    public static void ensureActive(kotlin.coroutines.CoroutineContext context) {
        JobKt.ensureActive(context);
    }

    /**
     * Closes the resource. When pending is non-null, a failure from close is added to it as
     * suppressed instead of replacing it.
     */
    public static void closeFinally(AutoCloseable closeable, Throwable pending) throws Exception {
        kotlin.jdk7.AutoCloseableKt.closeFinally(closeable, pending);
    }

    /** Runs the suspending block on the given context, as kotlinx.coroutines' withContext does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object withContext(kotlin.coroutines.CoroutineContext context, kotlin.jvm.functions.Function2 block, kotlin.coroutines.Continuation continuation) {
        return BuildersKt.withContext(context, block, continuation);
    }

    /**
     * The context is not consulted. The exception goes to the current thread's uncaught handler,
     * which the JDK takes from the thread group when none is set.
     */
    public static void dispatchUncaught(TaskContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    public static boolean valuesEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return ObjectUtils.areEqual(a, b);
    }

    /**
     * Null hashes to 0, so this never throws.
     */
    public static int hashOf(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * The result is an immutable one-element list; adding or removing throws
     * UnsupportedOperationException.
     */
    public static List<UUID> listOfUuid(UUID uuid) {
        return Collections.singletonList(uuid);
    }
}
