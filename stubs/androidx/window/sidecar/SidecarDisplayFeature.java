// Stand-in for androidx.window.sidecar.SidecarDisplayFeature: a display feature (fold, hinge) and
// the rectangle it covers.
package androidx.window.sidecar;

import android.graphics.Rect;

/**
 * Carries only a rectangle, whereas the library class also has a type with getType and setType.
 */
public final class SidecarDisplayFeature {
    private Rect rect = new Rect();

    public Rect getRect() {
        return this.rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
