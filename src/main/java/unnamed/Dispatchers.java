/*
 * Main is a single Dispatcher, created when the class loads and shared by everyone who reads it.
 */
package unnamed;

/** The main dispatcher's holder, as MainDispatcherHolder reads it. */
public final class Dispatchers {
    public static final Dispatcher Main = new Dispatcher();

    private Dispatchers() { }
}
