/*
 * Display listener that, when the renderer reports Flutter UI on screen, unregisters itself and
 * runs the detach callback. Then, unless the host's current view is the overlay, it releases the
 * overlay, closes its surface, removes it from the host and clears the field.
 */
package unnamed;

public final class SurfaceRemovalCallback implements SurfaceListener {
    public final DetachCallback onDetached;
    public final FlutterHostView owner;
    public final io.flutter.embedding.engine.renderer.RenderSurface renderer;

    public SurfaceRemovalCallback(FlutterHostView flutterHostView, io.flutter.embedding.engine.renderer.RenderSurface flutterRenderer, DetachCallback detachCallback) {
        this.owner = flutterHostView;
        this.renderer = flutterRenderer;
        this.onDetached = detachCallback;
    }

    @Override
    public final void onAttached() {
    }

    @Override
    public final void onDisplayed() {
        // Unregistering first makes this a one-shot listener.
        this.renderer.renderer.removeIsDisplayingFlutterUiListener(this);
        this.onDetached.run();
        FlutterHostView owner = this.owner;
        if (owner.currentView instanceof OverlayView) {
            return;
        }
        OverlayView overlayView = owner.overlay;
        if (overlayView == null) {
            return;
        }
        overlayView.release();
        // Read again after release(), and the close and remove steps are skipped if the field is
        // null by then.
        OverlayView overlayView2 = owner.overlay;
        if (overlayView2 != null) {
            overlayView2.surface.close();
            owner.removeView(owner.overlay);
            owner.overlay = null;
        }
    }
}
