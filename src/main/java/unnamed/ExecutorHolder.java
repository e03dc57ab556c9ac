/*
 * A holder created lazily and shared by the whole process; getInstance uses double-checked locking
 * on the volatile field, so it creates the stored instance at most once, even when the first calls
 * come from several threads at once. The stored instance is variant 0, which builds a variant 1
 * holder as its delegate.
 */
package unnamed;

import java.util.concurrent.Executors;

public final class ExecutorHolder extends Endpoints {
    public static volatile ExecutorHolder instance;
    public final Object delegate;

    public ExecutorHolder(int i) {
        super();
        switch (i) {
            case 1:
                this.delegate = new Object();
                Executors.newFixedThreadPool(4, new ThreadFactoryImpl());
                return;
            default:
                this.delegate = new ExecutorHolder(1);
                return;
        }
    }

    public static ExecutorHolder getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ExecutorHolder.class) {
            if (instance == null) {
                instance = new ExecutorHolder(0);
            }
        }
        return instance;
    }
}
