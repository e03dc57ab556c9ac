/*
 * Declares how activity windows reach a host: register sets the adapter to notify, the two token
 * callbacks say whether a token already existed or came with attachment, and unregister releases
 * the activity.
 */
package unnamed;

import android.app.Activity;
import android.os.IBinder;

/**
 * A host that tracks activities by window token: it is told when an activity's token is known
 * and when the activity is released, and reports layout changes to the registered adapter.
 */
public interface WindowTokenHost extends HostHandle {
    void register(ListenerAdapter adapter);

    void unregister(Activity activity);

    /** The activity's window already had a token when its first listener was added. */
    void onTokenAvailable(IBinder token, Activity activity);

    /** The activity's window got its token once its decor view was attached. */
    void onTokenAttached(IBinder token, Activity activity);
}
