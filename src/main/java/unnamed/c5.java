package unnamed;

/** A coroutine scope: c() is its coroutine context. */
public interface c5 {
    kotlin.coroutines.CoroutineContext c();
}
