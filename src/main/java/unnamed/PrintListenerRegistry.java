/*
 * The same shape as PermissionLauncher, but it delivers to ResultConsumer callbacks.
 */
package unnamed;

import android.content.Context;

/** Adds and removes consumers of a context's results. */
public interface PrintListenerRegistry {
    void addListener(Context context, PermissionRequest manager, ResultConsumer consumer);

    void removeListener(ResultConsumer consumer);
}
