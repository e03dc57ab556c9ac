/*
 * Abstract dispatcher that can be closed; its static block touches the shared DispatcherKey.
 */
package unnamed;

import java.io.Closeable;

public abstract class CloseableDispatcher extends CoroutineDispatcher implements Closeable, AutoCloseable {
    static {
        DispatcherKey.getClass();
    }
}
