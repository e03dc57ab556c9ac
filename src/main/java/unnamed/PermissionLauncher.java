/*
 * Listeners are removed by the same LayoutConsumer instance that was added.
 */
package unnamed;

import android.content.Context;

/** Adds and removes consumers of a context's window layout info. */
public interface PermissionLauncher {
    void addListener(Context context, PermissionRequest permissionRequest, LayoutConsumer layoutConsumer);

    void removeListener(LayoutConsumer layoutConsumer);
}
