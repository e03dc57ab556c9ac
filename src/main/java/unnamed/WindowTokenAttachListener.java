/*
 * One-shot attach listener that, once its view joins a window, reads the window token from the
 * activity's layout attributes and passes it with the activity to the host callback. The activity
 * is held weakly, so a pending listener does not keep it alive.
 */
package unnamed;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public final class WindowTokenAttachListener implements View.OnAttachStateChangeListener {
    public final WindowTokenHost callback;
    public final WeakReference activityRef;

    public WindowTokenAttachListener(WindowTokenHost callback, Activity activity) {
        callback.getClass();
        this.callback = callback;
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        view.getClass();
        // Removed first, so later attaches of the same view never call back again.
        view.removeOnAttachStateChangeListener(this);
        Activity act = (Activity) this.activityRef.get();
        IBinder binder = null;
        Window window;
        WindowManager.LayoutParams attributes;
        if (act != null) {
            window = act.getWindow();
            if (window != null) {
                attributes = window.getAttributes();
                if (attributes != null) {
                    binder = attributes.token;
                }
            }
        }
        // Nothing is reported when the activity was collected or any step to the token is null.
        if (act != null && binder != null) {
            this.callback.onTokenAttached(binder, act);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        view.getClass();
    }
}
