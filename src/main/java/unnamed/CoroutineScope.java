/*
 * Lets Java code read a scope's Kotlin coroutine context through getContext.
 */
package unnamed;

/** A coroutine scope as the Java connect bodies see it. */
public interface CoroutineScope {
    kotlin.coroutines.CoroutineContext getContext();
}
