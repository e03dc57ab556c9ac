package unnamed;

/**
 * A dispatcher that runs tasks on the main (UI) thread.
 */
public abstract class MainCoroutineDispatcher extends CoroutineDispatcher {
}
