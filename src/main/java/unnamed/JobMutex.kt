/*
 * lock suspends until the mutex is free; unlock while it is unlocked throws IllegalStateException.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex

/** Serializes the jobs of one printer. */
class JobMutex {
    private val mutex = Mutex()

    suspend fun lock() = mutex.lock()

    fun unlock() = mutex.unlock()
}
