// Stand-in for the host callbacks bound to a target; kind says which target: 0 is an
// ActivityListenerRegistry, which the window host tells about layout changes.
package unnamed;

import android.app.Activity;

public final class ListenerAdapter {
    public final int kind;
    public final Object target;

    public ListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Stores the new layout on each of the activity's entries and passes it to their consumers. */
    public void onWindowLayoutChanged(Activity activity, ResultHolder info) {
        ActivityListenerRegistry registry = (ActivityListenerRegistry) this.target;
        for (Object item : registry.listeners) {
            ActivityListenerEntry entry = (ActivityListenerEntry) item;
            if (entry.activity.equals(activity)) {
                entry.result = info;
                entry.callback.accept(info);
            }
        }
    }
}
