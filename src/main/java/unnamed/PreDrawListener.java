/*
 * Holds back drawing of a view until its owner is ready: onPreDraw returns owner.ready, and a
 * false return cancels that frame.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final PreDrawOwner owner;
    public final HostView view;

    public PreDrawListener(PreDrawOwner preDrawOwner, HostView view) {
        this.owner = preDrawOwner;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        PreDrawOwner preDrawOwner = this.owner;
        // Once the owner is ready and pending is set, the listener removes itself and clears
        // pending, so this happens only once.
        if (preDrawOwner.ready && preDrawOwner.pending != null) {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
            preDrawOwner.pending = null;
        }
        return preDrawOwner.ready;
    }
}
