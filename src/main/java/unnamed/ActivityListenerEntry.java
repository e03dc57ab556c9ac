/*
 * Holds one permission-result listener registration. The first three fields are fixed at
 * construction; result starts null and is set later by whatever delivers the result.
 */
package unnamed;

import android.app.Activity;

/** One added listener: its activity, request and consumer, and the last result it got (null until one arrives). */
public final class ActivityListenerEntry {
    public final Activity activity;
    public final PermissionRequest request;
    public final ResultConsumer callback;
    public ResultHolder result;

    public ActivityListenerEntry(Activity activity, PermissionRequest request, ResultConsumer callback) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }
}
