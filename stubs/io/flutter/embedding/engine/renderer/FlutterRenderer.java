// Stand-in for Flutter's FlutterRenderer: no engine draws here; it keeps the listeners that want to
// know when Flutter UI is displayed.
package io.flutter.embedding.engine.renderer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.SurfaceListener;

public final class FlutterRenderer {
    public final Set<SurfaceListener> displayListeners = new CopyOnWriteArraySet<>();

    /**
     * Only adds the listener. The real renderer also notifies a new listener at once if Flutter UI
     * is already displayed.
     */
    public void addIsDisplayingFlutterUiListener(SurfaceListener listener) {
        this.displayListeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(SurfaceListener listener) {
        this.displayListeners.remove(listener);
    }
}
