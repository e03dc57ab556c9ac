/*
 * Built once when the class loads, bound to the main looper, in its non-immediate form.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the main dispatcher, posting to the main looper.
 */
public final class MainDispatcherLoader {
    public static final MainDispatcher dispatcher = new MainDispatcher(new Handler(Looper.getMainLooper()), false);

    private MainDispatcherLoader() {
    }
}
