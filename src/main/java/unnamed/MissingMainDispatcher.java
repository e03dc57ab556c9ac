/*
 * A single shared instance whose dispatch always throws IllegalStateException, so a task sent to
 * it fails when it is dispatched.
 */
package unnamed;

/**
 * Stands where no main dispatcher is available: dispatching to it fails.
 */
public final class MissingMainDispatcher extends MainCoroutineDispatcher {
    /**
     * The private constructor makes INSTANCE the only instance.
     */
    public static final MissingMainDispatcher INSTANCE = new MissingMainDispatcher();

    private MissingMainDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android'");
    }

    @Override
    public String toString() {
        return "Dispatchers.Main[missing]";
    }
}
