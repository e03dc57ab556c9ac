/*
 * Declares the two lookups a context offers: folding an operation over its elements, and fetching
 * one element by its key.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * A coroutine context as PrintUtils reads it: fold runs operation over its elements, get finds the
 * element stored under a key, or null.
 */
public interface TaskContext {
    Object fold(Object initial, Function2 operation);

    Object get(Object key);
}
